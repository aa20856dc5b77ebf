package net.lanrivex.recognition.client.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageUtil {

    // Returns the raw pixel bytes of the image, converted to 8-bit grayscale if needed
    public static byte[] getPureImageData(BufferedImage bi)
    {
        BufferedImage dest = bi;
        if (bi.getType() != BufferedImage.TYPE_BYTE_GRAY) {
            dest = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g2 = dest.createGraphics();
            g2.drawImage(bi, 0, 0, null);
        }

        // The buffer holds one byte per pixel, row by row, width times height bytes in all.
        return ((DataBufferByte)(dest.getData().getDataBuffer())).getData();
    }

    // Stores the image as a PNG named by the current time and returns that file name
    public static String saveImageInJPEG(byte[] imgFromFile) throws IOException
    {
        // Two calls within the same millisecond get the same file name.
        long fn = System.currentTimeMillis();
        InputStream in = new ByteArrayInputStream(imgFromFile);
        // This is null when no reader recognizes the bytes, and the write below then throws.
        BufferedImage bi = ImageIO.read(in);
        File out = new File("/opt/wms/images/" + fn + ".png");
        ImageIO.write(bi, "png", out);
        return fn + ".png";
    }
}
