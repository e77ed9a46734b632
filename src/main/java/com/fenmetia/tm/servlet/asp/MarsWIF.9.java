package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocConvert;
import com.fenmetia.tm.data.DocxConvert;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueTypeTagFile;
import com.fenmetia.tm.data.MarsBiaTag;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MarsUdaTag;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TagFile;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {

	@Autowired
	private VirtualSession session;

	@Autowired
	private UdaIF _udaIF = null;

	@Autowired
	private MarsIF _marsIF = null;

	@Autowired
	private MarsUdaDefDaoIF MarsUdaDefDao;

	/**
	 * 檢查整個 uda欄位,此 uda不提供註冊的欄位,故不檢查 name, status
	 * @param companyKey
	 * @param issueTypeKey
	 * @param parameterMap data_uda_content欄位資料
	 * @param tagList List<MarsUdaTag>
	 * @param uFile UploadedFile
	 * @param rb CtuResourceBundle
	 * @param ve ValidationException
	 */
	private void checkUdaValue(int companyKey, int issueTypeKey, Map<String, String> parameterMap, List<MarsUdaTag> tagList, UploadedFile uFile, CtuResourceBundle rb, ValidationException ve) {
		String preMsg= rb.getString("msg.validation.quality_issue_data_error");
		String fileName = uFile.getOriginalFileName();
		List<MarsBiaTag> biaList = _marsIF.getMarsBiaTags(companyKey, issueTypeKey);
		for (MarsBiaTag mbt : biaList) {
			String biaValue = parameterMap.get(mbt.getBiaTagName());
			if ((biaValue != null) && (biaValue.length() > 0)) {
                switch (mbt.getBiaRefNo()) {
                    case 6018:	//此數字對應 issue 主檔 state_key
                        Map<String, Integer> stateMap = new HashMap<>();
                        List<IssueStateDef> stateList = _marsIF.getIssueStates(issueTypeKey);
                        if (stateList.size() > 0) {
                            for (IssueStateDef isd : stateList) {
                                stateMap.put(isd.getStateName(), isd.getStateKey());
                            }
                        }
                        if (stateMap.get(biaValue) == null) {
                            ve.addMessage(preMsg + " " + fileName + " " + rb.getString("wm.label.mars.bia_6018") + " : " + rb.getString("msg.validation.mars_check_state_error"));
                        } else {
                            parameterMap.put(mbt.getBiaTagName(), String.valueOf(stateMap.get(biaValue)));
                        }
                        break;
				}
			}
		}
		
		for (MarsUdaTag mut : tagList) {
			String value = parameterMap.get(mut.getUdaTagName());
			MarsUdaDef mud= MarsUdaDefDao.loadMarsUdaDef(companyKey, issueTypeKey, 1, mut.getUdaRefNo());
			String udaName= mud.getName();
			String msg= preMsg + " " + fileName + " " + udaName + " : ";
			//首先檢查檔名取出$得到的 tag summary
			String summaryValue = parameterMap.get("$summary");
			if ((summaryValue != null) && (summaryValue.length() > 0)) {
				if ("Y".equals(mud.getUdaIsRequired())) {
					if ((value == null) || (value.length() <= 0)) {
						msg = msg + rb.getString("msg.validation.quality_issue_required");
						ve.addMessage(msg);
					}
				}
				if ((value != null) && (value.length() > 0)) {
					switch (mut.getUdaType()) {
						case 1:
							try {
								if (value.matches("^[+-]?[\\d]+$")) {
									int intValue = Integer.parseInt(value);
									String upperLimit = mud.getUdaAttr1();
									if ((upperLimit != null) && (upperLimit.length() > 0)) {
										int upInt = Integer.parseInt(upperLimit);
										if (intValue > upInt) {
											msg = msg + rb.getString("msg.validation.quality_issue_out_range");
											ve.addMessage(msg);
										}
									}
									String lowerLimit = mud.getUdaAttr2();
									if ((lowerLimit != null) && (lowerLimit.length() > 0)) {
										int lowInt = Integer.parseInt(lowerLimit);
										if (intValue < lowInt) {
											msg = msg + rb.getString("msg.validation.quality_issue_out_range");
											ve.addMessage(msg);
										}
									}
								} else {
									msg = msg + rb.getString("msg.validation.quality_issue_format");
									ve.addMessage(msg);
								}
							} catch (NumberFormatException e) {
								msg = msg + rb.getString("msg.validation.quality_issue_format");
								ve.addMessage(msg);
							}
							break;
						case 8:
							try {
								if (Float.valueOf(value).isInfinite()) {
									msg = msg + rb.getString("msg.validation.quality_issue_limit");
									ve.addMessage(msg);
								}
								float floatValue = Float.parseFloat(value);
								String upperLimit = mud.getUdaAttr1();
								if ((upperLimit != null) && (upperLimit.length() > 0)) {
									float upFloat = Float.parseFloat(upperLimit);
									if (floatValue > upFloat) {
										msg = msg + rb.getString("msg.validation.quality_issue_out_range");
										ve.addMessage(msg);
									}
								}
								String lowerLimit = mud.getUdaAttr2();
								if ((lowerLimit != null) && (lowerLimit.length() > 0)) {
									float lowFloat = Float.parseFloat(lowerLimit);
									if (floatValue < lowFloat) {
										msg = msg + rb.getString("msg.validation.quality_issue_out_range");
										ve.addMessage(msg);
									}
								}
							} catch (NumberFormatException e) {
								msg = msg + rb.getString("msg.validation.quality_issue_format");
								ve.addMessage(msg);
							}
							break;
						case 3:
							if (!(value.matches("(\\d{4}-\\d{2}-\\d{2})|(\\d{2,3}\\u5e74\\d{1,2}\\u6708\\d{1,2}\\u65e5)"))) {
								msg = msg + rb.getString("msg.validation.quality_issue_date_format");
								ve.addMessage(msg);
							} else {
								String[] strArray = null;
								if (value.contains("-")) {	//表示西元年
									strArray = value.split("-");
									try {
										LocalDate.of(Integer.parseInt(strArray[0]), Integer.parseInt(strArray[1]),Integer.parseInt(strArray[2]));
										parameterMap.put(mut.getUdaTagName(), strArray[0] + strArray[1] + strArray[2]);
									} catch (DateTimeException dt) {
										msg = msg + rb.getString("msg.validation.quality_issue_date_range");
										ve.addMessage(msg);
									}
									break;
								}
								int yyyy = 0;
								String mm = null;
								String dd = null;
								strArray = value.split("\\u5e74");
								yyyy = Integer.parseInt(strArray[0].trim()) + 1911;
								strArray = strArray[1].split("\\u6708");
								mm = strArray[0].trim();
								strArray = strArray[1].split("\\u65e5");
								dd = strArray[0].trim();
								if (mm.length() < 2) {
									mm = "0" + mm;
								}
								if (dd.length() < 2) {
									dd = "0" + dd;
								}
								try {
									LocalDate.of(yyyy, Integer.parseInt(mm), Integer.parseInt(dd));
									parameterMap.put(mut.getUdaTagName(), yyyy + mm + dd);
								} catch (DateTimeException dt) {
									msg = msg + rb.getString("msg.validation.quality_issue_date_range");
									ve.addMessage(msg);
								}
							}
							break;
						case 4:
							ve.addMessage(rb.getString("msg.validation.quality_issue_no_use"));
							//尚未用到, 故暫時不檢查
							break;
						case 6:
							ve.addMessage(rb.getString("msg.validation.quality_issue_no_use"));
							//尚未用到, 故暫時不檢查
							break;
						case 11:
							try {
								if (value.matches("^[+-]?[\\d]+$")) {
									long longValue = Long.parseLong(value);
									String upperLimit = mud.getUdaAttr1();
									if ((upperLimit != null) && (upperLimit.length() > 0)) {
										long upLong = Long.parseLong(upperLimit);
										if (longValue > upLong) {
											msg = msg + rb.getString("msg.validation.quality_issue_out_range");
											ve.addMessage(msg);
										}
									}
									String lowerLimit = mud.getUdaAttr2();
									if ((lowerLimit != null) && (lowerLimit.length() > 0)) {
										long lowLong = Long.parseLong(lowerLimit);
										if (longValue < lowLong) {
											msg = msg + rb.getString("msg.validation.quality_issue_out_range");
											ve.addMessage(msg);
										}
									}
								} else {
									msg = msg + rb.getString("msg.validation.quality_issue_format");
									ve.addMessage(msg);
								}
							} catch (NumberFormatException e) {
								msg = msg + rb.getString("msg.validation.quality_issue_format");
								ve.addMessage(msg);
							}
							break;
						case 9:
							ve.addMessage(rb.getString("msg.validation.quality_issue_no_use"));
							//尚未用到, 故暫時不檢查
							break;
						case 5:
							if (!Arrays.asList(mud.getUdaSelections().split(",")).contains(value)) {
								msg = msg + rb.getString("msg.validation.quality_issue_selection");
								ve.addMessage(msg);
							}
							break;
					}
				}
			} else {
				msg = fileName + rb.getString("msg.validation.mars_check_summary_tag_content");
				ve.addMessage(msg);
				break;
			}
		}
	}
	
	private void createTagFile(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		String targetDir = _marsIF.getCompanyIssueTypeTagFileDir(company);
		List<UploadedFile> uFileList = null;

		try {
			try {
				uFileList = fs.getUploadedFiles(targetDir, "tag_file_key");
			} catch (FileSizeLimitException e) {
				throw e.toValidationException();
			}

			List<String> requiredUda = new ArrayList<String>();
			// type=1 為 issue uda
			List<MarsUdaDef> udaList = MarsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(company.getCompanyKey(), issueTypeKey, 1);
			if ((udaList != null) && (udaList.size() > 0)) {
				for (MarsUdaDef mud : udaList) {
					if ("Y".equals(mud.getUdaIsRequired())) {
						String requiredTag = MarsUdaDefDao.loadMarsUdaTag(issueTypeKey, mud.getRefNo()).getUdaTagName();
						if ((requiredTag != null) && (requiredTag.length() > 0)) {
							requiredUda.add(requiredTag);
						}
					}
				}
			}
			List<MarsBiaTag> biaList = _marsIF.getMarsBiaTags(company.getCompanyKey(), issueTypeKey);
			List<MarsUdaTag> issueTagList = _udaIF.getMarsUdaTags(company, issueTypeKey);
			for (UploadedFile uFile : uFileList) {
				checkUploadFile(uFile, ve, targetDir, rb, requiredUda, issueTagList, biaList);
			}
			//沒有問題的上傳檔，記得到資料表中
			for (UploadedFile uFile : uFileList) {
				_udaIF.addTagFile(company.getCompanyKey(), user, uFile, issueTypeKey, 0);
			}
		} catch (ValidationException v) {
			// the upload itself may have failed, leaving no files to remove
			if (uFileList != null) {
				for (UploadedFile uFile : uFileList) {
					String dir = targetDir + File.separator + uFile.getFileKey();
					try {
						Files.deleteIfExists(Paths.get(dir));
					} catch (InvalidPathException ipe) {
						ipe.printStackTrace();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
			TMWMUtil.setResponseDataToJSONType(cont, v);
			return;
		}

		JSONObject responseData = new JSONObject();
		JSONArray jArray = new JSONArray();
		try {
			for (UploadedFile uFile : uFileList) {
				JSONObject jObj = new JSONObject();
				jObj.put("fileName", uFile.getOriginalFileName());
				jObj.put("fileKey", uFile.getFileKey());
				jArray.put(jObj);
			}
			responseData.put("fileList", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
	}

	private void downloadQualityIssue(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		int domainID = TMWMUtil.getDomain(cont).getDomainID();
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj = pp.getProject();
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int issueTypeKey = fs.getInt("issueTypeKey", -1);
		int proObjKey = pp.getProjObjKey();

		List<IssueTypeTagFile> tagFileList = _marsIF.getProjIssueTypeTagFiles(company.getCompanyKey(), proObjKey);
		if ((tagFileList != null) && (tagFileList.size() > 0)) {
			if (issueTypeKey == -1) {	//預設 issueTypeKey 以第一個為主
				issueTypeKey = tagFileList.stream().findFirst().get().getIssueTypeKey();
			}
			Map<Integer, String> issueNameMap = new HashMap<>();
			List<Integer> orderList = new ArrayList<>();
			for (IssueTypeTagFile t : tagFileList) {
				if (issueNameMap.get(t.getIssueTypeKey()) == null) {
					orderList.add(t.getIssueTypeKey());
					issueNameMap.put(t.getIssueTypeKey(), t.getIssueTypeName());
				}
			}
			cont.put("issueTypeNameMap", issueNameMap);
			cont.put("issueTypeKeyList", orderList);
			cont.put("tagFileList", tagFileList);
		}
		cont.put("nowIssueTypeKey", issueTypeKey);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_quality_issue_download", "mars_quality_issue_download");
	}

	private void downloadQualityIssueFile(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		int domainID = TMWMUtil.getDomain(cont).getDomainID();
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj = pp.getProject();
		int projObjKey = pp.getProjObjKey();
		
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		String tagFileObjKey = fs.getValue("tagFileObjKey");	//此 value 值,其實是 tag檔次主鍵
		String path = _marsIF.getCompanyIssueTypeTagFileDir(company);
		String filePath = path + File.separator + tagFileObjKey;
		TagFile t = _udaIF.getMarsTagFile(Integer.parseInt(tagFileObjKey));
		String fileName = t.getOriginalFileName();
		List<MarsBiaTag> issueBiaTagList = _marsIF.getMarsBiaTags(company.getCompanyKey(), issueTypeKey);	//bia
		List<MarsUdaTag> issueTagList = _udaIF.getMarsUdaTags(company, issueTypeKey);						//uda
		List<String> biaStrList = issueBiaTagList.stream().map(s -> s.getBiaTagName()).collect(Collectors.toList());
		List<String> tagStrList = issueTagList.stream().map(s -> s.getUdaTagName()).collect(Collectors.toList());
		tagStrList.addAll(biaStrList);
		tagStrList.add("$summary");
		InputStream inputStream = null;
		String summaryValue = null;
		if (fileName.endsWith(".doc")) {
			summaryValue = fileName.substring(0, fileName.indexOf(".doc"));
			HWPFDocument doc = null;
			try (InputStream is = new FileInputStream(filePath)) {
				doc = new HWPFDocument(is);
				DocConvert dc = new DocConvert(doc);
				dc.replaceStr("$projname", proj.getProjBase().getProjName());
				dc.replaceStr("$summary", summaryValue);//置換掉summary
				dc.replaceStr("$usercompany", user.getCompanyName());
				dc.replaceBlank(tagStrList);
				dc.setFileKey(tagFileObjKey);	
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				dc.getDoc().write(baos);
				inputStream = new ByteArrayInputStream(baos.toByteArray());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		
		if (fileName.endsWith(".docx")) {
			summaryValue = fileName.substring(0, fileName.indexOf(".docx"));
			XWPFDocument docx = null;
			try (InputStream is = new FileInputStream(filePath)) {
				docx = new XWPFDocument(is);
				DocxConvert convert = new DocxConvert(docx);
				convert.replaceStr("$projname", proj.getProjBase().getProjName());
				convert.replaceStr("$summary", summaryValue);//置換掉summary
				convert.replaceStr("$usercompany", user.getCompanyName());
				convert.replaceBlank(tagStrList);
				convert.setFileKey(tagFileObjKey);	
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				convert.getDocx().write(baos);
				inputStream = new ByteArrayInputStream(baos.toByteArray());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		SimpleFiles.sendFile(cont, inputStream, t.getOriginalFileName(), t.getFileType(), true);
	}
	
	/**
	 * 檢查上傳檔案
	 */
	private void checkUploadFile(UploadedFile uFile, ValidationException ve, String targetDir, CtuResourceBundle rb, List<String> requiredUda, List<MarsUdaTag> issueTagList, List<MarsBiaTag> biaList) throws ValidationException {
		String fileName = uFile.getOriginalFileName();
		int fileKey = uFile.getFileKey();
		String location = targetDir + File.separator + fileKey;
		List<String> udaStringList = issueTagList.stream().map(s -> s.getUdaTagName()).collect(Collectors.toList());
		udaStringList.add("$summary");
		for (MarsBiaTag mbt : biaList) {
			if ((6018 == mbt.getBiaRefNo().intValue()) && ("Y".equals(mbt.getBiaIsRequiredFlag()))) {
				String biaStr = mbt.getBiaTagName().trim();
				if ((biaStr != null) && (biaStr.length() > 0)) {
					requiredUda.add(biaStr);
					udaStringList.add(biaStr);
				}
			}
		}
		List<String> tagList = new ArrayList<>();
		boolean summaryTag = true;
		boolean duplicateTag = false;
		int requiredSize = requiredUda.size();
		try (InputStream is = new FileInputStream(location)) {
			if (fileName.endsWith(".docx")) {
				XWPFDocument xDoc = new XWPFDocument(is);
				XWPFWordExtractor wordExtractor = new XWPFWordExtractor(xDoc);
				String text = wordExtractor.getText();
				if (text.contains("$summary")) {
					summaryTag = false;
				}
				Pattern pattern = Pattern.compile("\\$\\w*");
				Matcher matcher = pattern.matcher(text);
				while (matcher.find()) {
					String keyStr = matcher.group().trim();
					if (udaStringList.contains(keyStr)) {
						if (tagList.contains(keyStr)) {
							duplicateTag = true;
						} else {
							tagList.add(keyStr);
						}
					}
					if (requiredUda.contains(keyStr)) {
						--requiredSize;
					}
				}
			} else if (fileName.endsWith(".doc")) {
				HWPFDocument hDoc = new HWPFDocument(is);
				WordExtractor we = new WordExtractor(hDoc);
				String word = we.getText();
				if (word.contains("$summary")) {
					summaryTag = false;
				}
				Pattern pattern = Pattern.compile("\\$\\w*");
				Matcher matcher = pattern.matcher(word);
				while (matcher.find()) {
					String keyStr = matcher.group().trim();
					if (udaStringList.contains(keyStr)) {
						if (tagList.contains(keyStr)) {
							duplicateTag = true;
						} else {
							tagList.add(keyStr);
						}
					}
					if (requiredUda.contains(keyStr)) {
						--requiredSize;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (summaryTag) {
			ve.addMessage(fileName + " " + rb.getString("msg.validation.mars_check_required_tag"));
			throw ve;
		}
		if (requiredSize > 0) {
			ve.addMessage(fileName + " " + rb.getString("msg.validation.mars_check_required_tag"));
			throw ve;
		}
		if (duplicateTag) {
			ve.addMessage(fileName + " " + rb.getString("msg.validation.mars_check_duplicate_tag"));
			throw ve;
		}
	}

}
