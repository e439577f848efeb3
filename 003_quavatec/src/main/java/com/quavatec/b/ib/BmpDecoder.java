/*
 * Parses a BMP byte stream into an AWT Image through a LittleEndianReader. readData reads the file
 * header, then the info header, then the palette. It then skips to the pixel offset, loads the
 * pixel bytes and passes them to createIndexedImage for 8 bits or fewer per pixel, or to
 * createRgbImage for more. The three header classes are inner classes that share the decoder's
 * fields; ColorTable reads infoHeader.headerSize to choose between 3- and 4-byte palette entries,
 * so the info header must be read before the palette. Read errors are swallowed and leave image
 * null, which decode and getImage then return.
 */
package com.quavatec.b.ib;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import com.quavatec.util.IoUtils;

/**
 * This class can decode a Windows BMP or PM DIB input stream and return an
 * appropriate java.awt.Image object.
 */
public class BmpDecoder
{
	/**
	 * Filled in by readData in the order file header, info header, color table; ColorTable's
	 * methods read and change infoHeader directly.
	 */
	FileHeader		fileHeader;
	InfoHeader		infoHeader;
	ColorTable		colorTable;
	/**
	 * Only the Image constructor sets width and height; the decoding path uses infoHeader.width
	 * and infoHeader.height instead.
	 */
	int				width;
	int				height;

	// This is the Image object returned by this decoder.
	Image			image;

	/**
	 * Only the first size bytes of buf are read, and any read failure is caught here, so a bad
	 * buffer yields a decoder whose image is null rather than an exception.
	 */
	public BmpDecoder(byte[] buf, int size)
	{
		super();
		fileHeader = new FileHeader();
		infoHeader = new InfoHeader();
		try
		{
			readData(new LittleEndianReader(buf, size));
		}
		catch(IOException ex)
		{
		}
	}

	/**
	 * Reads the whole resource first, since readData checks sizes with available().
	 */
	public BmpDecoder(URL url) throws IOException
	{
		fileHeader = new FileHeader();
		infoHeader = new InfoHeader();
		try(InputStream in = url.openStream())
		{
			byte[] buf = IoUtils.readBytes(in);
			readData(new LittleEndianReader(buf, buf.length));
		}
	}

	/**
	 * Returns the same field as getImage, which is null when decoding failed.
	 */
	public Image decode()
	{
		return image;
	}

	/**
	 * Wraps an existing image without decoding it. The size is taken with a null observer, so it
	 * is -1 while the image is not yet loaded. The info header is set up as 24-bit with no
	 * palette.
	 */
	public BmpDecoder(Image image)
	{
		fileHeader = new FileHeader();
		infoHeader = new InfoHeader();
		this.image = image;
		width = image.getWidth(null);
		height = image.getHeight(null);

		// Narrowed to short, so a width or height above 32767 wraps to a negative number.
		infoHeader.width = (short) width;
		infoHeader.height = (short) height;
		infoHeader.bitCount = 24;
		infoHeader.colorsUsed = 0;
	}

	/**
	 * Returns an image created from the BmpDecoder object.
	 * 
	 * @return java.awt.Image
	 */
	public Image getImage()
	{
		return image;
	}

