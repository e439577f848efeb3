/*
 * Reads little-endian values from a file, a URL or a byte array by wrapping a big-endian
 * DataInputStream and reversing the byte order of each value it reads. BmpDecoder reads the stream
 * field directly to call available().
 */
package com.quavatec.b.ib;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

public class LittleEndianReader
{
	DataInputStream		stream;

	public LittleEndianReader(URL url) throws IOException
	{
		stream = new DataInputStream(new BufferedInputStream(url.openConnection().getInputStream()));
	}

	public LittleEndianReader(File file) throws IOException
	{
		stream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
	}

	LittleEndianReader(byte[] array, int size) throws IOException
	{
		stream = new DataInputStream(new ByteArrayInputStream(array, 0, size));
	}

	public void close() throws IOException
	{
		stream.close();
		stream = null;
	}

	/**
	 * Closes the stream on collection if close was not called; close sets stream to null, so the
	 * stream is never closed twice.
	 */
	public void finalize()
	{
		if(stream != null)
			try
			{
				close();
			}
			catch(IOException ex)
			{
			}
	}

	public byte readByte() throws IOException
	{
		return (byte) stream.readUnsignedByte();
	}

	public void readFully(byte[] array) throws IOException
	{
		stream.readFully(array);
	}

	public int readInt() throws IOException
	{
		// For example, bytes 01 02 03 04 are read big-endian as 0x01020304 and returned as
		// 0x04030201.
		int ret = stream.readInt();
		return ret << 24 |
			(ret & 0xFF00) << 8 |
			(ret & 0xFF0000) >>> 8 |
			ret >>> 24;
	}

	public short readShort() throws IOException
	{
		int val = stream.readUnsignedShort();
		// For example, bytes 34 12 are read as 0x3412 and returned as 0x1234.
		return (short) (val << 8 | val >>> 8);
	}

	public void skip(long bytes) throws IOException
	{
		while(bytes > 0)
		{
			long n = stream.skip(bytes);
			// When skip makes no progress, a single byte is read instead; at the end of the stream
			// that read throws EOFException, which ends the loop.
			if(n <= 0)
			{
				stream.readByte();
				n = 1;
			}
			bytes -= n;
		}
	}
}
