package com.fenmetia.framework.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the size of an image from its stream without decoding the pixels. Set the input, call
 * check(), and read the width and height when it returned true.
 */
public class ImageInfo {
    private InputStream in;
    private int width;
    private int height;

    public void setInput(InputStream in) {
        this.in = in;
    }

    /**
     * True when the input is an image in a format the platform can read; the size is then set.
     * An unreadable or unknown stream gives false and a size of zero. The stream is not closed.
     */
    public boolean check() {
        width = 0;
        height = 0;
        if (in == null) {
            return false;
        }
        try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
            if (iis == null) {
                return false;
            }
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) {
                return false;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(iis, true, true);
                width = reader.getWidth(0);
                height = reader.getHeight(0);
                return true;
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            width = 0;
            height = 0;
            return false;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
