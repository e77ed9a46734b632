package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TMTemplate;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Document;
import org.webmacro.Context;
import org.webmacro.servlet.WebContext;
import org.xml.sax.SAXException;

public interface ProjTemplateIF extends IFServer {

	/**
	 * get project template key 
	 * 
	 * @param templateId
	 * @param company
	 * @return
	 */
	public int getProjTempKey(int templateId, Company company);

	/**
	 * get exist template by using ProjTempKey (actually is projectKey, topicKey
	 * or taskKey)
	 * 
	 * @param templateId
	 * @param company
	 * 
	 * @return
	 * @throws ServerException
	 */
	public TMTemplate getTMTemplate(int templateId, Company company) throws ServerException;

	/**
	 * get existing topicUda's template by given projTempKey
	 * 
	 * @param projTempKey
	 * @param company
	 * @return
	 * @throws ServerException
	 */
	public List<UdaDef> getTopicUda(int projTempKey, Company company) throws ServerException;

	/**
	 * get existing TaskUda's template by given projTempKey
	 * 
	 * @param projTempKey
	 * @param company
	 * @return
	 * @throws ServerException
	 */
	public List<UdaDef> getTaskUda(int projTempKey, Company company) throws ServerException;

	/**
	 * loading project template by given company instance
	 * 
	 * @param company
	 * @return
	 * @throws ServerException
	 */
	public List<ProjTemplate> loadProjTemplates(Company company) throws ServerException;

	/**
	 * Creates a template from an existing project. The user key is passed separately from the form
	 * setting.
	 */
	public void createProjectTemplate(int projType, Project proj, Company company, FormSetting<?> formSetting,
			WebContext cont, int userKey) throws ServerException;

	public void updateProjectTemplate(Project proj, Company company, FormSetting<?> formSetting, WebContext cont)
			throws ServerException;

	/**
	 * Updates an existing template from the admin form. Invalid input is reported as a
	 * ValidationException.
	 */
	public void admin_do_update(ProjTemplate projTempl, Company company, FormSetting<?> formSetting)
			throws ValidationException, ServerException;

	public void deleteProjTemplate(int projTempKey, Company company, FormSetting<?> formSetting)
			throws ServerException;

	/***
	 * create a new project by given projTempKey
	 * 
	 * @param user
	 * @param company
	 * @param projTempKey
	 * @param formSetting
	 * @return
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public int toNewProject(User user, Company company, int projTempKey, FormSetting<?> formSetting)
			throws ServerException, ValidationException;

	/**
	 * Maps a company and an uploaded file name to a path on the server.
	 */
	public String getImportPath(Company company, String fileName);

	/**
	 * Builds a project template from the named XML file for this company and user. Parsing or
	 * validation problems surface as ServerException or ValidationException.
	 */
	public void parseXMLTemplate(Company company, User user, String fileName, FormSetting<?> formSetting)
			throws ServerException, ValidationException;

	/**
	 * Both overloads parse XML into a DOM document, reading either from a file or from a string.
	 * Malformed input throws SAXException.
	 */
	public Document getDocFromXML(File xml) throws SAXException, IOException;

	public Document getDocFromXML(String xmlString) throws SAXException, IOException;

	/**
	 * Returns a template in XML form for download. The context is passed through to rendering.
	 */
	public String getXMLFileForDownload(Company company, int projTempKey, Context context) throws ServerException;
}