	/**
	 * This method does the work of reading the data and creating the Image
	 * object.
	 */
	void readData(LittleEndianReader in)
	{
		// These keep their defaults if an exception is caught before they are set; a null pixels
		// array stops any image from being built.
		int bytesPerLine = 0;
		byte[] pixels = null;
		int nColors = 0;

		try
		{
			fileHeader.read(in);
			if(fileHeader.signature[0] != 'B' || fileHeader.signature[1] != 'M')
			{
				throw new IOException("Not a windows BMP format");
			}
			infoHeader.read(in);

			// Depending on the bits per pixel, determine the number of
			// palette entries.
			if(infoHeader.colorsUsed != 0)
			{
				// InfoHeader.read already replaces a zero colorsUsed with 1 << bitCount below 16
				// bits, so this branch normally applies and the else branch gives the same value.
				nColors = infoHeader.colorsUsed;
			}
			else if(infoHeader.bitCount < 16)
			{
				nColors = 1 << infoHeader.bitCount;
			}
			// Each palette entry takes 3 bytes with a 12-byte header and 4 bytes otherwise. For
			// example, 256 colors with a 40-byte header need 1024 bytes still available, or the
			// header is rejected before any array is allocated. A negative height is rejected too.
			if(nColors < 0 || infoHeader.width < 0 || infoHeader.height < 0 || infoHeader.bitCount < 0
				|| (long) nColors * (infoHeader.headerSize == 12 ? 3 : 4) > in.stream.available())
			{
				throw new IOException("Invalid BMP header");
			}
			colorTable = new ColorTable(nColors);
			colorTable.read(in);
			// This is the gap between the end of the palette and the pixel data. An 8-bit file
			// with a 40-byte header and 256 colors ends its palette at 14 + 40 + 1024 = 1078, so a
			// pixelOffset of 1078 skips nothing. A negative gap is ignored, and reading continues
			// from the current position.
			long skipBytes = fileHeader.pixelOffset - (fileHeader.getHeaderSize() + infoHeader.getHeaderSize() + colorTable.byteSize());
			if(skipBytes > 0)
				in.skip(skipBytes);
			// bytes per every scan-line must be rounded up to 4 byte boundary
			// (when width can be divided by 4 no rounding necessary)
			long lineBytes = 4L * (((long) infoHeader.width * infoHeader.bitCount + 31) / 32);
			long remaining = in.stream.available();
			long pixelCount = (long) infoHeader.width * infoHeader.height;
			// Every pixel needs at least one bit, so a file cannot hold more than 8 pixels per
			// remaining byte; a 100 x 100 image needs at least 1250 bytes left. The
			// Integer.MAX_VALUE limits keep the later int casts and array sizes from wrapping.
			if(lineBytes > Integer.MAX_VALUE || pixelCount > Integer.MAX_VALUE || pixelCount > 8 * remaining)
			{
				throw new IOException("Invalid BMP header");
			}
			// For example, width 10 at 24 bits gives (240 + 31) / 32 = 8 words, so each row is 32
			// bytes: 30 bytes of pixels plus 2 of padding.
			bytesPerLine = (int) lineBytes;

			// biSizeImage is the size in bytes of the image. It is valid to
			// set
			// this to zero for uncompressed RGB images.
			long imageBytes;
			// A nonzero imageSize wins over the computed size; InfoHeader.read replaces a zero
			// with its own estimate, so the else branch is reached only when that estimate is
			// itself zero.
			if(infoHeader.imageSize != 0)
			{
				imageBytes = infoHeader.imageSize;
			}
			else
			{
				imageBytes = lineBytes * infoHeader.height;
			}
			if(imageBytes < 0)
			{
				throw new IOException("Invalid BMP header");
			}
			// The buffer is capped at the bytes left in the stream so that readFully does not run
			// past the end. A short file therefore gives fewer bytes than the rows need, and the
			// builders' catch blocks leave the missing pixels zero.
			pixels = new byte[(int) Math.min(imageBytes, remaining)];
			in.readFully(pixels);
			in.close();
		}
		catch(IOException ex)
		{
		}
		// pixels is assigned before readFully, so an image is built even if that final read
		// throws.
		if(pixels != null)
		{
			// Every count above 8 goes to createRgbImage, which treats anything other than 16 as 3
			// bytes per pixel, plus a fourth byte at 32.
			if(infoHeader.bitCount > 8)
			{
				image = createRgbImage(pixels, bytesPerLine);
			}
			else
			{
				image = createIndexedImage(pixels, bytesPerLine);
			}
			pixels = null;
		}
	}

