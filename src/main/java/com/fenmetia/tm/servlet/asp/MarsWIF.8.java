package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MarsUdaTag;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TagRecord;
import com.fenmetia.tm.data.TagRecordForDoc;
import com.fenmetia.tm.data.TagTableRecord;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller for issue-type state, UDA and tag edits, and for importing quality issues from
 * uploaded Word files. Each handler replies through TMWMUtil.setResponseDataToJSONType, with
 * errors carried as ValidationException messages.
 */
@Controller
public class MarsWIF{

	private final Logger _cat=LoggerFactory.getLogger(getClass());

	@Autowired
	private VirtualSession session;
	@Autowired
	private UdaIF _udaIF=null;

	@Autowired
	private MarsIF _marsIF=null;

	@Autowired
	private CompanyIF companyIF;
	
	@Autowired
	private MarsUdaDefDaoIF MarsUdaDefDao;

	private void addIssueTypeState(WebContext cont) throws SkipTemplateException,ServerException{
		User user=TMWMUtil.getUser(cont);
		Company company=TMWMUtil.getCompany(cont);
		ValidationException ve=new ValidationException();
		CtuResourceBundle rb=user.getResourceBundle();
		FormSetting fs=new FormSetting<>(cont.getRequest());
		JSONObject reMap=new JSONObject();
		// A key of 0 or less, including an absent field, skips the save and reports the add-state
		// failure message.
		int issueTypeKey=fs.getInt("issueTypeKey",0);
		if(issueTypeKey>0){
			try{
				BasicValidation.validateStringLength(fs,"name",
					rb.getString("wm.label.mars_issue_type_state_name"),
					false,255,ve,rb);
				if(!ve.hasMessage()){
					String name=fs.getValue("name");
					String description=fs.getValue("description");
					// stateType: 1 = terminate, 2 = finish
					int stateAttribute=fs.getInt("stateType",0);
					// Any stateType other than 1 or 2 stores the state as neither finish nor
					// terminate.
					String isFinish=CtuUtil.toYesNo(stateAttribute==2);
					String isTerminate=CtuUtil.toYesNo(stateAttribute==1);
					int stateKey=_marsIF.createIssueStateDef(company.getCompanyKey(),issueTypeKey,
							name,description,isFinish,isTerminate);
					reMap.put("stateKey",String.valueOf(stateKey));
				}
			}catch(JSONException e){
				_cat.warn("addIssueTypeState failed!",e);
			}
		}
		else ve.addMessage("msg.validation.mars_add_issue_state_failed");
		TMWMUtil.setResponseDataToJSONType(cont,ve,false,reMap);
	}


	private void deleteIssueUDA(WebContext cont) throws SkipTemplateException,ServerException{
		Company company=TMWMUtil.getCompany(cont);
		ValidationException ve=new ValidationException();
		FormSetting fs=new FormSetting<>(cont.getRequest());
		int issueTypeKey=fs.getInt("issueTypeKey",0);
		// -1 marks an absent refNo. Ref number 0 is accepted.
		int udaRefNo=fs.getInt("udaRefNo",-1);
		User user=TMWMUtil.getUser(cont);
		CtuResourceBundle rb=user.getResourceBundle();
		
		if(udaRefNo>-1){
			// a UDA referenced by a calculation UDA cannot be deleted
			List<MarsUdaDef>udaList=_marsIF.getMarsModule(company).getMarsUda().getAllUdaOrder(issueTypeKey).stream().filter(MarsUdaDef::isCalculationUDA).collect(Collectors.toList());
			List<String>usedByNames=new ArrayList<>();
			for(MarsUdaDef uda:udaList){
				// A calculation UDA blocks the delete if the ref number matches either of its two
				// operands.
				if((uda.getCalculationRefNo1()==udaRefNo)||(uda.getCalculationRefNo2()==udaRefNo))
					usedByNames.add(uda.getName());
			}
			if(!usedByNames.isEmpty()){
				String joinedNames=String.join(rb.getString("wm.label.comma"),usedByNames);
				ve.addMessageWithArgs("msg.validation.delete_uda_used_by_calculation",joinedNames);
			}
			if(!ve.hasMessage()){
				try{
					_udaIF.deleteIssueUdaDef(company,udaRefNo,issueTypeKey);
				}catch(ServerException e){
					ve.addMessage("msg.validation.mars_delete_issue_uda_failed");
				}
			}
		}
		else ve.addMessage("msg.validation.mars_delete_issue_uda_failed");
		TMWMUtil.setResponseDataToJSONType(cont,ve);
	}

