/*
 * Converts HTML, or an issue's print preview, into Aspose Words documents and writes them for a
 * company as PDF or DOC files, or as PDF bytes.
 */
package com.fenmetia.tm.server;

import com.aspose.words.Document;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import java.io.File;
import java.util.Map;

public interface AsposeLibraryIF {

	/**
	 * paperSizeSetting is a size and an orientation separated by a space, for example A4
	 * landscape.
	 */
	public Document toMSDocument(String htmlString,String paperSizeSetting) throws Exception ;
	
	public byte[] htmlToPdf(Company company, String string, boolean landscape) throws Exception;
	
	public File saveAsPDF(Company company, Document wordDoc, String fileName) throws Exception;
	public File saveAsDOC(Company company, Document wordDoc,String fileName) throws Exception;
	
	public Document printIssueToMSWord(Company company, User user, Issue issue) throws Exception;
	public Document printIssueToMSWord(Company company, User user, Issue issue, Map<String, String> addtionalConditions) throws Exception;
}
