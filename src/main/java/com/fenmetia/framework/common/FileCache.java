/*
 * Caches file contents in memory, keyed by path string, so repeated reads of unchanged files skip
 * the disk. getBinaryFile first asks getCachedFile, which evicts an entry whose file was deleted
 * or modified after caching; on a miss loadBinaryFile reads the file and stores it. Files larger
 * than a positive size limit are never cached, and the caller then gets null instead of the bytes.
 */
package com.fenmetia.framework.common;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCache extends SoftHashMap
{
    private static final Logger _cat = LoggerFactory.getLogger(FileCache.class);
    
    /**
     * Zero or negative means no limit; see exceedFileSizeLimit.
     */
    private long _fileSizeLimit = 0;
    
    public void setFileSizeLimit(long fileSizeLimit)
    {
        _fileSizeLimit = fileSizeLimit;
    }
    
    public long getFileSizeLimit()
    {
        return _fileSizeLimit;
    }
    
    public byte[] getBinaryFile(String filePath) throws Exception
    {
        File file = new File(filePath);
        CachedFile cfile = getCachedFile(file);
        if (cfile == null)
        {
            cfile = loadBinaryFile(file);
        }
        else if(_cat.isDebugEnabled())
        {
            _cat.debug("using cached file {}", file.getPath());
        }
        
        return getByteArray(cfile);
    }
    
    private CachedFile getCachedFile(File file)
    {
        String key = file.getPath();
        CachedFile cfile = (CachedFile) get(key);
        
        if (cfile != null)
        {
            // An entry cached with a timestamp of 1000 ms is dropped once the file reports 2000
            // ms, forcing a reload.
            if (!file.exists() || cfile.lastModified() < file.lastModified())
            {
                _cat.info("remove outdated cached file {}", file);
                remove(key);
                cfile = null;
            }
        }
        
        return cfile;
    }   
    
    private byte[] getByteArray(CachedFile cfile)
    {
        if (cfile == null)
        {
            return null;
        }
        else
        {
            return cfile.getByteArray();
        }
    }
    
    private CachedFile loadBinaryFile(File file) throws Exception
    {
        if (exceedFileSizeLimit(file))
        {
            _cat.debug("FileCache.loadBinaryFile(): size({}) of the file({}) exceeds limit({}), file will not be cached!", new Object[]{file.length(), file.getCanonicalPath(),getFileSizeLimit()});
            // Returning null here makes getBinaryFile return null, so the caller must read the
            // file itself.
            return null;
        }
    
        try
        {
            CachedFile cfile = new CachedFile(FileUtils.readFileToByteArray(file), file.lastModified());
            cacheFile(file.getPath(), cfile);
            return cfile;
        }
        catch (Exception e)
        {
            _cat.warn("failed to load file " + file);
            // Rethrown after logging so read errors reach the caller; nothing is cached on
            // failure.
            throw e;
        }
    }
    

    private void cacheFile(String key, CachedFile cfile)
    {
        put(key, cfile, cfile.size());

        if (_cat.isDebugEnabled())
        {
            _cat.debug("caching file \"{}\" (size:{} )", key, cfile.size());
        }
    }
    
    public boolean exceedFileSizeLimit(File f)
    {
        // With a limit of 1024, a 2048-byte file returns true; File.length() gives 0 for a missing
        // file, so a missing file is never over the limit.
        return _fileSizeLimit > 0 ? (f.length() > _fileSizeLimit) : false;
    }
}
