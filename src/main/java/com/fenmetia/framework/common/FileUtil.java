/*
 * Gathers file helpers behind a lazily created singleton that owns a FileCache and a MIME table
 * loaded from the classpath at construction. Reads go through loadBinaryFileStream, which serves
 * cached bytes and falls back to opening the file when the cache declines it;
 * writeBinaryFileToStream copies that stream out. Static helpers handle recursive directory sizing
 * and deletion, size formatting, renaming duplicate names within a path, filename search by an
 * external command, and SHA-1 fingerprints in which PNG images are re-encoded before hashing.
 */
package com.fenmetia.framework.common;

import com.fenmetia.tm.server.file.UploadedFile;
import com.pngencoder.PngEncoder;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil
{
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtil.class);
    
    /**
     * Created on the first call to getInstance; the synchronized getter keeps two threads from
     * building separate instances.
     */
    private static FileUtil _fileUtil = null;
    /**
     * Maps extension to MIME type; filled once by loadMimeProperties and left null if that load
     * fails.
     */
    private Map<String, String> _mimeProperties;
    
    private FileCache _fileCache = new FileCache();
    
    public static synchronized FileUtil getInstance()
    {
        if (_fileUtil == null)
        {
            _fileUtil = new FileUtil();
        }
        return _fileUtil;
    }
    
    private FileUtil()
    {
        loadMimeProperties();
    }
    
    public void setFileCacheFileSizeLimit(long fileSizeLimit)
    {
        _fileCache.setFileSizeLimit(fileSizeLimit);
    }

    public long getFileCacheFileSizeLimit()
    {
        return _fileCache.getFileSizeLimit();
    }
    
    public void audit()
    {
        _fileCache.audit();
        
        LOGGER.info("{} cached files, {} bytes", _fileCache.size(), _fileCache.getTotalObjectSize());
    }
    
    public void clearCache()
    {
        _fileCache.clear();
    }
    
    public boolean isReadable(String filePath)
    {
        if (filePath == null || filePath.length() == 0)
        {
            return false;
        }
        
        File file = new File(filePath);
        return file.isFile() && file.canRead();
    }
    
    public InputStream loadBinaryFileStream(String filePath) throws Exception
    {
        InputStream ret = null;
        // The cache returns null for files over its size limit, so those files are streamed
        // straight from disk instead.
        byte[] fileContent = _fileCache.getBinaryFile(filePath);
        if (fileContent != null)
        {
            ret = new ByteArrayInputStream(fileContent);
        }
        else
        {
            ret = new FileInputStream(filePath);
        }

        return ret;
    }
    
    /**
     * 将文件写到客户端。
     *
     * @param filePath
     * @param os
     * @throws IOException 
     */
    public void writeBinaryFileToStream(String filePath, OutputStream os) throws FileNotFoundException, IOException, Exception
    {
        // try-with-resources closes the input stream; the output stream os is left open for the
        // caller.
        try (InputStream fileData = loadBinaryFileStream(filePath))
        {
            IOUtils.copy(fileData, os);
        }
        catch (FileNotFoundException e)
        {
            LOGGER.warn("writeBinaryFileToStream(): file not found: " + filePath + ", FileNotFoundException: " + e);
            throw e;
        }
        catch (IOException e)
        {
            LOGGER.warn("writeBinaryFileToStream(): writing to stream has I/O error occurred when processing: " + filePath + ", IOException: " + e);
            throw e;
        }
        catch (Exception e)
        {
            LOGGER.warn("writeBinaryFileToStream(): other exception occurred when processing: " + filePath + ", Exception: " + e);
            throw e;
        }
    }
    
    public static long getDirBlockCount(File file, int blockSize)
    {
        if(!file.exists()) return 0 ; 
        // Ceiling division: a 1025-byte file with 512-byte blocks counts (1025 + 511) / 512 = 3
        // blocks; a directory's own length is counted before its children are added.
        long size = (file.length() + blockSize - 1) / blockSize; 
        if(file.isDirectory())
        {
            File[] lis = file.listFiles() ;
            for(int i = 0 ; i < lis.length ; i++)
            {
                size += getDirBlockCount(lis[i], blockSize); 
            }
        }
        return size ; 
    }


    /**
     * 根据dirPath建立文件夹.
     *
     * @param dirPath 所要建立文件夹的完整路径
     */
    public void makeDir(String dirPath)
    {
        File dir = new File(dirPath);

        if (dir.exists() )
        {
            return;
        }
        LOGGER.info("making dir: " + dirPath);
        // mkdirs also creates missing parent directories; its boolean result is not checked.
        dir.mkdirs();
    }

    /**
     * 删除文件。
     *
     * @param filePath 要删除文件的完整路径
     */
    public void deleteFile(String filePath)
    {
        File file = new File(filePath);

        try{
            // File.delete reports most failures by returning false, which is not checked here, so
            // the catch only sees runtime exceptions such as SecurityException.
            file.delete();
        } catch(Exception e)
        {
            LOGGER.warn("failed to delete the file " + filePath, e);
        }
    }
    
    public void deleteDirectory(File removeDir)
    {
        if (removeDir == null)
        {
            return;
        }
        
        // Children are removed first because a directory must be empty before its own delete
        // succeeds; for a plain file listFiles gives null and only the final delete runs.
        File[] fileArray =  removeDir.listFiles();
        if (fileArray != null && fileArray.length > 0)
        {
            for (int i = 0; i < fileArray.length; i++)
            {
                File fileArrayValue = fileArray[i];
                
                if (fileArrayValue.isFile())
                {
                    fileArrayValue.delete();
                }
                else if (fileArrayValue.isDirectory())
                {
                    deleteDirectory(fileArrayValue);
                }
            }
        }
        
        removeDir.delete();
    }
    
    public File[] listFiles(String dirStr)
    {
        File dir = new File(dirStr);
        // Null for a missing path or a regular file; otherwise the entries are sorted by
        // File.compareTo, that is by pathname.
        File[] allFiles = (dir.isDirectory()) ? dir.listFiles() : null;
        if (allFiles != null)
        {
            Arrays.sort(allFiles);
        }

        return allFiles;
    }

    public String getMimeType(String fileName)
    {
        int i = fileName.lastIndexOf(".");

        if (i == -1)
        {
            return "application/octet-stream";
        }

        // Takes the text after the last dot, so "archive.tar.gz" looks up "gz"; the lookup is
        // case-sensitive, so "PNG" and "png" need separate entries, and a name with no dot gets
        // application/octet-stream.
        String fileType = fileName.substring(i + 1);
        String mimeType = (String) _mimeProperties.get(fileType);

        return (mimeType == null) ? "application/octet-stream" : mimeType;
    }

    private void loadMimeProperties()
    {
        // A missing resource gives a null stream, which makes Properties.load throw; the catch
        // logs it and leaves the table unset.
        try (InputStream in = FileUtil.class.getClassLoader().getResourceAsStream("mime.properties"))
        {
            Properties tmpProperties = new Properties();
            tmpProperties.load(in);
            _mimeProperties = new HashMap<String, String>();

            //move key -> values
            for (Map.Entry entry : tmpProperties.entrySet())
            {
                _mimeProperties.put(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        catch (Exception e)
        {
            LOGGER.warn("fail to load mime.properties", e);
        }
    }
    
    /**
     * Returns false only when deleting throws; a null argument, or a delete that simply fails,
     * still returns true.
     */
    public static boolean deleteFile(UploadedFile uFile) {
        if (uFile != null) {
            try {
                uFile.getFile().delete();
            } catch (Exception e) {
                LOGGER.warn("fail to delete the file(key: {})", uFile.getFileKey(), e);
                return false;
            }
        }
        return true;
    }
    
    public static String bytesToDisplaySize(Number size) {
        DecimalFormat df = new DecimalFormat("##0.#");
        long longSize = size.longValue();
        // 1536 falls in the second band: 1536 / 1024.0 = 1.5, printed as "1.5 KB"; the pattern
        // keeps at most one decimal, so 1100 gives "1.1 KB".
        if (longSize < 1024) {
            return Long.toString(longSize) + " bytes";
        } else if (longSize < 1024*1024) {
            double d = longSize/1024.0;
            return df.format(d) + " KB";
        } else if (longSize < 1024*1024*1024) {
            double d = longSize/(1024.0*1024.0);
            return df.format(d) + " MB";
        } else {
            double d = longSize/(1024.0*1024.0*1024.0);
            return df.format(d) + " GB";
        }
    }
    
    /**
     * 根据系统的File.separator，截取出文件名
     *
     * @param path 文件路径
     * @return
     */
    public static String getFileName(String path)
    {
        String fileName = "";

        if (path != null && !path.trim().equals(""))
        {
            try
            {
                // Backslashes become the local separator first, so "C:\docs\a.txt" yields "a.txt"
                // even on Unix; null or blank input yields "".
                path = path.replace('\\', File.separatorChar);
                File file = new File(path);
                fileName = file.getName();
            }
            catch (Exception ex)
            {
                LOGGER.warn("get File name:" + ex );
            }
            return fileName;

        }
        return fileName;
    }
    
    /**
     * 解决相同的路径问题.<br>
     *
     * <pre>
     * 比如:<br>
     * 已存在
     * files/a.txt
     * files/a.txt
     *
     * 只有两个a.txt，在经过执行之后，path与fileName为：
     * files  a.txt
     * files  1_a.txt
     * </pre>
     *
     * @param fileMapByPath 相同的文件路径下的文件名
     * @param path 文件路径
     * @param fileName 文件名
     * @return 经过处理之后的文件名
     */
    public static String getNotDuplicateFileName(Map<String, Map<String, Integer>> fileMapByPath, String path, String fileName)
    {
        // Mutates fileMapByPath, so the same map must be passed across a whole batch for renaming
        // to work; each inner map holds, per original name, the last number prefix used.
        Map<String, Integer> fileMap = fileMapByPath.get(path);

        if (fileMap != null)
        {
            if (fileMap.get(fileName) != null)
            {
                // For a third "a.txt" the stored count 1 becomes 2, giving "2_a.txt"; if that name
                // is already taken the loop keeps incrementing until a free prefix is found.
                int count = fileMap.get(fileName) + 1;

                //防止两个a.txt都未被改名的情况
                String newName = count + "_" + fileName;

                //判断多次的情况下
                while (fileMap.get(newName) != null)
                {
                    count = count + 1;
                    newName = count + "_" + fileName;
                }
                
                //用原名作为index键
                fileMap.put(fileName, count);

                //两个a.txt在这里即是变为1_a.txt
                fileName = newName;

                //同时把新纪录加入fileMap
                if (fileMap.get(newName) != null)
                {
                    fileMap.put(fileName, fileMap.get(newName)+1);
                }
                else
                {
                    // Registers the generated name with count 0, so a later file literally named
                    // "1_a.txt" becomes "1_1_a.txt".
                    fileMap.put(fileName, 0);
                }
            }
            else//不存在此路径下的此文件 
            {
                fileMap.put(fileName, 0);

                fileMapByPath.put(path, fileMap);
            }
        }
        else//不存在此路径
        {
            //新建一个记录表,key:文件名  value:此文件名当前的下标(此下标为加在文件名前面区分于相同的文件名)
            fileMap = new HashMap<String, Integer>();

            // The first name seen under a path keeps its original form.
            fileMap.put(fileName, 0);

            fileMapByPath.put(path, fileMap);
        }
        
        return fileName;
    }
    
    public static long calculateFolderSize(File folder)
    {
        // Unlike getDirBlockCount, only regular file lengths are summed; a non-directory or
        // unreadable folder yields 0 because listFiles returns null.
        long size = 0;
        File[] flist = folder.listFiles();
        if (flist != null && flist.length > 0)
        {
            for (File f : flist)
            {
                if (f.isDirectory())
                {
                    size += calculateFolderSize(f);
                }
                else
                {
                    size += f.length();
                }
            }
        }
        return size;
    }

    public static boolean searchFiles(String rootPath, String filename) {


        String os = System.getProperty("os.name").toLowerCase();
        List<String> results = new ArrayList<>();

        String[] command;
        // Matching differs by platform: Windows "where /r" uses *name* and matches the name
        // anywhere, while find uses name* and matches it only as a prefix; an OS name outside both
        // lists throws UnsupportedOperationException.
        if (os.contains("win")) {
            // Windows
            command = new String[] {"where", "/r", rootPath, "*" + filename + "*"};
        } else if (os.contains("nix") || os.contains("nux") || os.contains("mac") || os.contains("bsd") || os.contains("sunos") || os.contains("aix") || os.contains("hp-ux")) {
            // Unix-like systems (Linux, Unix, Mac, BSD, SunOS, AIX, HP-UX)
            command = new String[] {"find", rootPath, "-type", "f", "-name", filename + "*"};
        } else {
            throw new UnsupportedOperationException("Unsupported operating system: " + os);
        }

        Process process = null;
        try {
            // Standard error is discarded so only found paths reach the reader; any output line
            // counts as a hit, and the process is destroyed once output ends or an IOException is
            // logged.
            process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    results.add(line);
                }
            }
        } catch (IOException e) {
            LOGGER.warn("IOException from searchFiles",e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        // Determine if the search criteria were met
        return !results.isEmpty();
    }

    public static String calculateSHA1(File imageFile) throws IOException {
        byte[] fileContent = readFileToByteArray(imageFile);

        // Check the image type
        String extension = getFileExtension(imageFile).toLowerCase();

        byte[] dataToHash;
        // The extension check is case-insensitive, so "A.PNG" is also re-encoded; other files are
        // hashed as their raw bytes.
        if ("png".equals(extension)) {
            dataToHash = compressPNGImageData(new ByteArrayInputStream(fileContent));
        } else {
            dataToHash = fileContent;
        }

        byte[] hash = calculateSHA1(dataToHash);
        return bytesToHex(hash);
    }

    private static byte[] readFileToByteArray(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            // Reads exactly file.length() bytes; commons-io throws if the stream yields fewer.
            byte[] data = IOUtils.toByteArray(fis, file.length());
            return data;
        }
    }

    private static String getFileExtension(File file) {
        String name = file.getName();
        int lastIndexOf = name.lastIndexOf(".");
        return lastIndexOf == -1 ? "" : name.substring(lastIndexOf + 1);
    }

    private static byte[] compressPNGImageData(ByteArrayInputStream inputStream) throws IOException
    {

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // Decoding and re-encoding at compression level 9 means the hash covers the image as
        // rewritten by PngEncoder, not the original file bytes.
        BufferedImage bi = ImageIO.read(inputStream);

        PngEncoder encoder = new PngEncoder(); // blank encoder
        encoder.withBufferedImage(bi).withCompressionLevel(9).toStream(output);

        return output.toByteArray();
    }

    private static byte[] calculateSHA1(byte[] data) {
        try {
            // SHA-1 yields a 20-byte digest, which bytesToHex turns into 40 hex characters.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(data);
        } catch (Exception e) {
            throw new RuntimeException("Failed to calculate SHA-1 hash", e);
        }
    }

    private static String bytesToHex(byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            // Formatter treats a negative byte as unsigned, so -1 prints as "ff" and every byte
            // gives exactly two digits.
            formatter.format("%02x", b);
        }
        // Convert Formatter to String
        String hex = formatter.toString();
        formatter.close();
        return hex;
    }

}
