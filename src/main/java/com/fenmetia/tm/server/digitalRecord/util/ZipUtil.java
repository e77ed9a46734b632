package com.fenmetia.tm.server.digitalRecord.util;

import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.server.digitalRecord.DigitalRecord;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zip files of the digital record exchange. The files sent to the exchange centre are packed
 * into one AES-256 encrypted zip whose password is the session's decrypted token; the received
 * zips are opened with the same token.
 */
public final class ZipUtil {

    private static final Logger _cat = LoggerFactory.getLogger(ZipUtil.class);

    private ZipUtil() {
    }

    /**
     * Packs the files into a new encrypted zip in the send-out directory and returns it.
     */
    public static File zipFilesAndEncrypt(DigitalRecordObserver observer, List<File> files) throws IOException {
        File dir = new File(observer.getSendOutDir());
        if (!dir.exists() && dir.mkdirs()) {
            _cat.info("create directory: {}", dir.getName());
        }
        File zip = new File(dir, UUID.randomUUID() + ".zip");
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        try (ZipFile zipFile = new ZipFile(zip, observer.getDecryptedToken().toCharArray())) {
            zipFile.addFiles(files, parameters);
        }
        return zip;
    }

    /**
     * Extracts every entry of the (encrypted) zip into the destination directory.
     */
    public static void unzip(String password, String zipPath, String destDir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zipPath, password.toCharArray())) {
            zipFile.extractAll(destDir);
        }
    }

    /**
     * Packs the attachments of each record into its attachment zip in the send-out directory,
     * each under its own file name. Records without attachments get no zip.
     */
    public static void zipAttachments(DigitalRecordObserver observer, LinkedList<DigitalRecord> records) throws IOException {
        for (DigitalRecord record : records) {
            if (record.getAttachments() == null || record.getAttachments().isEmpty()) {
                continue;
            }
            File zip = new File(observer.getSendOutDir(), record.getAttachmentZipName());
            try (ZipFile zipFile = new ZipFile(zip)) {
                for (DocDeliveryAttachment attachment : record.getAttachments()) {
                    ZipParameters parameters = new ZipParameters();
                    parameters.setFileNameInZip(attachment.getAppLongData());
                    zipFile.addFile(new File(observer.getDocDeliveryFileDir(), Integer.toString(attachment.getAttachObjKey())), parameters);
                }
            }
        }
    }

    /**
     * Opens the zip file for reading and adding entries; it is created by the first entry added.
     */
    public static ZipFile createReadableAndWritableZip(File file) {
        return new ZipFile(file);
    }

    /**
     * Adds the PDF held in the stream to the zip under the given entry name.
     */
    public static void addDocDeliveryPDFToZipFile(ZipFile zipFile, ByteArrayOutputStream pdf, String fileNameInZip) throws IOException {
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip(fileNameInZip);
        zipFile.addStream(new ByteArrayInputStream(pdf.toByteArray()), parameters);
    }
}