	private void saveIssueUdaTag(WebContext cont) throws SkipTemplateException,ServerException{
		Company company=TMWMUtil.getCompany(cont);
		ValidationException ve=new ValidationException();
		FormSetting fs=new FormSetting<>(cont.getRequest());
		int issueTypeKey=fs.getInt("issueTypeKey",0);
		int refNo=fs.getInt("refNo",-1);
		String tagName=fs.getValue("tagName");
		JSONObject responseData=new JSONObject();
		try{
			if(refNo>-1){
				// ref numbers 6000-6027 are built-in attribute tags, the rest are UDA tags
				if(refNo<=6027&&refNo>=6000){
					_marsIF.updateMarsBiaTagName(company.getCompanyKey(),issueTypeKey,refNo,tagName);
					// The name sent back is read again after the update, so the client sees the
					// stored value.
					responseData.put("newTagName",_marsIF.getMarsBiaTag(company.getCompanyKey(),issueTypeKey,refNo).getBiaTagName());
				}else{
					_udaIF.updateMarsUdaTagName(issueTypeKey,refNo,tagName);
					responseData.put("newTagName",_udaIF.getMarsUdaTag(issueTypeKey,refNo).getUdaTagName());
				}
			}
			else ve.addMessage("msg.validation.mars_save_issue_tag_failed");
		}catch(JSONException e){
			_cat.warn("cancel issue uda tag failed! issue_type_key < 0 ",e);
		}
		TMWMUtil.setResponseDataToJSONType(cont,ve,false,responseData);
	}

