/*
 * Caches image dimensions per file path on top of TimestampedObjectCacheManager. getImageInfoBrief
 * returns a cached entry unless the file on disk is newer; otherwise it reads the header through
 * ImageInfo and stores the result. Unreadable or missing files are stored as 0 by 0 placeholders.
 */
package com.fenmetia.framework.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Manage image metadata
 */
@Configurable
public class ImageInfoManager extends TimestampedObjectCacheManager<String, ImageInfoBrief>
{
    private static Logger _cat = LoggerFactory.getLogger(ImageInfoManager.class);

    /**
     * Constructor
     * @param maxLifeTime
     */
    public ImageInfoManager(int maxLifeTime)
    {
        super(maxLifeTime, true);
    }

    public ImageInfoBrief getImageInfoBrief(String imagePath)
    {
        if (imagePath == null)
        {
            return null;
        }
        
        ImageInfoBrief iib = get(imagePath);

        // A placeholder carries the time of the failed load, so the file is retried once its
        // modification time passes that moment.
        if (iib == null || checkIfModified(imagePath, iib))
        {
            iib = loadImageInfo(imagePath);
            if (iib == null)
            {
                iib = new ImageInfoBrief();
            }
            
            put(imagePath, iib);
        }
        
        return iib;
    }
    
    private boolean checkIfModified(String imagePath, ImageInfoBrief imageInfoBrief)
    {
        if (imageInfoBrief == null)
        {
            return true;
        }
        
        File file = new File(imagePath);
        if (!file.exists())
        {
            // A deleted file counts as unchanged, so its last known size keeps being served.
            return false;
        }

        return imageInfoBrief.lastModified() < file.lastModified();
    }
    
    private ImageInfoBrief loadImageInfo(String imagePath)
    {
        InputStream in = null;
        try
        {
            _cat.debug("loading image file " + imagePath);
            File file = new File(imagePath);
        
            in = new FileInputStream(imagePath);
    
            ImageInfo ii = new ImageInfo();
            ii.setInput(in);
            if (!ii.check())
            {
                _cat.warn(imagePath + " not a supported image file format.");
                return null;
            }

            // The file's own modification time, not the current time, is stored, so
            // checkIfModified compares like with like.
            ImageInfoBrief iib = new ImageInfoBrief(file.lastModified(), ii);
            return iib;
        }
        catch (FileNotFoundException e)
        {
            _cat.warn(imagePath + " not found");
            return null;
        }
        finally
        {
            // Closes the stream on every path, including the early returns; a null stream from a
            // failed open is tolerated.
            IOUtils.closeQuietly(in);
        }
    }
    
}
