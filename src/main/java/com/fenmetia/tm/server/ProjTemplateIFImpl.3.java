/*
 * Imports a project template from an uploaded zip holding an XML export and returns nothing but
 * the side effects. parseXMLTemplate checks the template name, unzips into a temp directory and
 * parses project.xml through getDocFromXML. That method makes a validating SAX pass first and a
 * DOM pass second. createProjectTemplateFromXML then rebuilds the project, its shares, topics,
 * tasks, resource hours, dial tracking setting and term fields, mapping each old object key from
 * the file to the new key. Finally the zip is renamed under the new template key. Separately,
 * createProjectTemplateFromXML_determineTaskLevelUdaSetData reads per-UDA-set key, sorting and
 * uniqueness settings into TaskLevelUdaSetData and drops user defined PDA fields from them.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.User;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import org.apache.xerces.parsers.DOMParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Spring service for template import; companyIF and udaIF are injected, while projectManager,
 * userManager, roleManager, taskProjectIF and the other collaborators used below are reached by
 * name only.
 */
@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {

	/**
	 * Supplies the company base directory that getImportPath prefixes to the template path.
	 */
	@Autowired
	private CompanyIF companyIF;
	
	/**
	 * Used only to load the SDA set bases of enabled, non-PDA SDA sets.
	 */
	@Autowired
	private UdaIF udaIF;
	
	/**
	 * The six task-level UDA set numbers; position i here lines up with position i of each of the
	 * four tag arrays below, e.g. position 1 is UDA set 2, read from "second_task_key_index" and
	 * "udaset2_unique_constraint".
	 */
	protected final int[] taskLevelUdaSets = new int[]{ 
		0, 2, 3, 4, 6, 7
	};
	/**
	 * XML tag per task-level UDA set holding its key field index, parallel to taskLevelUdaSets.
	 */
	protected final String[] taskKeyIndexXmlTags = new String[]{
		"task_index_key", "second_task_key_index", "third_task_key_index",
		"fourth_task_key_index", "fifth_task_key_index", "sixth_task_key_index"
	};
	/**
	 * XML tag per task-level UDA set holding its sorting field index, parallel to
	 * taskLevelUdaSets.
	 */
	protected final String[] taskSortingIndexXmlTags = new String[]{
		"task_sorting_index", "second_task_sorting_index", "third_task_sorting_index",
		"fourth_task_sorting_index", "fifth_task_sorting_index", "sixth_task_sorting_index"
	};
	/**
	 * XML tag per task-level UDA set holding its sort order, parallel to taskLevelUdaSets.
	 */
	protected final String[] taskSortingOrderXmlTags = new String[]{
		"task_sorting_order", "second_task_sorting_order", "third_task_sorting_order",
		"fourth_task_sorting_order", "fifth_task_sorting_order", "sixth_task_sorting_order"
	};
	/**
	 * XML tag per task-level UDA set holding its comma-separated unique constraint field list,
	 * parallel to taskLevelUdaSets.
	 */
	protected final String[] taskUniqueConstXmlTags = new String[]{
		"udaset0_unique_constraint", "udaset2_unique_constraint", "udaset3_unique_constraint",
		"udaset4_unique_constraint", "udaset6_unique_constraint", "udaset7_unique_constraint"
	};
	
	/**
	 * Also handed to the validation error handler during the SAX pass, so parse warnings land in
	 * this class's log.
	 */
	private static final Logger log = LoggerFactory.getLogger(ProjTemplateIFImpl.class);
	
	/**
	 * Settings of one task-level UDA set; the constructor values -1, -999, 1 and "" mean no key
	 * field, no sort field, default order and no unique constraint, and the same values are
	 * restored when a PDA field is stripped.
	 */
	protected class TaskLevelUdaSetData {
		protected int keyIndex;
		protected int sortingIndex;
		protected int sortingOrder;
		protected String uniqueConstraint;
		protected List<SdaSetBase> sdaSetBaseList;
		
		protected TaskLevelUdaSetData() {
			keyIndex = -1;
			sortingIndex = -999;
			sortingOrder = 1;
			uniqueConstraint = "";
			sdaSetBaseList = new ArrayList<SdaSetBase>();
		}
	}
	
	/**
	 * Looks the old parent key up in the topic map first, then in the task map, so a key present
	 * in both resolves to the topic. Example: topic map {"12"→"305"} and old key "12" give 305,
	 * while an old key "99" found in neither map gives 0, meaning no parent. A mapped value that
	 * is not an integer becomes a ValidationException carrying "invalid_parent_obj_key".
	 */
	private int computeParentObjKey(Map<String, String> parentObjKeysOfTopicType, 
    		Map<String, String> parentObjKeysOfTaskType, 
    		String oldParentObjKeyString) throws ValidationException {
		
		// Created up front but thrown only from the NumberFormatException branch.
		ValidationException ve = new ValidationException();
		
		try {
			if(parentObjKeysOfTopicType.containsKey(oldParentObjKeyString)) {
				String parenObjKeyString = parentObjKeysOfTopicType.get(oldParentObjKeyString);
				return Integer.parseInt(parenObjKeyString);
			} else if(parentObjKeysOfTaskType.containsKey(oldParentObjKeyString)) {
				String parenObjKeyString = parentObjKeysOfTaskType.get(oldParentObjKeyString);
				
				return Integer.parseInt(parenObjKeyString);
			} else {
				//cannot find the related new parent obj key
				return 0; //no parent
			}
		} catch (NumberFormatException nfe) {
			log.debug("invalid_parent_obj_key");
			ve.addMessage("invalid_parent_obj_key");
			throw ve;
		}
	}
	
	/**
	 * Folder keys are checked before topic and task keys, so a folder mapping shadows the others
	 * for the same old key.
	 */
	private int computeParentObjKey(Map<String, String> parentObjKeysOfTopicType, 
    		Map<String, String> parentObjKeysOfTaskType, 
    		Map<String, String> parentObjKeysOfFolderType,
    		String oldParentObjKeyString) throws ValidationException {
		
		if(parentObjKeysOfFolderType.containsKey(oldParentObjKeyString)) {
			return parseInt(parentObjKeysOfFolderType.get(oldParentObjKeyString));
		} else {
			return computeParentObjKey(parentObjKeysOfTopicType, parentObjKeysOfTaskType, oldParentObjKeyString);
		}
	}
	
	/**
	 * Reads a child element and parses it strictly: null, blank, " 7" or "7.5" all yield 0, and
	 * only plain integers such as "7" pass through.
	 */
	private int getElementAsInt(Element element, String elementName) {
		String strValue = getElementValue(element, elementName);
		int intValue = 0;
		
		try {
			intValue = Integer.parseInt(strValue);
		} catch(NumberFormatException e) {}
		
		return intValue;
	}
    
    @Transactional
    private void processIterationStatus(Company company, User user, int projObjKey, Element iterationStatus) {
    	
		//Process the data inside iterationStatus.
    	//IterationInfo
    	IterationInfo iterationInfo = new IterationInfo();
    	iterationInfo.setFormSetting(new FormSetting());
    	iterationInfo.setIterationCode("");
    	iterationInfo.getFormSetting().put("iter_project", projObjKey + "");
    	iterationInfo.setIterationCode((new Random().nextInt(89999) + 10000) + "");
    	iterationInfo.getFormSetting().put("iteration_name", "status1");
    	iterationInfo.getFormSetting().put("status_value", "0.0");
    	iterationInfo.getFormSetting().put("tag", "");
    	iterationInfo.getFormSetting().put("iter_date_month", getElementValue(iterationStatus, "iter_date_month"));
    	iterationInfo.getFormSetting().put("iter_date_day", getElementValue(iterationStatus, "iter_date_day"));
    	iterationInfo.getFormSetting().put("iter_date_year", getElementValue(iterationStatus, "iter_date_year"));
    }
    
    @Transactional
    private void processColorTags(Element colorTags, int newProjObjKey) {
    }
    
    /**
     * Builds the form values for one topic. parent_obj_key is rewritten from the old key to the
     * new one through topicObjKeys. Because the map only holds topics added earlier, a parent must
     * come before its children in the XML for the link to survive; otherwise the key is left out
     * and the topic is added without a parent.
     */
    private FormSetting topicElementToFormSetting(Element topic, Map topicObjKeys) {
    	FormSetting fs = new FormSetting();
    	
    	String parent_obj_key = getElementValue(topic, "parent_obj_key");
    	
        // Example: with topicObjKeys {"4"→"87"}, parent "4" becomes "87", while parent "5" or an
        // empty parent becomes "" and is not put.
        parent_obj_key = topicObjKeys.containsKey(parent_obj_key) ? "" + topicObjKeys.get(parent_obj_key) : "";
        
        if(!parent_obj_key.equals("")) fs.put("parent_obj_key", parent_obj_key);
        
        fs.put("topic_summary", getElementValue(topic, "topic_summary"));
        fs.put("topic_desc", getElementValue(topic, "topic_desc"));
        fs.put("contain_subtopic_flag", getElementValue(topic, "contain_subtopic_flag"));
        fs.put("is_doc_holder_flag", getElementValue(topic, "is_doc_holder_flag"));
        
        String isMilestoneFlag = getElementValue(topic, "is_milestone_flag");
        // The flag is only put when non-blank, so a missing flag leaves the key absent rather than
        // set to "".
        if(isMilestoneFlag!=null && !isMilestoneFlag.trim().equals("")) {
        	fs.put("is_milestone_flag", isMilestoneFlag);
        }
        fs.put("external_workflow_process_id", getElementValue(topic, "external_workflow_process_id"));
        fs.put("process_key", getElementValue(topic, "process_key"));
        fs.put("policy_obj_key", getElementValue(topic, "policy_obj_key"));
        fs.put("weight", getElementValue(topic, "weight"));
        
        //Get uda info
        Element udaBriefs = (Element) topic.getElementsByTagName("udaBriefs").item(0);
        NodeList udaBriefList = udaBriefs.getElementsByTagName("udaBrief");
        
        for (int i = 0; i < udaBriefList.getLength(); i++) {
        	Element udaBrief = (Element)udaBriefList.item(i);
        	
        	String udaType = getElementValue(udaBrief, "uda_type")!=null ? getElementValue(udaBrief, "uda_type").trim() : "";
        	
			// Type 9 values are stored as "a;b" and split at the first semicolon into udaN_0 and
			// udaN_1. Example: ref no 3 with "10;20" gives uda3_0="10" and uda3_1="20"; "10;20;30"
			// gives uda3_1="20;30"; a value with no semicolon leaves both empty. A null uda_type
			// counts as "".
			if(udaType.equals("9")) {
				String udaRefNo = getElementValue(udaBrief, "uda_ref_no");
				String udaValue = getElementValue(udaBrief, "uda_value");
				
				String value_0 = "";
				String value_1 = "";
				
				if(udaValue!=null && udaValue.length()>0) {
					int semicolonIndex = udaValue.indexOf(";");
					if(semicolonIndex != -1) {
						value_0 = udaValue.substring(0, semicolonIndex);
						value_1 = udaValue.substring(semicolonIndex+1);
					}
				}
				
				fs.put("uda" + udaRefNo + "_0", value_0);
				fs.put("uda" + udaRefNo + "_1", value_1);
			} else {
				// Every other UDA type is stored verbatim under "uda" plus its ref no.
				fs.put("uda" + getElementValue(udaBrief, "uda_ref_no"), getElementValue(udaBrief, "uda_value"));
			}
		}
        
        return fs;
    }
    
    /**
     * Same UDA flattening as topics, plus SDA values whose type comes from sdaTypeMap keyed by
     * sda_ref_no. parent_obj_key is not set here; the caller adds it after remapping.
     */
    private FormSetting taskElementToFormSetting(Element task, Map<String, String> sdaTypeMap) {
    	FormSetting fs = new FormSetting();
    	
    	fs.put("task_desc", getElementValue(task, "task_desc"));
        
        String isMilestoneFlag = getElementValue(task, "is_milestone_flag");
        if(isMilestoneFlag!=null && !isMilestoneFlag.trim().equals("")) {
        	fs.put("is_milestone_flag", isMilestoneFlag);
        }
        fs.put("external_workflow_process_id", getElementValue(task, "external_workflow_process_id"));
        fs.put("process_key", getElementValue(task, "process_key"));
        fs.put("percentage_est_method", getElementValue(task, "percentage_est_method"));
        fs.put("weight", getElementValue(task, "weight"));
        fs.put("abs_weight", getElementValue(task, "abs_weight"));
        fs.put("sub_team_access_list", getElementValue(task, "sub_team_access_list"));
        
        //Get uda info
        Element udaBriefs = (Element) task.getElementsByTagName("udaBriefs").item(0);
        NodeList udaBriefList = udaBriefs.getElementsByTagName("udaBrief");
        
        for (int i = 0; i < udaBriefList.getLength(); i++) {
        	Element udaBrief = (Element)udaBriefList.item(i);
        	
        	String udaType = getElementValue(udaBrief, "uda_type")!=null ? getElementValue(udaBrief, "uda_type").trim() : "";
        	
        	if(udaType.equals("9")) {
				String udaRefNo = getElementValue(udaBrief, "uda_ref_no");
				String udaValue = getElementValue(udaBrief, "uda_value");
				
				String value_0 = "";
				String value_1 = "";
				
				if(udaValue!=null && udaValue.length()>0) {
					int semicolonIndex = udaValue.indexOf(";");
					if(semicolonIndex != -1) {
						value_0 = udaValue.substring(0, semicolonIndex);
						value_1 = udaValue.substring(semicolonIndex+1);
					}
				}
				
				fs.put("uda" + udaRefNo + "_0", value_0);
				fs.put("uda" + udaRefNo + "_1", value_1);
			} else {
				fs.put("uda" + getElementValue(udaBrief, "uda_ref_no"), getElementValue(udaBrief, "uda_value"));
			}
		}
        
        //Get sda info
        Element sdaBriefs = (Element) task.getElementsByTagName("sdaBriefs").item(0);
        NodeList sdaBriefList = sdaBriefs.getElementsByTagName("sdaBrief");
        
        for (int i = 0; i < sdaBriefList.getLength(); i++) {
        	Element sdaBrief = (Element)sdaBriefList.item(i);
        	String sdaRefNo = getElementValue(sdaBrief, "sda_ref_no");
        	// A ref no absent from the map gets type "", which takes the verbatim branch below.
        	String sdaType = sdaTypeMap.get(sdaRefNo);
        	
        	if(sdaType==null) sdaType = "";
        	
        	// Type 9 SDA values split like type 9 UDA values, e.g. sda ref no 2 with "a;b" gives
        	// sda2_0="a" and sda2_1="b".
        	if(sdaType.equals("9")) {
				String sdaValue = getElementValue(sdaBrief, "sda_value");
				
				String value_0 = "";
				String value_1 = "";
				
				if(sdaValue!=null && sdaValue.length()>0) {
					int semicolonIndex = sdaValue.indexOf(";");
					if(semicolonIndex != -1) {
						value_0 = sdaValue.substring(0, semicolonIndex);
						value_1 = sdaValue.substring(semicolonIndex+1);
					}
				}
				
				fs.put("sda" + sdaRefNo + "_0", value_0);
				fs.put("sda" + sdaRefNo + "_1", value_1);
			} else {
				// Non-type-9 SDA values are stored verbatim under "sda" plus the ref no.
				fs.put("sda" + getElementValue(sdaBrief, "sda_ref_no"), getElementValue(sdaBrief, "sda_value"));
			}
		}
        
        return fs;
    }
    
    /**
	 * return the dir string to save or get exported template. If the dir does not exist yet,
	 * it will create a new dir 
	 */
	@Override
	public String getImportPath(Company company, String projTemplatePath) {
		// The base directory and projTemplatePath are joined with no separator added, so one of
		// them must supply it.
		String path;
		path = companyIF.getCompanyBaseDir(company)+ projTemplatePath;
		File templateDir = new File(path);
		// mkdir creates only the last path level, so the company base directory must already exist
		// for it to succeed; the path is returned either way.
		if(!templateDir.exists() || !templateDir.isDirectory()){
        	//create the dir
			templateDir.mkdir();
        }
		
		return path;
	}
	
	/**
	 * Order matters: the name is checked before any file work, the zip is unzipped, project.xml is
	 * parsed, the template is built, and only then is the zip moved under the new template key.
	 * Failures before the build surface as ValidationException messages.
	 */
	@Override
	public void parseXMLTemplate(Company company, User user, String zipFilename, FormSetting<?> fs) throws ServerException, ValidationException {
			ValidationException ve = new ValidationException();
			
			Document doc = null;
			
			// check that a template name is given
			BasicValidation.validateEmpty(fs, "TmplNameCreate", false, ve);

			// Throwing here leaves the uploaded zip untouched when no name was given.
			if (ve.hasMessage())
				throw ve;
				
			String tempXmlPath = makeTempXMLPath(company);		
			
			try {
				// Any failure of the unzip, checked or not, is reported as the single key
				// msg.invalid_template_file.
				CtuUtil.unzip(zipFilename, tempXmlPath);
			} catch(Throwable t) {
				ve.addMessage("msg.invalid_template_file");
				throw ve;
			}								
			
			String tmplName = fs.getValue("TmplNameCreate");

			try {
				// parseZippedProjTemplate reports failures as ServerException whose message is a
				// key such as msg.xml_template_validation_exception, which is copied into the
				// validation messages.
				doc = parseZippedProjTemplate(zipFilename, tempXmlPath, fs);
			} catch  (ServerException se) {
				ve.addMessage(se.getMessage());
			}
			
			if(ve.hasMessage()) {
				throw ve;
			}
			
			Element docRoot = doc.getDocumentElement();
			// The first proj_structure element, not the document root, is what
			// createProjectTemplateFromXML receives as its docRoot parameter.
			Element structure = (Element) docRoot.getElementsByTagName("proj_structure").item(0);
			
        	// The returned key is the new project's object key, used as the template key.
        	int templateKey = createProjectTemplateFromXML(company, user, tmplName, structure);
			
			// move zipXML to target location
			File _oldFile = new File(zipFilename);
			// The target name is derived from the company and the new template key.
			File _newFile = new File(makeXMLZipFilePath(company, templateKey));
			
			// Moves the uploaded zip so the stored copy is keyed by the new template.
			_oldFile.renameTo(_newFile);

	}
	
	/**
	 * unzip and extract the specific project template in xml format
	 * 
	 * @param fs <tt>FormSetting</tt> data
	 * @throws ServerException
	 */
	private Document parseZippedProjTemplate(String zipFilename, String tempXmlPath, FormSetting fs) throws ServerException {
		// Returned only after both parse passes succeed; every failure path throws instead.
		Document doc = null;
		
		// The template must contain a file named project.xml at the top level of the extracted
		// directory.
		String projXmlFilename = tempXmlPath + "/" + "project.xml";
		
		try {
			File xmlFile = new File(projXmlFilename);
			// Unzips again only if the earlier extraction left no project.xml in place.
			if(!xmlFile.exists()) {
				CtuUtil.unzip(zipFilename, tempXmlPath);
			}
		} catch(IOException ioe) {
			this.log.warn("parse zipped proj template: " + ioe);
        	throw new ServerException("msg.invalid_template_file");
		}
        try{
        	doc = getDocFromXML(projXmlFilename);
        }catch(SAXException saxe) {
        	// Parse and validation errors mark the projtemplate_path label on fs before raising
        	// the message key.
        	fs.markLabel("projtemplate_path");
        	this.log.warn("parse project template failed. ", saxe);
        	throw new ServerException("msg.xml_template_validation_exception");
        }catch(IOException ioe) {
        	fs.markLabel("projtemplate_path");
        	this.log.info("IOException occurs when parsing project template xml files", ioe);
        	throw new ServerException("msg.read_xml_template_failed");
        }
        
        // Delete this file
        try {
        	// Removes the extracted project.xml once parsed; any error while deleting is ignored
        	// and the parsed document is still returned.
        	File xmlFile = new File(projXmlFilename);
        	xmlFile.delete();
        } catch(Exception e){}
		
		return doc;
	}
	
    /**
     * Convert an xml file to xml document
     * 
     * @param xmlFile the <tt>File</tt> instance.
     * @return A <tt>Document</tt> instance.
     * @throws SAXException If there is an parser error.
     * @throws FileNotFoundException If the xmlFile does not exist.
     */
    @Override
    public Document getDocFromXML(File xmlFile)
	throws SAXException, IOException {
    	// Both passes decode with the same encoding taken from HttpLanguage, set on each
    	// InputSource so the bytes are read the same way twice.
    	String vendorParserClass = "org.apache.xerces.parsers.SAXParser";
    	
    	String encoding = HttpLanguage.getTAIWANUTF().getEncoding();

        // The stream is opened twice, once per pass, because the first pass consumes it.
        FileInputStream fis = null;
        Document doc = null;
        
        // Handle the first read used for validation.
        try {
        	// First pass: a Xerces SAX reader with validation on, used only to surface errors. An
        	// exception from it skips the DOM pass.
        	fis = new FileInputStream(xmlFile);
            XMLReader reader = XMLReaderFactory.createXMLReader(vendorParserClass);
            // Whether a validity error stops the parse depends on this handler, which receives the
            // class logger.
            reader.setErrorHandler(new projTemplateValidatorErrorHandler(log));
            // Validation here is against the document's DTD; entity resolution is turned off on
            // the next lines so external entities are not pulled in.
            reader.setFeature("http://xml.org/sax/features/validation", true);
            // external general entities are not resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            InputSource inputSource = new InputSource(fis);
            inputSource.setEncoding(encoding);
            reader.parse(inputSource);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        
        // Handle the second read used to parsing and generate document.
        try {
        	// Second pass: builds the DOM tree from a fresh stream.
        	fis = new FileInputStream(xmlFile);
            DOMParser parser = new DOMParser();
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // With validation off in this pass, the external DTD is not loaded either, so the DOM
            // parse reads only the file itself.
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputSource inputSource = new InputSource(fis);
            inputSource.setEncoding(encoding);
            parser.parse(inputSource);
            doc = parser.getDocument();
        } finally {
            // fis is non-null here, because the constructor either opened the file or threw before
            // the parser ran.
            try {
                fis.close();
            } catch (Exception e) {
            }
        }

        return doc;
    }
    
    /**
     * Convert an xml file to xml document
     * 
     * @param xmlFilePath the xml document path and filename.
     * @return A <tt>Document</tt> instance.
     * @throws SAXException If there is an parser error.
     * @throws FileNotFoundException If the xmlFile does not exist.
     */
    @Override
    public Document getDocFromXML(String xmlFilePath)
	throws SAXException, IOException {
    	// Compose the xml file.
        File xmlFile = new File(xmlFilePath);

        // Convert the xml file to xml document.
        return getDocFromXML(xmlFile);
    }
	
    /**
     * Rebuilds a project from the proj_structure element and returns its new key. The project is
     * created first, then share accounts and groups, then topics, then tasks, because task parents
     * are remapped through the topic map and then through tasks added earlier. Actual hours come
     * next, as they need the task key map, followed by the dial tracking setting and the term
     * fields. A ServerException on a single share, topic or task is logged or ignored so the
     * import goes on; failures in the dial tracking and term steps abort with
     * msg.create_template_failed.
     */
    @Transactional
	protected int createProjectTemplateFromXML(Company company, User user, String tmplName, Element docRoot)
			throws InvalidLicenseServerException, ServerException 
	{	
		ProjectTemplate projTmpl = new ProjectTemplate();
		Project p = new Project();
		Map<String, String> sdaTypeMap = new TreeMap<String, String>();
	    
	    //Get project info
	    Element projectInfo = (Element) docRoot.getElementsByTagName("project").item(0);
	    
	   	// Example: proj_key 42 gives the object code "TEMPLATE_42".
	   	p.setObj_code("TEMPLATE_" + getElementValue(projectInfo, "proj_key"));
	    	
	    p.setSubmit_date(getElementValue(projectInfo, "submit_date"));
	    p.setProj_desc(getElementValue(projectInfo, "proj_desc"));
	    p.setProj_duration_timeunit(getElementValue(projectInfo, "project_duration_timeunit"));
	    
	    // In project UDA
	    FormSetting projFs = new FormSetting<>();
	    
	    //Get uda info
	    Element udaBriefs = (Element) projectInfo.getElementsByTagName("udaBriefs").item(0);
	    // Project UDA values are flattened the same way as topic and task UDA values, including
	    // the type 9 split at the first semicolon.
	    NodeList udaBriefList = udaBriefs.getElementsByTagName("udaBrief");
	    
	    for (int i = 0; i < udaBriefList.getLength(); i++) {
	    	Element udaBrief = (Element)udaBriefList.item(i);
	    	
	    	String udaType = getElementValue(udaBrief, "uda_type")!=null ? getElementValue(udaBrief, "uda_type").trim() : "";
	    	
	    	if(udaType.equals("9")) {
				String udaRefNo = getElementValue(udaBrief, "uda_ref_no");
				String udaValue = getElementValue(udaBrief, "uda_value");
				
				String value_0 = "";
				String value_1 = "";
				
				if(udaValue!=null && udaValue.length()>0) {
					int semicolonIndex = udaValue.indexOf(";");
					if(semicolonIndex != -1) {
						value_0 = udaValue.substring(0, semicolonIndex);
						value_1 = udaValue.substring(semicolonIndex+1);
					}
				}
				
				projFs.put("uda" + udaRefNo + "_0", value_0);
				projFs.put("uda" + udaRefNo + "_1", value_1);
			} else {
				projFs.put("uda" + getElementValue(udaBrief, "uda_ref_no"), getElementValue(udaBrief, "uda_value"));
			}
		}
	    
	    //Get proj-level sda info
        Element sdaBriefs = (Element) projectInfo.getElementsByTagName("sdaBriefs").item(0);
        // Project-level SDA values are stored verbatim under "sda" plus the ref no, with no type 9
        // split.
        NodeList sdaBriefList = sdaBriefs.getElementsByTagName("sdaBrief");
        
        for (int i = 0; i < sdaBriefList.getLength(); i++) {
        	Element sdaBrief = (Element)sdaBriefList.item(i);
        	projFs.put("sda" + getElementValue(sdaBrief, "sda_ref_no"), getElementValue(sdaBrief, "sda_value"));
        }
		
	    // The returned key owns everything added below, and it is also this method's result.
	    int projObjKey = projectManager.addProject(company, user, p, ProjectStatus.PROJ_ACTIVE, new IterationInfo(), new ShareProjInfo(), new ProjTemplateInfo(), projFs);
	    //end process project
	    
	    //Process color tags
	    Element colorTags = (Element) docRoot.getElementsByTagName("colorTags").item(0);
	    processColorTags(colorTags, projObjKey);
	    
	    //pending users
	    Element pendingShareAccList = (Element) docRoot.getElementsByTagName("pendingShareAccList").item(0);
	    
	    int shareAtObjKey;
	    
	    for (int i = 0; i < pendingShareAccList.getElementsByTagName("pendingShareAcc").getLength(); i++) {
        	
        	Element pendingShareAcc = (Element) pendingShareAccList.getElementsByTagName("pendingShareAcc").item(i);
        	
        	//get share_at_obj_key
        	User pending_user = new User();
        	// A transient user built only for the license check; it is marked new and tied to the
        	// importing company.
        	pending_user.setRow_status(DomainBase.STATUS_NEW);
        	pending_user.setUser_id(getElementValue(pendingShareAcc, "user_id"));
        	pending_user.setCompany_obj_key(company.getCompany_obj_key());
        	int roleObjKey;
			try {
				// The role is looked up from search_string; a DaoException falls back to the
				// associate role.
				roleObjKey = roleManager.getRole(company, user, getElementValue(pendingShareAcc, "search_string")).getRole_obj_key();
			} catch (DaoException e1) {
				roleObjKey = Role.ROLE_ASSOCIATE;
			}
			CompanyLicenseInfo cli = userManager.checkLicense(company, pending_user, roleObjKey);
        	
    		// Only a full license lets the share be tied to the user's own shared-at key;
    		// otherwise the project is shared at company level.
    		if(cli.getLicense_status()==CompanyLicenseInfo.LICENSE_STATUS_FULL) {
    			shareAtObjKey = userManager.getSharedAtObjKey(company, getElementValue(pendingShareAcc, "user_id"));
    		} else {
    			shareAtObjKey = Project.PROJ_SHARED_AT_COMPANY;
    		}
        	
        	FormSetting fs = new FormSetting<>();
        	fs.put("user_id", getElementValue(pendingShareAcc, "user_id"));
			fs.put("search_string", getElementValue(pendingShareAcc, "search_string"));
        	
        	
        	// A failure on one pending account is ignored and the loop goes on to the next.
        	try {
        		projectManager.addProjectShareAccount(company, user, projObjKey, shareAtObjKey, fs);
        	}catch(ServerException se) {
        	}
           	
        }
	    
	    //pending groups
	    Element pendingShareGroupList = (Element) docRoot.getElementsByTagName("pendingShareGroupList").item(0);
	    
	    for (int i = 0; i < pendingShareGroupList.getElementsByTagName("pendingShareGroup").getLength(); i++) {
        	
        	Element pendingShareGroup = (Element) pendingShareGroupList.getElementsByTagName("pendingShareGroup").item(i);
        	
        	FormSetting fs = new FormSetting<>();
        	fs.put("group_id", getElementValue(pendingShareGroup, "group_id"));
			fs.put("search_string", getElementValue(pendingShareGroup, "search_string"));
        	
        	try {
        		// Groups are always shared at group level; a failure is printed and skipped.
        		projectManager.addProjectShareGroup(company, user, projObjKey, Project.PROJ_SHARED_AT_GROUP, fs);
        	}catch(ServerException se) {
        		se.printStackTrace();
        	}
        }

	    //Process topicList
	    Element topicList = (Element) docRoot.getElementsByTagName("topicList").item(0);
	    
	    //not only the parent obj key needs to be replaced, the topic obj key is stored as parent obj key in task table also needs to be replaced.
	    Map<String, String> topicObjKeys = new TreeMap<String, String>();
	    
	    // Topics are added in document order, and each new key is recorded right away so later
	    // child topics can resolve their parent through topicObjKeys.
	    for (int i = 0; i < topicList.getElementsByTagName("topic").getLength(); i++) {
        	Element topic = (Element) topicList.getElementsByTagName("topic").item(i);
        	FormSetting fs = topicElementToFormSetting(topic, topicObjKeys);
	    	
        	try {
        		String old_topic_obj_key = getElementValue(topic, "topic_obj_key");
        		
        		String new_topic_obj_key = projectManager.addTopic(company, user, projObjKey, fs);
        		
        		// A topic without an old key is added but not recorded, so no other item can point
        		// to it as parent.
        		if(!old_topic_obj_key.equals("")) 
        			topicObjKeys.put(old_topic_obj_key, new_topic_obj_key);
        	}catch(ServerException se) {
        		se.printStackTrace();
        	}
        }
	    
	    //Process task list
	    Element taskList = (Element) docRoot.getElementsByTagName("taskList").item(0);
	    
	    //not only the parent obj key needs to be replaced, the topic obj key is stored as parent obj key in task table also needs to be replaced.
	    Map<String, String> taskObjKeys = new TreeMap<String, String>();
	    
	    for (int i = 0; i < taskList.getElementsByTagName("task").getLength(); i++) {
        	Element task = (Element) taskList.getElementsByTagName("task").item(i);
        	FormSetting fs = taskElementToFormSetting(task, sdaTypeMap);
	    	
        	try {
        		String old_task_obj_key = getElementValue(task, "task_obj_key");
        		
            	String old_parent_obj_key = getElementValue(task, "parent_obj_key");
            	// Resolves the parent through topics first, then tasks added so far; an unknown
            	// parent gives "0", meaning no parent.
            	String new_parent_obj_key = "" + computeParentObjKey(topicObjKeys, taskObjKeys, old_parent_obj_key);
            	
            	fs.put("parent_obj_key", new_parent_obj_key);
        	
        		// Tasks are recorded in taskObjKeys in document order, so a task can only be
        		// parented by a task that comes before it.
        		String new_task_obj_key = projectManager.addTask(company, user, projObjKey, fs);
        		
        		if(!old_task_obj_key.equals("")) 
        			taskObjKeys.put(old_task_obj_key, new_task_obj_key);
        		
        		//process resources
        		List<ResourceAssignedTask> ResourceAssignedTaskArray = new ArrayList<ResourceAssignedTask>();
        		
        		Element resourceList = (Element) task.getElementsByTagName("resourceList").item(0);
        		
        		//resources without an assigned user are skipped.
        		
        		for (int j = 0; j < resourceList.getElementsByTagName("resource").getLength(); j++) {
                	Element resource = (Element) resourceList.getElementsByTagName("resource").item(j);
        	
                	ResourceAssignedTask newResource = new ResourceAssignedTask();
                	newResource.setRow_status(DomainBase.STATUS_NEW);
                	// New resource rows point at the new task key; assigned_accept_quantity starts
                	// at 0 and needToAdd asks for an insert.
                	newResource.setTask_key(Integer.parseInt(new_task_obj_key));
                	newResource.setAssigned_user_key(getElementAsInt(resource, "assigned_user_key"));
                	newResource.setResource_key(getElementAsInt(resource, "resource_key"));
                	newResource.setAssigned_quantity(getElementAsInt(resource, "assigned_quantity"));
                	newResource.setAssigned_accept_quantity(0);
                	newResource.setNeedToAdd(true);
                	
                	if(newResource.getAssigned_user_key()!=0)
                		ResourceAssignedTaskArray.add(newResource);
        		}
            	
            	// Called once per task, even when no resource passed the assigned user check.
            	taskProjectIF.addResourceAssignedTask(company, user, ResourceAssignedTaskArray, projObjKey);
			
        	}catch(ServerException se) {
        		// A failed task is logged and skipped, so the tasks after it and their resources
        		// still import.
        		log.warn("adding task from template failed", se);
			} catch (MandatoryFieldsException e) {
			}
        }
	    
	    //Process task resource list
	    Element taskResourceList = (Element) docRoot.getElementsByTagName("taskResourceList").item(0);
	    
	    // Second pass over tasks: for each task, the resource rows saved above are reloaded and
	    // given actual hours from the matching actualHour entry. The match is on resource_key and
	    // the first match wins; with no match the hours are 0. Example: entries (resource 5, hours
	    // 8) and (5, 3) give resource 5 eight hours. Hours go through getElementAsInt, so "7.5"
	    // becomes 0.
	    for (int i = 0; i < taskResourceList.getElementsByTagName("taskResources").getLength(); i++) {
        	
	      	Element taskResources = (Element) taskResourceList.getElementsByTagName("taskResources").item(i);
	      	
	      	// The old key is parsed and turned back into a string for the map lookup, so "007"
	      	// looks up "7" and a non-numeric key looks up "0".
	      	int old_task_key = getElementAsInt(taskResources, "task_key");
	      	// A task_key in taskResourceList that was not imported above has no mapping and is
	      	// skipped.
	      	String new_task_key_string = taskObjKeys.get("" + old_task_key);
	      	if(new_task_key_string == null) continue;
	      	int new_task_key = Integer.parseInt(new_task_key_string);
	      	
	      	try {
	      		
	      		List<ResourceAssignedTask> resourceTaskList = taskProjectIF.getResourceAssignedTasks(company, new_task_key);	            
	      		
	      		for(int m=0; m<resourceTaskList.size(); m++) {
	      			
	      			ResourceAssignedTask taskRes = resourceTaskList.get(m);
	      			
		      		//get actual hour for current resource_key from xml
		      		double actual_hour = 0;
		      		
		      		Element actualHourList = (Element) taskResources.getElementsByTagName("actualHourList").item(0);
		      		
		      		for (int j = 0; j < actualHourList.getElementsByTagName("actualHour").getLength(); j++) {
		      			Element actualHour = (Element) actualHourList.getElementsByTagName("actualHour").item(j);
		      			
		      			if(getElementAsInt(actualHour, "resource_key") == taskRes.getResource_key()) {
		      				actual_hour = getElementAsInt(actualHour, "hours");
		      				break;
		      			}
		      		}
		      		
		      		//set for the right actual_hour for current taskRes
		      		taskRes.setActual_hour(actual_hour);
		      		// Marking the row as modified lets the update call treat it as a change rather
		      		// than a new row.
		      		taskRes.setRow_status(DomainBase.STATUS_MOD);
		      		resourceTaskList.set(m, taskRes);
		      		
	      		}
            	// Failures for one task's hours are ignored and the next task is processed.
            	taskProjectIF.updateResourceAssignedTaskForEstimation(company, user, new_task_key, resourceTaskList);
	      		
        	}catch(ServerException se) {
			} catch (MandatoryFieldsException e) {
			}
        }
	    
	    //start to process additional tab options

	    processAdditionalOptionsForTemplate(company, user, null, projTmpl, template, docRoot);
		
		//set up the dial tracking setting of the template
		ProjectDialTrackingSetting templateSetting = new ProjectDialTrackingSetting();
    	
    	// The tracking setting is keyed on the new project key and starts with no item display
    	// type.
    	templateSetting.setTemplate_obj_key(projObjKey);
    	templateSetting.setRow_status(DomainBase.STATUS_NEW);
    	
    	templateSetting.setItem_disp_type(ProjConst.PROJ_TRACKING_TYPE_NONE);
    	
    	//compute the value for tracking_type and sub_tracking_type from item_disp_type.
    	projectManagerForDialProject.makeTypeFromItemType(templateSetting);		
		
		//saving to DB for PD template
	    try {
	    	// A DaoException while saving the tracking setting aborts the whole import.
	    	projectManagerForDialProject.saveProjectDialTrackingSetting(company, user, projObjKey, templateSetting);
	    } catch(DaoException de) {
	    	throw new ServerException("msg.create_template_failed");//fail to save PD template into DB
	    }
	    
	    //read the project level customized terms used as keys.
	    String taskUnitTerm = "";
	    // Both terms stay "" when the project has no customized term for that key; if a key
	    // appears twice, the last one wins.
	    String subUnitTerm = "";
	    
	    try {
	    	//get the unit name for task and sub-task 
	    	List<CustomizedTerm> termList = projectManagerForDialProject.getCustomizedTermList(company, user, projObjKey);
	    	for(int i=0; i<termList.size(); i++) {
	    		CustomizedTerm term = termList.get(i);
	    		
	    		if(term.getTerm_key().equals(ProjConst.PROJ_TASK_TERM_AS_KEY)) {
					taskUnitTerm = term.getTerm();

				} else if(term.getTerm_key().equals(ProjConst.PROJ_SUB_TASK_TERM_AS_KEY)){
					subUnitTerm = term.getTerm();
				}
	    	}
	    } catch(ServerException e) {
	    	// Any failure reading the terms aborts the import with the generic create-failed key.
	    	throw new ServerException("msg.create_template_failed");
	    }
	    
	    //process each task for PD setting
	    try {
	    	// Tasks are read back from the database in key order, after all inserts above.
	    	List<ProjectTask> taskList2 = projectManagerForDialProject.getTheProjectTasksByProjObjKeyWithKeyOrder(company, projObjKey);
	    	
	    	for(int i=0; i<taskList2.size(); i++) {
	    		ProjectTask task = taskList2.get(i);
	    		
				// Pass j=0 fills full_term_parent from the task unit term and pass j=1 fills
				// full_term_child from the sub-task unit term. Both passes use uda1 in the form
				// "X-N", joining the term N times with ":". Example: taskUnitTerm "Phase",
				// subUnitTerm "Step" and uda1 "A-3" give "Phase:Phase:Phase" and "Step:Step:Step".
				boolean parseSuccess_1 = true;
				String[] uda_text_1 = null;
				
				for (int j = 0; j < 2; j++) {
					if (task != null) {
						if (task.getUda1() != null && !task.getUda1().equals("") && parseSuccess_1 == true) {
							uda_text_1 = task.getUda1().split("-");
							// A uda1 that does not split into exactly two parts, such as "A-1-2",
							// ends both passes without setting either term, and the stored task is
							// saved as loaded.
							if (uda_text_1.length != 2) {
								parseSuccess_1 = false;
								break;
							}
							// A count of 0 leaves the term unset in that pass, since the inner
							// loop never runs.
							int count_1 = Integer.parseInt(uda_text_1[1]);
							if (j == 0) {
								String stringToParse_1 = taskUnitTerm;
								for (int k = 0; k < count_1; k++) {
									if(k==0)
										task.setFull_term_parent(stringToParse_1);
									else
										task.setFull_term_parent(task.getFull_term_parent() + ":" + stringToParse_1);
									
								}
							} else {
								String stringToParse_2 = subUnitTerm;
								for (int k2 = 0; k2 < count_1; k2++){
									if(k2==0)
										task.setFull_term_child(stringToParse_2);
									else
										task.setFull_term_child(task.getFull_term_child() + ":" + stringToParse_2);
									
								}
							}
						} else if (j == 0) {
							//if uda_text_1 is missing, use default
							task.setFull_term_parent(taskUnitTerm);

						} else if (j == 1){
							//if uda_text_1 is missing, use default
							task.setFull_term_child(subUnitTerm);
						}
					}
					
					//full_term_parent, full_term_child, full_term_parent_plural, full_term_child_plural
					//generate related fields from customized term for template
					if(task.getFull_term_parent()!=null) {
						// Short term and plural are derived from whatever full term is set at this
						// point, once after each pass.
						String cn_short_term_family = projectManagerForDialProject.getShortTermFamily(task.getFull_term_parent());
						task.setShort_term_parent(cn_short_term_family);
						
						task.setFull_term_parent_plural(ctuBase.getPluralString(task.getFull_term_parent()));
					}
					
					if(task.getFull_term_child()!=null) {
						String cn_short_term_family = projectManagerForDialProject.getShortTermFamily(task.getFull_term_child());
						task.setShort_term_child(cn_short_term_family);
						
						task.setFull_term_child_plural(ctuBase.getPluralString(task.getFull_term_child()));
					}
					
				}
				
				//update uda1 and uda2 of each task
				try {
					// Saves the task with the computed term fields; a DaoException aborts the
					// import.
					projectManagerForDialProject.updateTaskUda1AndUda2(company, user, projObjKey, task);
				} catch(DaoException de) {
					throw new ServerException("msg.create_template_failed");//fail to create template
				}
	    	}
	    } catch(ServerException e) {
	    	// Any ServerException in this block, including one from reading the task list, is
	    	// re-raised as msg.create_template_failed.
	    	throw new ServerException("msg.create_template_failed");
	    }
		    
		
	    // parseXMLTemplate uses this project key as the template key when naming the stored zip.
	    return projObjKey;
	}
	
	/**
	 * Determines the task-level UDA set data of an XML project template.
	 * 
	 * <ul>
	 * <li>reads key index, sorting index, sorting order and unique constraint
	 * of every task-level UDA set from the template</li>
	 * <li>collects the enabled SDA sets that are not user defined PDA, together
	 * with their SDA set bases</li>
	 * <li>for user defined PDA of a task-level UDA set, removes PDA fields from
	 * its key index, sorting index and order, and unique constraint</li>
	 * <li>project-level PDA are skipped</li>
	 * </ul>
	 * 
	 * @param user
	 *        The user calling this import
	 * @param _docRoot
	 *        The root element of the XML template
	 * @param ret_enabledSdaSets
	 *        StringBuilder used to return the 'enabled_sda_sets' value of the XML template
	 * @param ret_udaSetM2TaskLevelUdaSetDat
	 *        Map used to return the determined configuration settings for all task-level UDA sets 
	 * @throws ServerException if an error occurs
	 */
	protected void createProjectTemplateFromXML_determineTaskLevelUdaSetData(
			User user, Element _docRoot,
			StringBuilder ret_enabledSdaSets,
			Map<Integer, TaskLevelUdaSetData> ret_udaSetM2TaskLevelUdaSetDat
			) throws ServerException
	{
		// Clearing first means that entries already in the caller's map do not survive; afterwards
		// only the six task-level sets are present.
		ret_udaSetM2TaskLevelUdaSetDat.clear();
		
		//> initialize default data and read config settings from template first
		for (int i=0; i<this.taskLevelUdaSets.length; i++) {
			TaskLevelUdaSetData data = new TaskLevelUdaSetData();
			
			// The fallback values passed to getInt are the same ones the TaskLevelUdaSetData
			// constructor uses.
			data.keyIndex        = getInt(this.getElementValue(_docRoot, this.taskKeyIndexXmlTags[i]), -1);
			data.sortingIndex    = getInt(this.getElementValue(_docRoot, this.taskSortingIndexXmlTags[i]), -999);
			data.sortingOrder    = getInt(this.getElementValue(_docRoot, this.taskSortingOrderXmlTags[i]), 1);
			// Taken as read from the template, replacing the constructor's "".
			data.uniqueConstraint = this.getElementValue(_docRoot, this.taskUniqueConstXmlTags[i]);
			
			ret_udaSetM2TaskLevelUdaSetDat.put(this.taskLevelUdaSets[i], data);
		}
		
		//> process enabled SDA sets
		ret_enabledSdaSets.setLength(0);
		
		// enabled_sda_sets is a comma list of "udaSet:sdaSet" pairs. Example: "0:3,2:10001,-1:5".
		// "0:3" is kept and loads set 3's bases into UDA set 0's list. "2:10001" strips PDA fields
		// from UDA set 2. "-1:5" is dropped. The returned list is "0:3".
		List<String> orgEnabledSdaSets = CtuUtil.makeTokens(
				this.getElementValue(_docRoot, "enabled_sda_sets"), ",");
		
		for (String enabledSdaSet : orgEnabledSdaSets) {
			String[] udaSet_sdaSet = enabledSdaSet.split(":");
			// A token without a colon, or with a non-numeric part, throws an unchecked exception
			// here and stops the method.
			int udaSet = Integer.parseInt(udaSet_sdaSet[0]);
			int sdaSet = Integer.parseInt(udaSet_sdaSet[1]);
			
			boolean isProjLevelPda = udaSet == -1;  // udaSet -1 denotes a project-level PDA
			// Project-level entries also count as custom, so they never reach the append below and
			// are skipped by the else-if.
			boolean isCustomDefinedPda = sdaSet >= 10000 || isProjLevelPda;
			
			// null when the UDA set is not one of the six task-level sets, e.g. set 1 or 5.
			TaskLevelUdaSetData data = ret_udaSetM2TaskLevelUdaSetDat.get(udaSet);
			
			if (!isCustomDefinedPda) {
				//== simply add SDA sets not part of a user defined PDA to the enabled SDA sets
				ret_enabledSdaSets.append(
						(ret_enabledSdaSets.length() == 0) ? "" : ",").
					append(udaSet).append(":").append(sdaSet);
				
				//- if an exception occurs (e. g. because of an invalid UDA or
				//  SDA set) we give up and pass that exception instead of ignoring
				//  it here and failing later when passing these UDA and SDA settings
				(data != null ? data.sdaSetBaseList : new ArrayList<SdaSetBase>()).addAll(this.udaIF.getSdaSetBases(
						0, sdaSet, user));
		} else if (!isProjLevelPda && data != null) {
				//=== one of the user defined PDA of the task UDA sets
				
				if (this.createProjectTemplateFromXML_isPdaField(data.keyIndex)) {
					// A key field that is a PDA field falls back to no key field.
					data.keyIndex = -1;
				}
				
				if (this.createProjectTemplateFromXML_isPdaField(data.sortingIndex)) {
					// Sorting index and order are reset together, so a cleared sort field never
					// keeps a custom order.
					data.sortingIndex = -999;
					data.sortingOrder = 1;
				}
				
				// Rebuilds the unique constraint from the non-PDA tokens only, e.g. "3,10002,5"
				// becomes "3,5", and a list of PDA fields only becomes "".
				List<String> uniqueConstTokens = CtuUtil.makeTokens(data.uniqueConstraint, ",");
				data.uniqueConstraint = "";
				
				for (String token : uniqueConstTokens) {
					// Each token is parsed as an integer, so a non-numeric token throws.
					if (!this.createProjectTemplateFromXML_isPdaField(token)) {
						data.uniqueConstraint += (
								(data.uniqueConstraint.equals("") ? "" : ",") + token);
					}
				}
			}
		} //for (String enabledSdaSet : orgEnabledSdaSets)
	}
	
	/**
	 * @param _fieldKey
	 *        The field index to check
	 * @return
	 *        whether the passed field index is the index of a user defined PDA
	 */
	protected boolean createProjectTemplateFromXML_isPdaField(String _fieldKey) {
		// Delegates to the int overload after Integer.parseInt, which throws on blank or
		// non-numeric input.
		return this.createProjectTemplateFromXML_isPdaField(
				Integer.parseInt(_fieldKey));
	}
	
	/**
	 * @param _fieldKey
	 *        The field index to check
	 * @return
	 *        whether the passed field index is the index of a user defined PDA
	 */
	protected boolean createProjectTemplateFromXML_isPdaField(int _fieldKey) {
		// The threshold is inclusive, so 9999 gives false and 10000 gives true; the same 10000
		// cut-off marks SDA sets as user defined in determineTaskLevelUdaSetData.
		return _fieldKey >= 10000;
	}
    
}