	/**
	 * This only reads the stored tag name and sends it back as oldTagName. Nothing is changed.
	 */
	private void cancelIssueTag(WebContext cont) throws SkipTemplateException,ServerException{
		Company company=TMWMUtil.getCompany(cont);
		ValidationException ve=new ValidationException();
		FormSetting fs=new FormSetting<>(cont.getRequest());
		int issueTypeKey=fs.getInt("issueTypeKey",0);
		int refNo=fs.getInt("refNo",-1);
		JSONObject responseData=new JSONObject();
		try{
			if(refNo>-1){
				if(refNo<=6027&&refNo>=6000){
					responseData.put("oldTagName",_marsIF.getMarsBiaTag(company.getCompanyKey(),issueTypeKey,refNo).getBiaTagName());
				}else{
					responseData.put("oldTagName",_udaIF.getMarsUdaTag(issueTypeKey,refNo).getUdaTagName());
				}
			}
			else ve.addMessage("msg.validation.mars_cancel_issue_tag_failed");
		}catch(JSONException e){
			_cat.warn("cancel issue uda tag failed! issue_type_key < 0 ",e);
		}
		TMWMUtil.setResponseDataToJSONType(cont,ve,false,responseData);
	}
	
	
	private void importQualityIssue(WebContext cont) throws SkipTemplateException,ServerException{
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		CtuResourceBundle rb=user.getResourceBundle();
		TMWMUtil.getDomain(cont).getDomainID();
		ProjectPath pp=ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj=pp.getProject();
		
	    FormSetting fs=TMWMUtil.newFormSetting(cont);
	    String targetDir=_marsIF.getCompanyIssueTypeTagFileDir(company);
	    int issueTypeKey=fs.getInt("issueTypeKey",0);
	    int rootObjKey=fs.getInt("projObjKey",0);
	    int parentObjKey=fs.getInt("taskObjKey",0);
	   
    	// With neither a project key nor a task key, the issue hangs directly under the current
    	// project.
    	if(rootObjKey==0 && parentObjKey==0 ){
    		rootObjKey=proj.getProjObjKey();
    		parentObjKey=proj.getProjObjKey();
    	}
	    
		ValidationException ve = new ValidationException();
		List<UploadedFile> uFileList=null;
		try{
			try{
				uFileList=fs.getUploadedFiles(companyIF.getCompanyAttachmentDir(company),"attachment_obj_key");
			}catch(FileSizeLimitException e){
				throw e.toValidationException();
			}
		}catch(ValidationException v){
			if(uFileList!=null){
				for(UploadedFile uFile:uFileList){
					String dir=companyIF.getCompanyAttachmentDir(company)+uFile.getFileKey();
					try{
						Files.deleteIfExists(Paths.get(dir));
					}catch(InvalidPathException ipe){
						ipe.printStackTrace();
					}catch(IOException ioe){
						ioe.printStackTrace();
					}
				}
			}
			TMWMUtil.setResponseDataToJSONType(cont,v);
			return;
		}
		// Files that end in neither .doc nor .docx keep a null parameter map.
		for(UploadedFile uFile:uFileList){
			String fileName=uFile.getOriginalFileName();
			Map<String,String>parameterMap=null;
			if(fileName.endsWith(".doc"))parameterMap=getParameterForDoc(company,user,uFile,issueTypeKey,targetDir,ve);
			if(fileName.endsWith(".docx"))parameterMap=getParameterForDocx(company,user,uFile,issueTypeKey,targetDir,ve);
			// ve is shared by every file. The first file that fails ends the request, but issues
			// already created for earlier files remain.
			if(ve.hasMessage()){
				// Only the failing upload is deleted here. Earlier files stay, since their issues
				// were created.
				String dir=companyIF.getCompanyAttachmentDir(company)+uFile.getFileKey();
				try{
					Files.deleteIfExists(Paths.get(dir));
				}catch(InvalidPathException ipe){
					ipe.printStackTrace();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
				TMWMUtil.setResponseDataToJSONType(cont,ve);
				return;
			}
			_marsIF.createQualityIssue(company,user,parameterMap,rootObjKey,parentObjKey,issueTypeKey,uFile);
		}
		JSONObject responseData=new JSONObject();
		try{
			responseData.put("successMsg",rb.getString("msg.done.success_create_tag_file"));
		}catch(JSONException e){
			e.printStackTrace();
		}
		TMWMUtil.setResponseDataToJSONType(cont,ve);
	}
	
	

	private Map<String,String>getParameterForDoc(Company company,User user,UploadedFile uFile,
		int issueTypeKey,String targetDir,ValidationException ve){
		CtuResourceBundle rb=user.getResourceBundle();
		// The uploaded file is read from the company attachment directory under its file key.
		String dir=companyIF.getCompanyAttachmentDir(company)+File.separator+uFile.getFileKey();
		HWPFDocument doc=null;
		String refFileKey=null;
		try(InputStream is=new FileInputStream(dir)){
			doc=new HWPFDocument(is);
			// the uploaded document names its reference tag file as "$$<fileKey>"
			Pattern refPattern=Pattern.compile("\\${2}\\w*");
			Range r=doc.getRange();
			String text=r.text();
			if(text!=null){
				Matcher matcher=refPattern.matcher(text);
				// When the document has several $$ markers, the last one wins.
				while(matcher.find()){
			    	refFileKey=matcher.group().trim();
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		if(refFileKey==null){
			ve.addMessage(rb.getString("msg.validation.mars_check_ref_file_not_exist"));
			return null;
		}
		// Drops the leading "$$", so "$$abc" becomes the key "abc", which is looked up in
		// targetDir.
		refFileKey=refFileKey.substring(2,refFileKey.length());
		String refDir=targetDir+File.separator+refFileKey;
		List<TagRecordForDoc>paraTagList=new ArrayList<TagRecordForDoc>();
		try(InputStream refIs=new FileInputStream(refDir)){
			Pattern pattern=Pattern.compile("\\$\\w*");
			HWPFDocument refDoc=new HWPFDocument(refIs);
			Range r=refDoc.getRange();
			for(int i=0;i<r.numSections();i++){
				Section s=r.getSection(i);
				for(int j=0;j<s.numParagraphs();j++){
					Paragraph p=s.getParagraph(j);
					String text=p.text();
					Matcher matcher=pattern.matcher(text);
					while(matcher.find()){
				    	String tagName=matcher.group().trim();
						// $projname and $usercompany are never taken from the uploaded file.
						if(!tagName.equals("$projname") && !tagName.equals("$usercompany")){
					    	// The start position is the first occurrence of the tag text in the
					    	// paragraph, not the matcher position.
					    	int tagStartIndex=text.indexOf(tagName);
							// Worked example: in "Owner: $owner (dept)", the tag starts at 7 and
							// nextStr is " (dept)". In the uploaded "Owner: Team A (dept)", that
							// text is found at 13, so the value is "Team A".
							String nextStr=text.substring(tagStartIndex+tagName.length(),text.length());
							paraTagList.add(new TagRecordForDoc(i,j,tagStartIndex,tagName,nextStr));
						}
					}
				}
			}
		}catch(FileNotFoundException e){
			// A missing reference file is a validation error. Other read errors are only logged,
			// and whatever tags were collected are still used.
			ve.addMessage(rb.getString("msg.validation.mars_check_ref_file_not_exist"));
			return null;
		}catch(IOException e){
			e.printStackTrace();
		}
		// the value of each tag is the text at the tag's position up to the text that followed it in the reference file
		Map<String,String>parameterMap=new HashMap<String,String>();
		// doc is non-null here, because refFileKey is only set after the upload was parsed.
		Range r=doc.getRange();
		for(TagRecordForDoc tr : paraTagList){
			// Values are read back by the section and paragraph position taken from the reference
			// file. The uploaded document must keep that layout, or the tag is skipped.
			if(tr.getSectionIndex()>=r.numSections())continue;
			Section section=r.getSection(tr.getSectionIndex());
			if(tr.getParaIndex()>=section.numParagraphs())continue;
			String text=section.getParagraph(tr.getParaIndex()).text();
			// A start equal to the text length is allowed, and gives an empty value.
			if(text==null||tr.getTagStartIndex()>text.length())continue;
			String value=null;
			// An empty nextStr means the tag ended its paragraph, so the value runs to the
			// paragraph end.
			if(tr.getNextStr()!=null && tr.getNextStr().length()>0){
				int endIndex=text.indexOf(tr.getNextStr(),tr.getTagStartIndex());
				// If the text after the tag is gone, the tag gets no entry at all.
				if(endIndex<0)continue;
				value=text.substring(tr.getTagStartIndex(),endIndex);
			}else{
				value=text.substring(tr.getTagStartIndex());
			}
			// A tag name that appears more than once keeps the value of its last record.
			parameterMap.put(tr.getTagName(), value);
		}
		List<MarsUdaTag>tagList=MarsUdaDefDao.loadMarsUdaTags(company.getCompanyKey(),issueTypeKey);
		// The map is returned even if checks added messages to ve. importQualityIssue tests ve
		// before it creates the issue.
		checkUdaValue(company.getCompanyKey(),issueTypeKey,parameterMap,tagList,uFile,rb,ve);
		return parameterMap;
	}
	
	
	private Map<String,String>getParameterForDocx(Company company,User user,UploadedFile uFile,int issueTypeKey, 
		String targetDir,ValidationException ve){
		CtuResourceBundle rb=user.getResourceBundle();
		String dir=companyIF.getCompanyAttachmentDir(company)+File.separator+uFile.getFileKey();
		XWPFDocument docx=null;
	    String refFileKey=null;
	    Pattern pattern=Pattern.compile("\\$\\w*");
	    Pattern refPattern=Pattern.compile("\\${2}\\w*");
	    try(InputStream is=new FileInputStream(dir)){
	    	docx=new XWPFDocument(is);
			XWPFWordExtractor wordExtractor=new XWPFWordExtractor(docx);
			// The extractor text includes tables, so the $$ marker may sit anywhere in the
			// document.
			String text=wordExtractor.getText();
			Matcher matcher=refPattern.matcher(text);
			while(matcher.find()){
		    	refFileKey=matcher.group().trim();
			}
	    }catch(FileNotFoundException e){
			e.printStackTrace();
	    }catch(IOException e){
			e.printStackTrace();
	    }
	    if(refFileKey==null){
			ve.addMessage(rb.getString("msg.validation.mars_check_ref_file_not_exist"));
			return null;
	    }
	    refFileKey=refFileKey.substring(2,refFileKey.length());
		String refDir=targetDir+File.separator+refFileKey;
		List<TagRecord>paraTagList=new ArrayList<TagRecord>();
		List<TagTableRecord>tableTagList=new ArrayList<TagTableRecord>();
		try(InputStream refIs=new FileInputStream(refDir)){
			XWPFDocument refDocx=new XWPFDocument(refIs);
			// getParagraphs returns body paragraphs only. Table text is indexed separately below.
			List<XWPFParagraph>refPara=refDocx.getParagraphs();
			for(int paraIndex=0;paraIndex<refPara.size();paraIndex++){
				String paraStr=refPara.get(paraIndex).getText();
				Matcher paraMatcher=pattern.matcher(paraStr);
				while(paraMatcher.find()){
			    	String tagName=paraMatcher.group().trim();
					if(!tagName.equals("$projname") && !tagName.equals("$usercompany")){
				    	int tagStartIndex=paraStr.indexOf(tagName);
						String nextStr=paraStr.substring(tagStartIndex+tagName.length(),paraStr.length());
						paraTagList.add(new TagRecord(paraIndex,tagStartIndex,tagName,nextStr));
					}
				}
			}
			// Table, row, cell and paragraph indexes count position only. They must match the
			// uploaded document's structure for a value to be found.
			int tableIndex=0;
			for(XWPFTable tbl:refDocx.getTables()){
				int rowIndex=0;
				for(XWPFTableRow row:tbl.getRows()){
					int cellIndex=0;
					for(XWPFTableCell cell:row.getTableCells()){
						List<XWPFParagraph>tableParaList=cell.getParagraphs();
						for(int tableParaIndex=0;tableParaIndex<tableParaList.size();tableParaIndex++){
							String tableStr=tableParaList.get(tableParaIndex).getText();
							Matcher tableMatcher=pattern.matcher(tableStr);
							while(tableMatcher.find()){
						    	String tagName=tableMatcher.group().trim();
								if(!tagName.equals("$projname") && !tagName.equals("$usercompany")){
							    	int tagStartIndex=tableStr.indexOf(tagName);
									String nextStr=tableStr.substring(tagStartIndex+tagName.length(),tableStr.length());
									tableTagList.add(new TagTableRecord(tableIndex,rowIndex,cellIndex,tableParaIndex,tagStartIndex,tagName,nextStr));
								}
							}
						}
						cellIndex++;
					}
					rowIndex++;
				}
				tableIndex++;
			}
		}catch(FileNotFoundException e){
			ve.addMessage(rb.getString("msg.validation.mars_check_ref_file_not_exist"));
			return null;
		}catch(IOException e){
			e.printStackTrace();
		}
		Map<String,String>parameterMap=new HashMap<String,String>();
		// docx is non-null here for the same reason as in the .doc path.
		List<XWPFParagraph>parameterPara=docx.getParagraphs();
		for(TagRecord tr : paraTagList){
			if(tr.getParaIndex()>=parameterPara.size())continue;
			String text=parameterPara.get(tr.getParaIndex()).getText();
			if(text==null||tr.getTagStartIndex()>text.length())continue;
			String value=null;
			if(tr.getNextStr()!=null && tr.getNextStr().length()>0){
				int endIndex=text.indexOf(tr.getNextStr(),tr.getTagStartIndex());
				if(endIndex<0)continue;
				value=text.substring(tr.getTagStartIndex(),endIndex);
			}else{
				value=text.substring(tr.getTagStartIndex());
			}
			parameterMap.put(tr.getTagName(), value);
		}
		// Same extraction rule as for body paragraphs, addressed by table, row, cell and paragraph
		// index.
		for(TagTableRecord tr : tableTagList){
			List<XWPFTable>tables=docx.getTables();
			if(tr.getTableIndex()>=tables.size())continue;
			List<XWPFTableRow>rows=tables.get(tr.getTableIndex()).getRows();
			if(tr.getRowIndex()>=rows.size())continue;
			List<XWPFTableCell>cells=rows.get(tr.getRowIndex()).getTableCells();
			if(tr.getCellIndex()>=cells.size())continue;
			List<XWPFParagraph>cellParas=cells.get(tr.getCellIndex()).getParagraphs();
			if(tr.getParaIndex()>=cellParas.size())continue;
			String text=cellParas.get(tr.getParaIndex()).getText();
			if(text==null||tr.getTagStartIndex()>text.length())continue;
			String value=null;
			if(tr.getNextStr()!=null && tr.getNextStr().length()>0){
				int endIndex=text.indexOf(tr.getNextStr(),tr.getTagStartIndex());
				if(endIndex<0)continue;
				value=text.substring(tr.getTagStartIndex(),endIndex);
			}else{
				value=text.substring(tr.getTagStartIndex());
			}
			// Table values are stored after paragraph values, so a table tag overwrites a body tag
			// of the same name.
			parameterMap.put(tr.getTagName(), value);
		}
		List<MarsUdaTag>tagList=MarsUdaDefDao.loadMarsUdaTags(company.getCompanyKey(),issueTypeKey);
		checkUdaValue(company.getCompanyKey(),issueTypeKey,parameterMap,tagList,uFile,rb,ve);
		return parameterMap;
	}
	
}
