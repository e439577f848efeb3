/*
 * On connect(), creates a JDKHttpsMachine, stores it with setMachine and has it connect to the
 * URL.
 */
package com.quavatec.net.https;

import com.quavatec.net.http.HttpMachine;
import com.quavatec.net.http.HttpURLConnection;

import java.io.IOException;
import java.net.URL;

public class JDKHttpsURLConnection extends HttpURLConnection
{
    public JDKHttpsURLConnection(URL url) throws IOException {
        super(url);
    }

    public void connect() throws IOException {
        // A machine already set makes repeat connect() calls do nothing.
        if(getMachine()==null) {
            HttpMachine machine = new JDKHttpsMachine();
            setMachine(machine);
            machine.connect(url);
        }
    }
}
