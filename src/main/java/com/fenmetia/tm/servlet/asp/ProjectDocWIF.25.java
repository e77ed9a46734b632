package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocSecurityPolicyRule;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF {
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	
	@Autowired
	private DocSecurityIF docSecurityIF = null;
	
	@Autowired
	private UserIF userIF = null;
	
	/**
	 * Returns null when nothing was uploaded. Throws a ValidationException on the watermarkImg
	 * field when a file name was given but the file is empty, or when the type is not gif, bmp,
	 * jpg or jpeg.
	 */
	private String doUpdateDocSecuritySet_getExtNameFromUploadedFile(UploadedFile uFile, FormSetting fs, CtuResourceBundle rb) throws ValidationException {
		String extName = null;
		
		if(uFile != null) {
			ValidationException ve = new ValidationException();
			// Only the case with both name and file null counts as no upload. A name without
			// content is caught just below.
			boolean isNoUploading = uFile.getOriginalFileName() == null && uFile.getFile() == null;
			boolean beFileNotFound = uFile.getOriginalFileName() != null && uFile.getOriginalFileName().trim().length() > 0 && uFile.getFile().length() == 0;
			if(beFileNotFound) {
				ve.addMessage("watermarkImg", rb.getString("wm.label.watermark.show_customized_image"), false, "wm.label.watermark.image_file_not_found");
				fs.markLabel("watermarkImg");
				throw ve;
			} else if(!isNoUploading) {
				String type = uFile.getFileType();
				if(type.endsWith("gif")) {
					extName = "gif";
				} else if(type.endsWith("bmp")) {
					extName = "bmp";
				} else if(type.endsWith("jpg") || type.endsWith("jpeg")) {
					// "jpg" and "jpeg" both map to "jpeg". A type such as "image/jpg" yields
					// "jpeg".
					extName = "jpeg";
				} else {
					ve.addMessage("watermarkImg", rb.getString("wm.label.watermark.show_customized_image"), false, "wm.label.watermark.image_format_describe");
					fs.markLabel("watermarkImg");
					throw ve;
				}
			}
		}
		
		return extName;
	}
	
	private void viewDocSecurityPolicies(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		FormSetting fs = new FormSetting<String>(cont.getRequest());
		// -1 when the request has no key. The actions below then report the policy as not found.
		int policyObjKey = fs.getInt("policyObjKey", -1);
		
		ValidationException ve = new ValidationException();
		// Only one action runs per request, checked in the order archive, disable, enable. -1
		// means the policy was not found. -2 means the policy is applied and cannot be archived or
		// disabled. Enable has no -2 case.
		if(fs.containsKey("doArchive")) {
			int ret = docSecurityIF.archiveDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(ret == -1) {
				ve.addMessage("msg.doc_secure.policy_not_found");
			} else if(ret == -2) {
				ve.addMessage("msg.doc_secure.cannot_archiveapplied_policy");
			}
		} else if(fs.containsKey("doDisable")) {
			int ret = docSecurityIF.disableDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(ret == -1) {
				ve.addMessage("msg.doc_secure.policy_not_found");
			} else if(ret == -2) {
				ve.addMessage("msg.doc_secure.cannot_disableapplied_policy");
			}
		} else if(fs.containsKey("doEnable")) {
			int ret = docSecurityIF.enableDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(ret == -1) {
				ve.addMessage("msg.doc_secure.policy_not_found");
			}
		}
		
		fs.put("docSecure_queryCond_policyName", fs.getValue("docSecure_queryCond_policyName").trim());
		
		// The filter actually applied changes only when doQuery is submitted. Archive, disable and
		// enable requests reuse the carried-over docSecure_actualQueryCond_policyName, so the list
		// keeps its last search even if the search box was edited.
		if(fs.containsKey("doQuery")) {
			fs.put("docSecure_actualQueryCond_policyName", fs.getValue("docSecure_queryCond_policyName"));
		}
		
		String likeName = fs.getValue("docSecure_actualQueryCond_policyName");
		
		List<DocSecurityPolicy> queriedPolicies = docSecurityIF.loadDocSecurityPoliciesByLikeName(null, company.getCompanyKey(), likeName, true, false);
		
		boolean hasPolicy = !queriedPolicies.isEmpty();
		// An empty result may only mean the filter matched nothing, so check separately whether
		// the company has any policy at all.
		if(!hasPolicy) {
			//文件安全這次沒有搜尋到政策，但是請檢查是否有政策物件存在
			hasPolicy = !docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey(), true, false).isEmpty();
		}
		
		// With no policies at all, both the typed and the applied filter are cleared.
		if(!hasPolicy) {//如果完全沒有安全政策
			fs.put("docSecure_queryCond_policyName", "");
			fs.put("docSecure_actualQueryCond_policyName", "");
		}
		
		// This looks only at the filtered list, so it can be false while enabled policies exist
		// outside the filter.
		boolean hasEnabledPolicy = false;
		for(DocSecurityPolicy policy : queriedPolicies) {
			if(!policy.isSuspended()) {
				hasEnabledPolicy = true;
				break;
			}
		}
		
		Set<Integer> appliedPolicyObjKeys = new HashSet<Integer>();
		
		cont.put("queriedPolicies", queriedPolicies);
		cont.put("appliedPolicyObjKeys", appliedPolicyObjKeys);
		cont.put("hasPolicy", hasPolicy);
		cont.put("hasEnabledPolicy", hasEnabledPolicy);
		
		// The list above is loaded after the action ran, so it already reflects a successful
		// change while any failure message shows on the same page.
		if(ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_view_policies");
	}
	
	private void addDocSecurityPolicy(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		// ValidationMessages in the context means a failed submit forwarded here. Reuse its
		// FormSetting so the user's input is redisplayed instead of the raw request.
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		
		FormSetting fs = hasFailureValidation ? TMWMUtil.getFormSetting(cont) : new FormSetting<String>(cont.getRequest());
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_add_policy");
	}
	
	private void doAddDocSecurityPolicy(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		User u = TMWMUtil.getUser(cont);
		
		FormSetting fs = new FormSetting<String>(cont.getRequest());
		
		// Trim before validating, so a blank-only name fails the empty check and stored names
		// carry no outer spaces.
		fs.put("name", fs.getValue("name").trim());
		
		try {
			ValidationException ve = new ValidationException();
			CtuResourceBundle rb = u.getResourceBundle();
			
			if(BasicValidation.validateEmpty(fs, "name", rb.getString("wm.label.doc_secure.policy_name"), false, ve)) {
				// -1 means a policy with this name already exists in the company.
				int policyObjKey = docSecurityIF.createDocSecurityPolicy(null, company.getCompanyKey(), fs.getValue("name"));
				if(policyObjKey == -1) {
					//同名的文件安全政策已經存在
					ve.addMessage("name", rb.getString("wm.label.doc_secure.policy_name"), false, "msg.doc_secure.same_named_policy_found");
					fs.markLabel("name");
				} else {
					// The new key goes into the FormSetting so that the forwarded
					// viewDocSecurityPolicyRules can read it through TMWMUtil.getFormSetting.
					fs.put("policyObjKey", String.valueOf(policyObjKey));
				}
			}
			
			if(ve.hasMessage()) {
				throw ve;
			}
		} catch(ValidationException ve) {
			// The FormSetting and messages must be in the context before forwarding, because the
			// target page takes its failure path from them.
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			
			this.rm.forwardRequest(cont, "doc_secure_add_policy");
			return;
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		this.rm.forwardRequest(cont, "doc_secure_view_policy_rules");
	}
	
	private void updateDocSecurityPolicy(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		FormSetting fs = null;
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		if(hasFailureValidation) {
			fs = TMWMUtil.getFormSetting(cont);
		} else {
			fs = new FormSetting<String>(cont.getRequest());
			int policyObjKey = fs.getInt("policyObjKey", -1);
			DocSecurityPolicy policy = docSecurityIF.getDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(policy == null) {
				TMWMUtil.setWarning(cont, "msg.doc_secure.policy_not_found");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			policy.toFormSetting(fs);
			// Keeps the stored name apart from the editable "name" field. A redisplay after a
			// failed update keeps this value, not the rejected input.
			fs.put("actualName", policy.getName());
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_update_policy");
	}
	
	private void doUpdateDocSecurityPolicy(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		User u = TMWMUtil.getUser(cont);
		
		FormSetting fs = new FormSetting<String>(cont.getRequest());
		
		fs.put("name", fs.getValue("name").trim());
		int policyObjKey = fs.getInt("policyObjKey", -1);
		
		try {
			ValidationException ve = new ValidationException();
			CtuResourceBundle rb = u.getResourceBundle();
			
			if(BasicValidation.validateEmpty(fs, "name", rb.getString("wm.label.doc_secure.policy_name"), false, ve)) {
				// -1 means a duplicate name and -2 means the policy is missing. Both are shown
				// against the name field.
				int ret = docSecurityIF.updateDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey, fs.getValue("name"));
				if(ret == -1) {
					//同名的文件安全政策已經存在
					ve.addMessage("name", rb.getString("wm.label.doc_secure.policy_name"), false, "msg.doc_secure.same_named_policy_found");
					fs.markLabel("name");
				} else if(ret == -2) {
					ve.addMessage("name", rb.getString("wm.label.doc_secure.policy_name"), false, "msg.doc_secure.policy_not_found");
					fs.markLabel("name");
				}
			}
			
			if(ve.hasMessage()) {
				throw ve;
			}
		} catch(ValidationException ve) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			
			this.rm.forwardRequest(cont, "doc_secure_update_policy");
			return;
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		
		TMWMUtil.setDoneMessage(cont, "msg.doc_secure.update_policy_successfully");
		// The continue button returns to this policy's rule list.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_secure_view_policy_rules?policyObjKey=" + policyObjKey, null, null);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", null);
	}
	
	private void viewDocSecurityPolicyRules(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		User u = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = u.getResourceBundle();
		
		// The policy key comes from the forwarded FormSetting (set by doAddDocSecurityPolicy)
		// unless the request itself carries policyObjKey, which then wins. With neither, the
		// lookup runs with 0.
		int policyObjKey = 0;
		FormSetting fwdFs = TMWMUtil.getFormSetting(cont);
		if(fwdFs != null) {
			policyObjKey = fwdFs.getInt("policyObjKey", -1);
		}
		
		FormSetting fs = new FormSetting<String>(cont.getRequest());
		if(fs.containsKey("policyObjKey")) {
			policyObjKey = fs.getInt("policyObjKey", -1);
		}
		
		DocSecurityPolicy policy = docSecurityIF.getDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
		if(policy == null) {
			TMWMUtil.setWarning(cont, "msg.doc_secure.policy_not_found");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		// Only archiving is handled on this page. -1 means the rule was not found under this
		// policy.
		int policyRuleObjKey = fs.getInt("policyRuleObjKey", -1);
		
		ValidationException ve = new ValidationException();
		if(fs.containsKey("doArchive")) {
			int ret = docSecurityIF.archiveDocSecurityPolicyRule(null, company.getCompanyKey(), policyObjKey, policyRuleObjKey);
			if(ret == -1) {
				ve.addMessage("msg.doc_secure.rule_not_found");
			}
		}
		
		List<DocSecurityPolicyRule> ruleList = docSecurityIF.loadDocSecurityPolicyRules(null, company.getCompanyKey(), policyObjKey, false);
		
		Map<Integer, String> groupKeyM2GroupName = new HashMap<Integer, String>();
		
		// Virtual groups are localized with the user's bundle before their names go into the map
		// the rule list uses to show group keys.
		for(UserGroup group : userIF.getUserGroups(company)) {
			if(group.isVirtualGroup()) {
				group.setLocalizedGroupID(rb);
			}
			
			groupKeyM2GroupName.put(group.getGroupKey(), group.getGroupName());
		}
		
		cont.put("policy", policy);
		cont.put("ruleList", ruleList);
		cont.put("groupKeyM2GroupName", groupKeyM2GroupName);
		
		if(ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_view_policy_rules");
	}
	
	private void addDocSecurityRule(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		
		FormSetting fs;
		
		if(hasFailureValidation) {
			fs = TMWMUtil.getFormSetting(cont);
		} else {
			fs = new FormSetting<String>(cont.getRequest());
			int policyObjKey = fs.getInt("policyObjKey", -1);
			DocSecurityPolicy policy = docSecurityIF.getDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(policy == null) {
				TMWMUtil.setWarning(cont, "msg.doc_secure.policy_not_found");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			fs.put("policyName", policy.getName());
		}
		
		List<UserGroup> userGroupList = userIF.getUserGroups(company);
		cont.put("userGroupList", userGroupList);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_add_rule");
	}
	
	private void doAddDocSecurityRule(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		User u = TMWMUtil.getUser(cont);
		
		FormSetting fs = new FormSetting<String>(cont.getRequest());
		
		int policyObjKey = fs.getInt("policyObjKey", -1);
		
		try {
			ValidationException ve = new ValidationException();
			CtuResourceBundle rb = u.getResourceBundle();
			
			if(this.validateDocSecurityPolicyRule(ve, fs, rb)) {
				// Missing flags default to "N" and are upper-cased, so "y" is stored as "Y". The
				// last flag is always "N". Missing org and group keys become -1.
				int policyRuleObjKey = docSecurityIF.createDocSecurityPolicyRule(null, company.getCompanyKey(), policyObjKey,
						fs.getValue("name"), fs.getValue("authToProjRole"), fs.getValue("authToOrgRole"), fs.getInt("authToOrgKey", -1), fs.getInt("authToGroupKey", -1),
						fs.getValue("allowsDownloadingSrcFileFlag", "N").toUpperCase(), fs.getValue("allowsNoWatermarkFlag", "N").toUpperCase(),
						fs.getValue("allowsPrintingFlag", "N").toUpperCase(), "N");
				// Any other value is the new rule's key and counts as success. -2 leaves at once
				// with a warning page, because a missing policy gives no form to redisplay.
				switch(policyRuleObjKey) {
				case -1:
					//同名的政策規則已經存在
					ve.addMessage("name", rb.getString("wm.label.doc_secure.rule_name"), false, "msg.doc_secure.same_named_rule_found");
					fs.markLabel("name");
					break;
				case -2:
					//指定的政策物件找不到
					TMWMUtil.setWarning(cont, "msg.doc_secure.policy_not_found");
					TMWMUtil.setDisplay(cont, null, null, "warning");
					return;
				case -3:
					//專案角色的值非法
					ve.addMessage("authToProjRole", rb.getString("wm.label.doc_secure.proj_role_option"), false, "msg.doc_secure.role_is_invalid");
					// Both the shared "auth" label and the specific role field are marked.
					fs.markLabel("auth");
					fs.markLabel("authToProjRole");
					break;
				case -4:
					//組織角色的值非法
					ve.addMessage("authToOrgRole", rb.getString("wm.label.doc_secure.org_role_option"), false, "msg.doc_secure.role_is_invalid");
					fs.markLabel("auth");
					fs.markLabel("authToOrgRole");
					break;
				}
			}
			
			if(ve.hasMessage()) {
				throw ve;
			}
		} catch(ValidationException ve) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			
			this.rm.forwardRequest(cont, "doc_secure_add_rule");
			return;
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		
		TMWMUtil.setDoneMessage(cont, "msg.doc_secure.create_rule_successfully");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_secure_view_policy_rules?policyObjKey=" + policyObjKey, null, null);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", null);
	}
	
	private void updateDocSecurityRule(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		
		FormSetting fs;
		
		if(hasFailureValidation) {
			fs = TMWMUtil.getFormSetting(cont);
		} else {
			fs = new FormSetting<String>(cont.getRequest());
			int policyObjKey = fs.getInt("policyObjKey", -1);
			int policyRuleObjKey = fs.getInt("policyRuleObjKey", -1);
			DocSecurityPolicy policy = docSecurityIF.getDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(policy == null) {
				TMWMUtil.setWarning(cont, "msg.doc_secure.policy_not_found");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			fs.put("policyName", policy.getName());
			
			// The rule is looked up under its policy, so a rule key paired with another policy's
			// key is not found.
			DocSecurityPolicyRule rule = docSecurityIF.getDocSecurityPolicyRule(null, company.getCompanyKey(), policyObjKey, policyRuleObjKey);
			if(rule == null) {
				TMWMUtil.setWarning(cont, "msg.doc_secure.rule_not_found");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			
			rule.toFormSetting(fs);
		}
		
		List<UserGroup> userGroupList = userIF.getUserGroups(company);
		cont.put("userGroupList", userGroupList);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_update_rule");
	}
	
}
