/*
 * Wraps an audio clip loaded from a URL, with play and stop methods that do nothing when loading
 * failed. The constructor opens and closes the URL stream first, so an unreachable source is
 * reported before the clip is created.
 */
package utils;

import com.sun.media.sound.JavaSoundAudioClip;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

public class SoundPlayer extends Thread implements Serializable {
	private InputStream ais;
	private JavaSoundAudioClip clip;

	public SoundPlayer(URL url) {
		try {
			this.ais = url.openStream();
			this.ais.close();
			this.clip = JavaSoundAudioClip.create(url);
		} catch (Exception e) {
			System.err.println("[ERR] Exception caught: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void play() {
		if (this.clip != null) {
			this.clip.play();
		}
	}

	public void stopPlaying() {
		if (this.clip != null) {
			this.clip.stop();
		}
	}
}
