/*
 * Holds an image's width and height, plus the timestamp used to tell whether the file changed
 * after it was read.
 */
package com.fenmetia.framework.common;

/**
 * A brief data structure for image information
 * 
 */
public class ImageInfoBrief
{
    private long _lastModified;
    private int _width;
    private int _height;
    
    public ImageInfoBrief()
    {
        // Placeholder for unreadable images: stamped with the current time and sized 0 by 0.
        _lastModified = System.currentTimeMillis();
        _width = 0;
        _height = 0;
    }
    
    public ImageInfoBrief(long lastModified, ImageInfo ii)
    {
        _lastModified = lastModified;
        _width = ii.getWidth();
        _height = ii.getHeight();
    }
    
    public long lastModified()
    {
        return _lastModified;
    }
    
    public int getWidth()
    {
        return _width;
    }
    
    public int getHeight()
    {
        return _height;
    }
    
    @Override
    public String toString()
    {
        return "width=" + _width + ", height=" + _height;
    }
}
