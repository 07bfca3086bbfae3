package zalrivio;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

public class Main
{
    public static void main(String[] args)
    {
        if(args.length != 1)
            return;
        try(FileInputStream in = new FileInputStream(args[0]))
        {
            File inputFile = new File(args[0]);
            /* DFIF header (24 bytes, little endian)
            [0x0]    5  String "DFIFF" magic
            [0x7]    1  flag
            [0x8]    4  width
            [0xC]    4  height
            [0x10]   4  format
            [0x14]   4  pitch
            [0x18]   height rows of pitch bytes, 4 bytes per pixel
            */
            byte[] buffer  = new byte[2048];
            in.read(buffer, 0, 24);
            if(
                buffer[0]  == 'D' && buffer[1]  == 'F' && buffer[2]  == 'I' && buffer[3]  == 'F' &&
                buffer[4]  == 'F'
            ){ // This is a DFIF file
int flag = buffer[7];
        long width  = 0;
        // The loop reads bytes 11 down to 8, shifting after each, so the value is little endian:
        // bytes 10 00 00 00 give 16.
        for(int i = 0; i < 4; ++i)
        {
            width  |= buffer[11 - i] & 0xff;
            if(i < 3) width  <<= 8;
        }
        long height = 0;
        for(int i = 0; i < 4; ++i)
        {
            height |= buffer[15 - i] & 0xff;
            if(i < 3) height <<= 8;
        }
        long format = 0;
        for(int i = 0; i < 4; ++i)
        {
            format |= buffer[19 - i] & 0xff;
            if(i < 3) format <<= 8;
        }
        long pitch  = 0;
        for(int i = 0; i < 4; ++i)
        {
            pitch  |= buffer[23 - i] & 0xff;
            if(i < 3) pitch  <<= 8;
        }
        // The pixel data (4 bytes per pixel) has to be present in the file
        long dataBytes = inputFile.length() - 24;
        // Dividing instead of multiplying width by height avoids overflow; the check ensures width
        // times height times 4 fits in the bytes after the header.
        if(width == 0 || height == 0 || dataBytes < 0 || width > dataBytes / 4 / height)
            return;
        // The printed bpp is the row length divided by the width (pitch 40 with width 9 gives bpp 4);
        // the skip after each row is pitch less the 4 bytes read for each pixel.
        long bpp = pitch/width;
        System.out.printf("%s: %dx%d bpp=%d pitch %d (flag %d)\n",
            args[0], width, height,
            bpp,
            pitch,
            flag
        );
        // Padding bytes at the end of each row
        long ignoreBytes = pitch - (width * 4);
        String sFormat = "";
        // Prints the format bits lowest first, so the string reads right to left compared with
        // binary notation.
        for(int i = 0; i < 32; ++i)
            sFormat += (format >> i) & 1L;
        System.out.printf("\t%s\n\n", sFormat);

int imageWidth = (int)width;        //width of the image
int imageHeight = (int)height;       //height of the image
BufferedImage bi = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);

for(int y = 0 ; y < imageHeight; ++y) {
    for(int x = 0 ; x < imageWidth; ++x) {
        byte bColor[] = new byte[ 4];
        in.read(bColor);
        long color = 0;
        for(int i = 0; i < 4; ++i)
        {
            // Bytes are assembled from the last to the first, so the first byte read ends up
            // lowest: file bytes 11 22 33 44 give 0x44332211 as the ARGB int.
            color |= bColor[3 - i] & 0xff;
            if(i < 3) color <<= 8;
        }
        bi.setRGB(x, y, (int)color);
    }
    // We need to jump over the bytes that do not belong
    // to this row and are used to force the images rows
    // to align on a specific multiple
    in.skip(ignoreBytes);
}
// The output keeps the input name and appends ".png", so "a.dfif" becomes "a.dfif.png".
File output = new File(args[0] + ".png");
ImageIO.write(bi, "png", output);
            }
        }
        catch(Exception e)
        {
            System.err.println(e);
        }
        return;
    }
}
