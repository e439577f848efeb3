/*
 * Writes small BMP files with ImageIO, decodes each one from its file URL through BmpDecoder, and
 * draws the result into an RGB image so that single pixels can be checked. The first pass uses a
 * 24-bit BGR source and the second a 16-bit 555 source, and both reuse the same temp file and
 * output image.
 */
package com.quavatec.b.ib;

import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

public class BmpDecoderTest {

    /** A .bmp image (B3) is decoded from its URL, as ImageBox does, with its pixels in place. */
    @Test
    public void decodesBmpFromUrl() throws Exception {
        BufferedImage src = new BufferedImage(5, 3, BufferedImage.TYPE_3BYTE_BGR);
        src.setRGB(1, 2, 0xff3366);
        File f = File.createTempFile("img", ".bmp");
        f.deleteOnExit();
        ImageIO.write(src, "bmp", f);
        Image img = new BmpDecoder(f.toURI().toURL()).decode();
        BufferedImage out = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(img, 0, 0, null);
        assertEquals(0xff3366, out.getRGB(1, 2) & 0xffffff);
        // A fresh BufferedImage is black, so pixel (0,0) must still read 0, which shows that only
        // the set pixel carries colour.
        assertEquals(0, out.getRGB(0, 0) & 0xffffff);

        // Pure red is used because full intensity survives the 5-bit red channel and scales back
        // to 255.
        src = new BufferedImage(5, 3, BufferedImage.TYPE_USHORT_555_RGB); // 16 bits a pixel
        src.setRGB(1, 2, 0xff0000);
        ImageIO.write(src, "bmp", f);
        // The output image is reused, and the second decode overwrites pixel (1,2) when it is
        // drawn over the same 5x3 area.
        out.getGraphics().drawImage(new BmpDecoder(f.toURI().toURL()).decode(), 0, 0, null);
        assertEquals(0xff0000, out.getRGB(1, 2) & 0xffffff);
    }
}