	/**
	 * Create an indexed image using the Bitmap color table as the index.
	 */
	Image createIndexedImage(byte[] pixels, int bytesPerLine)
	{
		// Holds one palette index per pixel, with rows stored top-down and width entries apart.
		byte[] bmpData = new byte[infoHeader.width * infoHeader.height];

		int k;

		// BMP rows are stored bottom-up, so each source row is written to the
		// mirrored destination row.
		try
		{
			// An index past the end of pixels throws inside this try; the exception is swallowed,
			// and every pixel not yet written keeps index 0.
			if(infoHeader.bitCount == 1)
			{
				for(int i = 0; i < infoHeader.height; i++)
				{
					// Source row i is the i-th row counted from the bottom, so it lands at
					// destination row height - 1 - i.
					k = (infoHeader.height - 1 - i) * infoHeader.width;
					int j = i * bytesPerLine;
					int b;
					// Each full source byte yields 8 pixels, most significant bit first. The loop
					// stops before the last group, which may be partial, and the z loop below
					// writes that group. For width 10, this loop runs once for pixels 0 to 7, and
					// the tail writes pixels 8 and 9 from the top two bits of the next byte.
					for(b = 0; b < infoHeader.width - 8; b += 8, ++j)
					{
						bmpData[k + b + 7] = (byte) (pixels[j] & 0x01);
						bmpData[k + b + 6] = (byte) (pixels[j] >>> 1 & 0x01);
						bmpData[k + b + 5] = (byte) (pixels[j] >>> 2 & 0x01);
						bmpData[k + b + 4] = (byte) (pixels[j] >>> 3 & 0x01);
						bmpData[k + b + 3] = (byte) (pixels[j] >>> 4 & 0x01);
						bmpData[k + b + 2] = (byte) (pixels[j] >>> 5 & 0x01);
						bmpData[k + b + 1] = (byte) (pixels[j] >>> 6 & 0x01);
						bmpData[k + b] = (byte) (pixels[j] >>> 7 & 0x01);
					}
					for(int z = 7; z >= 0; z--)
					{
						if((z + b) < infoHeader.width)
						{
							bmpData[k + b + z] = (byte) (pixels[j] >>> (7 - z) & 0x01);
						}
					}
				}
			}
			else if(infoHeader.bitCount == 4)
			{
				for(int i = 0; i < infoHeader.height; i++)
				{
					k = (infoHeader.height - 1 - i) * infoHeader.width;
					int j = i * bytesPerLine;
					int b;
					// Each byte holds two pixels, high nibble first; >> sign-extends the byte, but
					// the mask drops those bits. For width 5, pixels 0-1 and 2-3 come from this
					// loop, and pixel 4 comes from the high nibble in the tail.
					for(b = 0; b < infoHeader.width - 2; b += 2, ++j)
					{
						bmpData[k + b] = (byte) (pixels[j] >> 4 & 0x0F);
						bmpData[k + b + 1] = (byte) (pixels[j] & 0x0F);
					}
					for(int z = 1; z >= 0; z--)
					{
						if((z + b) < infoHeader.width)
						{
							bmpData[k + b + z] = (byte) (pixels[j] >>> ((1 - z) << 2) & 0x0F);
						}
					}
				}
			}
			else
			{
				// uncompressed bmp
				for(int i = 0; i < infoHeader.height; i++)
				{
					k = (infoHeader.height - 1 - i) * infoHeader.width;
					int j = i * bytesPerLine;
					int b;
					// Every bit count other than 1 and 4 is read here as one index byte per pixel.
					for(b = 0; b < infoHeader.width; b++)
					{
						bmpData[k + b] = (byte) (pixels[j++] & 0xFF);
					}
				}
			}
		}
		catch(Exception ex)
		{
		}
		IndexColorModel icm = new IndexColorModel(infoHeader.bitCount, colorTable.count, colorTable.reds, colorTable.greens, colorTable.blues);

		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(infoHeader.width, infoHeader.height, icm, bmpData, 0, infoHeader.width));
	}

	/**
	 * Create an RGB image using the ColorModel provided by Java.
	 */
	Image createRgbImage(byte[] pixels, int bytesPerLine)
	{
		// Each entry is ARGB in the default color model; entries the loop never reaches stay 0,
		// which is fully transparent black.
		int[] bmpData = new int[infoHeader.width * infoHeader.height];
		try
		{
			for(int i = 0; i < infoHeader.height; i++)
			{
				int k = (infoHeader.height - 1 - i) * infoHeader.width;
				int j = i * bytesPerLine;
				for(int b = 0; b < infoHeader.width; b++)
				{
					if(infoHeader.bitCount == 16)
					{
						// Two little-endian bytes form a 5-5-5 value with red in bits 10 to 14 and
						// the top bit unused. Each channel is scaled to 8 bits: 31 gives 255, and
						// 16 gives 16 * 255 / 31 = 131.
						int v = (pixels[j++] & 0xFF) | (pixels[j++] & 0xFF) << 8;
						bmpData[k + b] = 0xFF000000 | (v >> 10 & 0x1F) * 255 / 31 << 16 | (v >> 5 & 0x1F) * 255 / 31 << 8 | (v & 0x1F) * 255 / 31;
					}
					else
					{
						// Pixel bytes are stored blue, green, red, so the first byte becomes the
						// low (blue) byte; the masks strip the sign extension from the byte-to-int
						// promotion.
						bmpData[k + b] = 0xFF000000 | (0x000000FF & pixels[j++]) | (0x0000FF00 & pixels[j++] << 8) | (0x00FF0000 & pixels[j++] << 16);
						// 32-bit pixels carry a fourth byte, which is skipped.
						if(infoHeader.bitCount == 32)
							j++;
					}
				}
			}
		}
		catch(Exception ex)
		{
		}
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(infoHeader.width, infoHeader.height, ColorModel.getRGBdefault(), bmpData, 0, infoHeader.width));
	}

	/**
	 * The BMP file header class.
	 */
	class FileHeader
	{
		byte[]	signature	= new byte[2];
		int		fileSize;
		short	reserved1;
		short	reserved2;
		int		pixelOffset;

		FileHeader()
		{
			signature[0] = 'B';
			signature[1] = 'M';
		}

		/**
		 * 2 signature bytes, a 4-byte size, two 2-byte reserved fields and a 4-byte offset.
		 */
		int getHeaderSize()
		{
			return 14;
		}

		void read(LittleEndianReader in)
		{
			try
			{
				signature[0] = in.readByte();
				signature[1] = in.readByte();
				// The rest of the header is read only for a BM signature. Otherwise the exception
				// is swallowed here, and readData's own signature check rejects the file.
				if(signature[0] == 'B' && signature[1] == 'M')
				{
					fileSize = in.readInt();
					reserved1 = in.readShort();
					reserved2 = in.readShort();
					pixelOffset = in.readInt();
				}
				else
				{
					throw new IOException("Not a windows BMP format");
				}
			}
			catch(IOException ex)
			{
			}
		}
	}

	/**
	 * The BMP file header information class.
	 */
	class InfoHeader
	{
		/**
		 * 40 until read replaces it with the value from the stream; a value of 12 selects the
		 * short-field layout here and 3-byte palette entries in ColorTable.
		 */
		int		headerSize			= 40;
		int		width;
		int		height;
		short	planes				= 1;
		short	bitCount;
		int		compression;
		int		imageSize;
		int		xPixelsPerMeter;
		int		yPixelsPerMeter;
		int		colorsUsed;
		int		colorsImportant;

		int getHeaderSize()
		{
			return headerSize;
		}

		void read(LittleEndianReader in)
		{
			try
			{
				headerSize = in.readInt();
				// The 12-byte header stores width and height as 16-bit values and has no
				// compression, size or color-count fields, so those keep their defaults.
				if(headerSize == 12)
				{
					width = in.readShort();
					height = in.readShort();
					planes = in.readShort();
					bitCount = in.readShort();
				}
				else
				{
					width = in.readInt();
					height = in.readInt();
					planes = in.readShort();
					bitCount = in.readShort();
					compression = in.readInt();
					imageSize = in.readInt();
					xPixelsPerMeter = in.readInt();
					yPixelsPerMeter = in.readInt();
					colorsUsed = in.readInt();
					colorsImportant = in.readInt();
				}
			}
			catch(IOException ex)
			{
			}
			// This runs even after a read failure, using whatever fields were read. For example,
			// width 10 at 24 bits with height 5 gives 32 * 5 = 160 bytes.
			if(imageSize == 0)
			{
				imageSize = (((width * bitCount + 31) >> 5) << 2) * height;
			}
			if(colorsUsed == 0)
			{
				if(bitCount < 16)
				{
					// For example, 4 bits gives 16 entries; 16 bits and above keep 0, meaning no
					// palette.
					colorsUsed = 1 << bitCount;
				}
			}
		}
	}

	/**
	 * The BMP color table (or color map) class.
	 */
	class ColorTable
	{
		byte[]	reds;
		byte[]	greens;
		byte[]	blues;
		int		count;

		public ColorTable(int count)
		{
			this.count = count;
			reds = new byte[count];
			greens = new byte[count];
			blues = new byte[count];
		}

		public ColorTable(ColorModel cm)
		{
			// For any other model, the arrays stay null and count stays 0.
			if(cm instanceof IndexColorModel)
			{
				IndexColorModel icm = (IndexColorModel) cm;
				count = icm.getMapSize();
				reds = new byte[count];
				icm.getReds(reds);
				greens = new byte[count];
				icm.getGreens(greens);
				blues = new byte[count];
				icm.getBlues(blues);
				// Also sets the shared info header to the palette's bit depth and size.
				infoHeader.bitCount = (short) icm.getPixelSize();
				infoHeader.colorsUsed = count;
			}
		}

		int byteSize()
		{
			return (count * (infoHeader.headerSize == 12 ? 3 : 4));
		}

		void read(LittleEndianReader in)
		{
			// RGB images have a zero count, so nothing is read and the arrays are empty.
			if(count <= 0)
			{
				return;
			}
			try
			{
				// palette entries are stored as blue, green, red, reserved
				for(int i = 0; i < count; i++)
				{
					blues[i] = in.readByte();
					greens[i] = in.readByte();
					reds[i] = in.readByte();
					if(infoHeader.headerSize != 12)
						in.readByte();
				}
			}
			catch(IOException ex)
			{
			}
		}
	}
}
