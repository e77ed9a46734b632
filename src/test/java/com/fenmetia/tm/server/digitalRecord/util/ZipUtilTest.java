/*
 * Round-trips files through ZipUtil and zip4j in a per-test temporary folder. One test writes PDF
 * bytes held in a ByteArrayOutputStream into a new zip under a non-ASCII entry name, then unpacks
 * the zip and compares the bytes. The other builds an AES-encrypted zip with zip4j directly, then
 * checks that ZipUtil.unzip throws with the wrong password and extracts the file with the right
 * one.
 */
package com.fenmetia.tm.server.digitalRecord.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

    /**
     * JUnit fills this field with a new directory for each test and deletes it afterwards, so the
     * two tests never see each other's zips.
     */
    @TempDir
    Path dir;

    @Test
    void addedPdfComesBackOutOfTheZip() throws Exception {
        byte[] pdf = "%PDF-1.4 test".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(pdf);
        File zip = dir.resolve("out.zip").toFile();
        // The try-with-resources closes the ZipFile before unzip opens the same file from disk.
        try (ZipFile zipFile = ZipUtil.createReadableAndWritableZip(zip)) {
            ZipUtil.addDocDeliveryPDFToZipFile(zipFile, baos, "電子公文.pdf");
        }

        // This zip is not encrypted, and the password argument is passed empty. The entries land
        // under the subfolder x.
        ZipUtil.unzip("", zip.getPath(), dir.resolve("x").toString());

        // The file is looked up by its non-ASCII entry name, so the check also covers the name
        // surviving the round trip.
        assertArrayEquals(pdf, Files.readAllBytes(dir.resolve("x").resolve("電子公文.pdf")));
    }

    @Test
    void encryptedZipOpensOnlyWithItsPassword() throws Exception {
        File plain = Files.writeString(dir.resolve("key.txt"), "secret").toFile();
        File zip = dir.resolve("enc.zip").toFile();
        ZipParameters parameters = new ZipParameters();
        // Encryption is switched on per entry through the parameters, and the password comes from
        // the ZipFile constructor.
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        try (ZipFile zipFile = new ZipFile(zip, "token".toCharArray())) {
            zipFile.addFiles(List.of(plain), parameters);
        }

        // Each attempt extracts into its own folder, so the successful one below cannot find
        // leftovers from the failed one.
        assertThrows(ZipException.class, () -> ZipUtil.unzip("wrong", zip.getPath(), dir.resolve("bad").toString()));
        ZipUtil.unzip("token", zip.getPath(), dir.resolve("ok").toString());
        assertArrayEquals("secret".getBytes(), Files.readAllBytes(dir.resolve("ok").resolve("key.txt")));
    }
}
