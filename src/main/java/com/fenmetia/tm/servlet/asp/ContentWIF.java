/*
 * Handles a company's content customization requests: the custom menu icons, header, logo, login
 * cover picture, top menu logo and bottom claim. At startup it registers named actions with a
 * dispatch manager, and each action either selects a template, processes a form or upload, or
 * streams a stored image. Form and upload handlers read input through FormSetting, write through
 * CompanyIF, and report back through template display settings or JSON response data. The two icon
 * handlers evict the cached Company afterwards so later reads see the change. Image handlers send
 * a 404 and throw SkipTemplateException when nothing is stored; otherwise they hand the file to
 * SimpleFiles.sendAndCacheFile.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IconData;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ContentWIF {
		
	private static final Logger	_cat = LoggerFactory.getLogger(ContentWIF.class);
	
	@Autowired
	private Application app;
	
	@Autowired
	private VirtualSession session;
		
	/**
	 * Dispatcher qualified as "ASP"; every action name in registerRequests is registered on this
	 * instance, so a name only resolves to a handler here.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	
	@Autowired
	private DomainIF domainIF;
	
	@Autowired
	private CompanyIF companyIF;
	
	@Autowired
	private FileUtil fileUtil;
		
	/**
	 * Runs after dependency injection, so rm is already set when the registrations happen. Most
	 * screens come in pairs: a "cm_x" name selects the form template and "cm_do_x" processes its
	 * submission. The names "logo", "login_cover_pic", "top_menu_logo" and "get_custom_icon_image"
	 * stream stored images instead. doCancel has no action name; it is only reached from doHeader.
	 */
	@PostConstruct
	private void registerRequests() {
		rm.registerProcessRequest("get_custom_icon_image", new ProcessRequest(){
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				ContentWIF.this.getCustomIconImage(cont);
			}
		});
		
		rm.registerProcessRequest("save_icon_data_icon_status", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				ContentWIF.this.doSaveIconDataIconStatus(cont);
			}
		});
		
		rm.registerProcessRequest("do_upload_custom_menu_picture", new ProcessRequest(){
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				ContentWIF.this.doUploadCustomMenuPicture(cont);
			}
		});
		
		rm.registerProcessRequest("set_custom_menu", new ProcessRequest() {
			public void toProcess(WebContext cont) {
				ContentWIF.this.setCustomMenu(cont);
			}
		});
		
		rm.registerProcessRequest("cm_header", new ProcessRequest() {
			public void toProcess(WebContext cont) {
				ContentWIF.this.header(cont);
			}
		});
		
		rm.registerProcessRequest("cm_do_header", new ProcessRequest() {
			public void toProcess(WebContext cont) throws ServerException {
				ContentWIF.this.doHeader(cont);
			}
		});
		
		rm.registerProcessRequest("cm_logo", new ProcessRequest() {
			public void toProcess(WebContext cont) {
				ContentWIF.this.logo(cont);
			}
		});
		
		rm.registerProcessRequest("cm_do_logo", new ProcessRequest() {
			public void toProcess(WebContext cont) throws ServerException {
				ContentWIF.this.doLogo(cont);
			}
		});
		
		rm.registerProcessRequest("cm_remove_logo", new ProcessRequest() {
			public void toProcess(WebContext cont) throws ServerException {
				ContentWIF.this.removeLogo(cont);
			}
		});
		
		rm.registerProcessRequest("cm_upload_login_cover_pic", new ProcessRequest() {
			public void toProcess(WebContext cont) {
				ContentWIF.this.uploadLoginCover(cont);
			}
		});
		
		rm.registerProcessRequest("cm_do_upload_login_cover_pic", new ProcessRequest() {
			public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
				ContentWIF.this.doUploadLoginCoverPic(cont);
			}
		});
		
		rm.registerProcessRequest("cm_top_menu_logo", new ProcessRequest() {
			public void toProcess(WebContext cont) {
				ContentWIF.this.uploadTopMenuLogo(cont);
			}
		});
		
		rm.registerProcessRequest("cm_do_top_menu_logo", new ProcessRequest() {
			public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
				ContentWIF.this.doUploadTopMenuLogo(cont);
			}
		});

		rm.registerProcessRequest("cm_bottom_claim", new ProcessRequest() {
			public void toProcess(WebContext cont) {
				ContentWIF.this.bottomClaim(cont);
			}
		});
		
		rm.registerProcessRequest("cm_do_bottom_claim", new ProcessRequest() {
			public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
				ContentWIF.this.doBottomClaim(cont);
			}
		});
		
		rm.registerProcessRequest("logo", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				ContentWIF.this.companyLogo(cont);
			}
		});
		
		rm.registerProcessRequest("login_cover_pic", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				ContentWIF.this.loginCoverPic(cont);
			}
		});
		
		rm.registerProcessRequest("top_menu_logo", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				ContentWIF.this.topMenuLogo(cont);
			}
		});

	}		
	
	/**
	 * Streams the picture for one custom menu icon slot, named "icon_picture_" plus the submitted
	 * slot id, from the company's images directory. When no company is found in the context,
	 * nothing is written.
	 */
	private void getCustomIconImage(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if (company != null) {
			FormSetting fs = TMWMUtil.newFormSetting(cont, "icon_form_id");
			String iconFormId = fs.getValue("icon_form_id");
			String fileName = "icon_picture_" + iconFormId;
			String imagesDir = companyIF.getCompanyBaseDir(company) + "/images/";
			String filePath = imagesDir + fileName;
			// Rejects ids whose path leaves the images directory. For example, an id of "/../../x"
			// gives "images/icon_picture_/../../x", which canonicalizes to a file beside images
			// rather than inside it, so a 404 is sent instead.
			if (!isInsideDir(imagesDir, filePath)) {
				try {
					cont.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
				}
				catch (Exception e){
					_cat.warn("fail to get custom icon image");
				}
				// Thrown even when sendError failed, so the template is never rendered after an
				// error response.
				throw new SkipTemplateException();
			}
			SimpleFiles.sendAndCacheFile(cont, filePath, fileName, "image/xyz", 3600*1000L);
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and links are resolved before the prefix test.
	 * Appending the separator makes a sibling such as "images2/a" fail against "images". The
	 * directory path itself also fails, because it lacks the trailing separator. Any IOException
	 * while resolving counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Changes only the status part of an existing icon slot's stored text. The slot is chosen by
	 * icon_form_id "1", "2" or "3", and the text is rebuilt through IconData and written back.
	 */
	private void doSaveIconDataIconStatus(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont, "icon_form_id", "icon_status");
		String iconFormId = fs.getValue("icon_form_id");
		String iconStatus = fs.getValue("icon_status");
		if ("1".equals(iconFormId)) {
			String companyIcon1 = companyIF.getCompanyIcon1(company.getCompanyKey());
			IconData iconData1 = null;
			// An empty stored value means the slot was never configured. The method returns
			// without writing anything, without evicting the cache and without setting a response.
			if ("".equals(companyIcon1) ) {
				iconData1 = null;
				return;
			} else {
				iconData1 = new IconData(companyIcon1);
			}
			iconData1.setIconStatus(iconStatus);
			companyIF.setCompanyIcon1(company, iconData1.toString() );
					
		} else if ("2".equals(iconFormId)) {
			String companyIcon2 = companyIF.getCompanyIcon2(company.getCompanyKey());
			IconData iconData2 = null;
			if ("".equals(companyIcon2) ) {
				iconData2 = null;
				return;
			} else {
				iconData2 = new IconData(companyIcon2);
			}
			iconData2.setIconStatus(iconStatus);
		    companyIF.setCompanyIcon2(company, iconData2.toString());
		    
		} else if ("3".equals(iconFormId)) {
			String companyIcon3 = companyIF.getCompanyIcon3(company.getCompanyKey());
			IconData iconData3 = null;
			if ("".equals(companyIcon3) ) {
				iconData3 = null;
				return;
			} else {
				iconData3 = new IconData(companyIcon3);
			}
			iconData3.setIconStatus(iconStatus);
			companyIF.setCompanyIcon3(company, iconData3.toString());
		} else {
			_cat.error("Error. illegal iconFormId.");
			return;
		}
		// Evicted after the write so the next lookup reloads the company with the new icon text.
		companyIF.removeCachedCompany(company.getDomainId(), company.getCompanyId());
		TMWMUtil.setResponseDataToJSONType(cont, null);
	}
	
	/**
	 * Saves one custom menu icon slot's text, and its picture if one was uploaded. The text is
	 * stored first, so it persists even when the later upload fails validation.
	 */
	private void doUploadCustomMenuPicture(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont, "icon_name", "icon_url", "icon_url_open", "icon_status", "icon_form_id");
		String iconName = fs.getValue("icon_name");
		// Each early return below only logs; no JSON response is set. Names of 1 to 16 characters
		// pass, so a 17-character name is rejected.
		if ((iconName == null) || "".equals(iconName) ){
			_cat.error("Error. icon name can not be empty");
			return;
		} 
		if (iconName.length() > 16) {
			_cat.error("Error. icon name must <= 16");
			return;
		}
		String iconUrl = fs.getValue("icon_url");
		if ((iconUrl == null) || "".equals(iconUrl)){
			_cat.error("Error. icon url can not be empty");
			return;
		} 
		String iconUrlOpen = fs.getValue("icon_url_open");
		String iconStatus = fs.getValue("icon_status");
		String iconFormId = fs.getValue("icon_form_id");
		// Comma-joined as status,name,url,urlOpen. For example, status "1", name "Help", url
		// "/help" and a missing url_open give "1,Help,/help,null", since Java string concatenation
		// renders null as "null".
		String iconValue = iconStatus + "," + iconName + "," + iconUrl + "," + iconUrlOpen;
		switch(iconFormId) {
		case "1":
			companyIF.setCompanyIcon1(company, iconValue);
			break;
		case "2":
			companyIF.setCompanyIcon2(company, iconValue);
			break;
		case "3":
			companyIF.setCompanyIcon3(company, iconValue);
			break;
		default:
			_cat.error("Error. illegal iconFormId.");
			return;
		}
		
		UploadedFile uFile = null;
		// The upload lands in the company's temporary image directory. setUploadedIconPicture
		// receives it under the name "icon_picture_" plus the slot id, which is the name
		// getCustomIconImage and customIconExists look for.
		String targetDir = companyIF.getCompanyImgTempDir(company);
		try {
			uFile = TMWMUtil.getUploadedFile(fs, targetDir);
			if (uFile != null) {
				companyIF.setUploadedIconPicture(company, uFile.getFile(), uFile.getOriginalFileName(), "icon_picture_" + iconFormId);
			}
		} catch (ValidationException ve) {
			cont.put("msg", ve.getMessage() );
			TMWMUtil.setResponseDataToJSONType(cont, ve);
			return;
		} catch (ServerException se) {
			throw se;
		} catch (Exception e) {
			throw new ServerException(e);
		} finally {
			FileUtil.deleteFile(uFile);
			companyIF.removeCachedCompany(company.getDomainId(), company.getCompanyId());
		}
		
		JSONObject responseData = new JSONObject();
		responseData.put("DoneMsg", "");
		// Success is signalled as an empty ValidationException together with a DoneMsg of "".
		TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);	
	}

	/**
	 * Checks for the slot picture in the company image directory. The template uses the result to
	 * decide whether a picture is shown for that slot.
	 */
	private boolean customIconExists(Company company, int iconId) {
		String iconFormId = String.valueOf(iconId);
		String fileName = "icon_picture_" + iconFormId;
		String filePath = companyIF.getCompanyImgDir(company) + File.separator + fileName;
		File iconFile = new File(filePath);
		return iconFile.exists();
	}
	
	/**
	 * Fills the custom menu template with one IconData per slot, plus a flag telling whether that
	 * slot's picture file exists.
	 */
	private void setCustomMenu(WebContext cont) {
		Company company = TMWMUtil.getCompany(cont);
		String companyIcon1 = company.getIcon1();
		IconData iconData1 = null;
		// An empty stored value becomes a default IconData, so the template always receives an
		// object for each of the three slots.
		if ("".equals(companyIcon1)) {
			iconData1 = new IconData();
		} else {
			iconData1 = new IconData(companyIcon1);
		}
		
		cont.put("iconData1", iconData1);
		cont.put("iconData1Exist", customIconExists(company, 1));
		
		String companyIcon2 = company.getIcon2();
		IconData iconData2 = null;
		if ("".equals(companyIcon2)) { 
			iconData2 = new IconData();
		} else {
			iconData2 = new IconData(companyIcon2);
		}
		cont.put("iconData2", iconData2);
		cont.put("iconData2Exist", customIconExists(company, 2));
		
		String companyIcon3 = company.getIcon3();
		IconData iconData3 = null;
		if ("".equals(companyIcon3)) {
			iconData3 = new IconData();
		} else {
			iconData3 = new IconData(companyIcon3);
		}
		cont.put("iconData3", iconData3);
		cont.put("iconData3Exist", customIconExists(company, 3));
		
		TMWMUtil.setDisplay(cont, null, "set_custom_menu", "set_custom_menu");
	}	

	/**
	 * Returns to the admin page without saving; it is used by doHeader when the form was
	 * cancelled.
	 */
	private void doCancel(WebContext cont) {
		TMWMUtil.setDisplay(cont, null, "admin", "admin");
	}	
	
	private void header(WebContext cont) {
		TMWMUtil.setDisplay(cont, null, "admin", "cm_header");
	}
	
	private void doHeader(WebContext cont) throws ServerException {
		// Any "cancel" parameter, even with an empty value, cancels; getParameter returns null
		// only when the parameter is absent.
		if (cont.getRequest().getParameter("cancel") != null) {
			doCancel(cont);
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		// The whole form is passed through, so the submitted field names are interpreted by
		// CompanyIF.
		companyIF.updateCompanyHeader(company, fs);
	
		// The done page shows a continue button leading back to the admin action.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "admin");
		TMWMUtil.setDoneMessage(cont, "msg.done.update_header");
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}
	
	private void uploadLoginCover(WebContext cont) {
		TMWMUtil.setDisplay(cont, null, "cm_upload_login_cover_pic", "cm_upload_login_cover_pic");
	}
	
	/**
	 * Stores an uploaded login cover picture as the company admin picture "coverPic", which
	 * loginCoverPic later serves. The outcome is reported as JSON.
	 */
	private void doUploadLoginCoverPic(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		UploadedFile uFile = null;
		String targetDir = companyIF.getCompanyImgTempDir(company);
		try {
			uFile = TMWMUtil.getUploadedFile(fs, targetDir);
			// A submission with no file becomes a ValidationException carrying the user's
			// localized empty_logo text. It is caught below like any other validation failure.
			if (uFile == null) {
				throw new ValidationException(rb.getString("msg.validation.empty_logo"));
			}
			companyIF.setUploadedAdminPic(company, uFile.getFile(), uFile.getOriginalFileName(), "coverPic");
			
			JSONObject responseData = new JSONObject();
			responseData.put("DoneMsg", "");
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
		} catch (ValidationException ve) {
			cont.put("msg", ve.getMessage() );
			TMWMUtil.setResponseDataToJSONType(cont, ve);
			return;
		} catch (ServerException se) {
			throw se;
		} catch (Exception e) {
			throw new ServerException(e);
		} finally {
			// The temporary upload is deleted whether storing succeeded or failed.
			FileUtil.deleteFile(uFile);
		}
		TMWMUtil.setResponseDataToJSONType(cont, null);
	}
	
	private void uploadTopMenuLogo(WebContext cont) {
		TMWMUtil.setDisplay(cont, null, "cm_top_menu_logo", "cm_top_menu_logo");
	}
	
	/**
	 * Works the same way as doUploadLoginCoverPic, but stores under "topMenuLogo", the name
	 * topMenuLogo serves.
	 */
	private void doUploadTopMenuLogo(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		UploadedFile uFile = null;
		String targetDir = companyIF.getCompanyImgTempDir(company);
		try {
			uFile = TMWMUtil.getUploadedFile(fs, targetDir);
			if (uFile == null) {
				throw new ValidationException(rb.getString("msg.validation.empty_logo"));
			}
			companyIF.setUploadedAdminPic(company, uFile.getFile(), uFile.getOriginalFileName(), "topMenuLogo");
			JSONObject responseData = new JSONObject();
			responseData.put("DoneMsg", "");
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
		} catch (ValidationException ve) {
			cont.put("msg", ve.getMessage() );
			TMWMUtil.setResponseDataToJSONType(cont, ve);
			return;
		} catch (ServerException se) {
			throw se;
		} catch (Exception e) {
			throw new ServerException(e);
		} finally {
			FileUtil.deleteFile(uFile);
		}
		TMWMUtil.setResponseDataToJSONType(cont, null);
	}
	
	private void bottomClaim(WebContext cont) {
		TMWMUtil.setDisplay(cont, null, "cm_bottom_claim", "cm_bottom_claim");
	}
	
	/**
	 * The whole form and the user's resource bundle go to CompanyIF, which raises
	 * ValidationException with user-facing messages. Those messages are returned as JSON, while
	 * ServerException propagates unchanged and any other exception is wrapped in one.
	 */
	private void doBottomClaim(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		try {
			companyIF.updateBottomClaim(company, fs, rb);
			JSONObject responseData = new JSONObject();
			responseData.put("DoneMsg", "");
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
		} catch (ValidationException ve) {
			cont.put("msg", ve.getMessage() );
			TMWMUtil.setResponseDataToJSONType(cont, ve);
			return;
		} catch (ServerException se) {
			throw se;
		} catch (Exception e) {
			throw new ServerException(e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, null);
	}
	
	private void logo(WebContext cont){
		TMWMUtil.setDisplay(cont, null, "admin", "cm_logo");
	}
	
	/**
	 * Stores an uploaded company logo. It first creates the company and images directories if
	 * absent, then removes any previous file named "logo" in the images directory. After that it
	 * reads the upload and registers it through setCompanyLogo.
	 */
	private void doLogo(WebContext cont) throws ServerException {		
		Company company = TMWMUtil.getCompany(cont);
		UploadedFile uFile = null;		
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		try{
			//create company image dir if it does not exist
			String comp = domainIF.computePath(company.getDomainId(),"/cmp" + company.getCompanyKey());
			fileUtil.makeDir(comp);
			
			String targetDir = companyIF.getCompanyBaseDir(company) + "/images";
			fileUtil.makeDir(targetDir);
			try {
				File oldTempLogo = new File(targetDir + "/logo");
				// A failed deletion is only logged, and the upload still proceeds.
				if (oldTempLogo.exists()) oldTempLogo.delete();
			}
			catch (Exception e){
				_cat.error("fail to delete old temp logo");
			}
			
				
			try {
				uFile = fs.getUploadedFile(targetDir, "logo");
				if (_cat.isDebugEnabled()) {
					_cat.debug("upload logo: originalFileName={}\ntype={}\nsize={}", new Object[] {uFile.getOriginalFileName(), uFile.getFileType(), uFile.getFileSize()});
				}
			} catch (FileSizeLimitException e) {
				// Converted so that an oversized file reaches the ValidationException handler
				// below. That handler redisplays the logo form with the messages.
				throw e.toValidationException();
			}

			companyIF.setCompanyLogo(company, uFile.getFile(), uFile.getOriginalFileName());
		}
		catch (ValidationException ve){
			// Reuses the form action so the messages appear on the logo template rather than the
			// admin page.
			logo(cont);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
		catch (ServerException se) {throw se;}
			
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDoneMessage(cont, "msg.done.upload_logo");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "admin", null, null);		
		TMWMUtil.setDisplay(cont, null, "admin", null);		
	}
	
	/**
	 * Removal has no confirmation step; the logo is removed as soon as this action runs and the
	 * done page is shown.
	 */
	private void removeLogo(WebContext cont) throws ServerException {
		companyIF.removeLogo(TMWMUtil.getCompany(cont));				
		TMWMUtil.setDoneMessage(cont, "msg.done.remove_logo");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "admin", null, null);		
		TMWMUtil.setDisplay(cont, null, "admin", null);		
	}
				
	/**
	 * Serves the stored logo file, named by the company's logo value, from the company image
	 * directory. A null or empty value means no logo and gives a 404.
	 */
	private void companyLogo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if (company != null){
			String logo = company.getCompanyLogo();
			if (logo == null || logo.length() == 0){
				try {
					cont.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND); 
				}
				catch (Exception e){
					_cat.warn("fail to get company logo");
				}
				// Stops template rendering after the error status has been sent.
				throw new SkipTemplateException(); 
			}
			String filePath = companyIF.getCompanyImgDir(company) + File.separator + logo;
			SimpleFiles.sendAndCacheFile(cont, filePath, logo, null, 3600*1000L);			
		}
	}
	
	private void loginCoverPic(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if (company != null){
			String coverPic = company.getCoverPic();
			// A null value or "N" means no cover picture has been stored.
			if (coverPic == null || coverPic.equals("N")){
				try {
					cont.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND); 
				}
				catch (Exception e){
					_cat.warn("fail to get company login cover pic");
				}
				throw new SkipTemplateException(); 
			}
			// The fixed name "coverPic" matches the name doUploadLoginCoverPic stores under.
			String filePath = companyIF.getCompanyImgDir(company) + "/coverPic";
			SimpleFiles.sendAndCacheFile(cont, filePath, "coverPic", "image/xyz", 3600*1000L);
		}
	}
	
	private void topMenuLogo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if (company != null){
			String topMenuLogo = company.getTopMenuLogo();
			// As with the cover picture, a null value or "N" marks a missing top menu logo.
			if (topMenuLogo == null || topMenuLogo.equals("N")){
				try {
					cont.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND); 
				}
				catch (Exception e){
					_cat.warn("fail to get company top menu logo");
				}
				throw new SkipTemplateException(); 
			}
			// The fixed name "topMenuLogo" matches the name doUploadTopMenuLogo stores under.
			String filePath = companyIF.getCompanyBaseDir(company) + "/images/topMenuLogo";
			SimpleFiles.sendAndCacheFile(cont, filePath, "topMenuLogo", "image/xyz", 3600*1000L);
		}
	}
	
}
