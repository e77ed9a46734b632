package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;
import com.itextpdf.text.DocumentException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Interface for PDF watermark processing
 */
public interface PdfWaterMarkIF {

    /**
     * Confidential and downloadable are asked separately for the current folder and for the
     * document itself, so callers pick which scope to test.
     */
    boolean isFeatureEnabled();
    boolean isCurrentFolderPDFConfidential(Doc doc);
    boolean isCurrentFolderPDFDownloadable(Doc doc);
    boolean isDocPDFConfidential(Doc doc);
    boolean isDocPDFDownloadable(Doc doc);

    /**
     * Add watermark to PDF and return as byte array
     */
    ByteArrayOutputStream addWaterMarkForPDFDoc(Company company, User user, Doc doc) throws IOException, DocumentException;

    /**
     * Add watermark and convert to images
     */
    List<String> addWaterMarkAndConvertToImages(Company company, User user, Doc doc) throws IOException, DocumentException, InterruptedException;

    /**
     * Add watermark to PDF file
     */
    File addWaterMarkToPDF(Company company, User user, Doc doc) throws DocumentException, IOException;
}
