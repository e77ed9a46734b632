package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetUda;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller for the ASP dispatcher's worksheet and master data UDA and BIA configuration
 * requests. Every handler that writes first checks that the user can manage the worksheet before
 * calling the service. Field order also accepts the super_user role.
 */
@Controller
public class WorkSheetUdaWIF {
	private Logger _cat = LoggerFactory.getLogger(getClass());

	@Autowired
	private Application app;

	@Autowired
	private VirtualSession session;

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private UdaIF udaIF;

	@Autowired
	private TriggerIF triggerIF;

	@Autowired
	private WorkSheetIF workSheetIF;

	/**
	 * Each request name is bound to its handler once injection is done. The names must match the
	 * targets passed to rm.forwardRequest below, such as "wsu_view_worksheet_udas", or forwards to
	 * them no longer reach these handlers.
	 */
	@PostConstruct
	private void registerRequests() {
		rm.registerProcessRequest("wsu_view_worksheet_udas", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewWorkSheetUdas(cont);
			}
		});

		rm.registerProcessRequest("wsu_add_uda", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				addUda(cont);
			}
		});

		rm.registerProcessRequest("wsu_do_add_uda", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doAddUda(cont);
			}
		});

		rm.registerProcessRequest("wsu_update_uda", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				updateUda(cont);
			}
		});

		rm.registerProcessRequest("wsu_do_update_uda", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
				doUpdateUda(cont);
			}
		});

		rm.registerProcessRequest("wsu_del_uda", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				deleteUda(cont);
			}
		});

		rm.registerProcessRequest("wsu_view_worksheet_bias", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewWorkSheetBias(cont);
			}
		});

		rm.registerProcessRequest("wsu_enable_worksheet_bias", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				enableWorkSheetBias(cont);
			}
		});

		rm.registerProcessRequest("wsu_view_masterdata_bias", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewMasterDataBias(cont);
			}
		});

		rm.registerProcessRequest("wsu_enable_masterdata_bias", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				enableMasterDataBias(cont);
			}
		});

		rm.registerProcessRequest("wsu_view_masterdata_udas", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewMasterDataUdas(cont);
			}
		});

		rm.registerProcessRequest("ws_set_field_display_order", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				setFieldOrder(cont);
			}
		});

		rm.registerProcessRequest("ws_do_set_field_display_order", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doSetFieldOrder(cont);
			}
		});

		rm.registerProcessRequest("ws_set_masterdata_uda_key_index", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				setMasterDataUdaKeyIndex(cont);
			}
		});

		rm.registerProcessRequest("wsu_update_bias", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
				updateMasterDataBiaAttribute(cont);
			}
		});

		rm.registerProcessRequest("wsu_do_update_bias", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
				doUpdateMasterDataBiaAttribute(cont);
			}
		});
	}


	/*--- requests process --------------------------------------------*/
	/**
	 * View list of worksheet user defined attributes. This will set context
	 * object "SelectedUdaSet" for current used uda set number.
	 */
	private void viewWorkSheetUdas(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());

		// store cached project path (if not already exist)
		ProjectPath.getCachedProjectPath(cont, session, true, false, true);

		// get company and user IDs
		TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);

		// Unlike viewMasterDataUdas, this always overwrites SelectedUdaSet, taking uda_set from
		// the request or 16 when it is absent.
		cont.put("SelectedUdaSet", fs.getInt("uda_set", 16));

		// assign dummy list
		ArrayList udasInConditions = new ArrayList();
		// An empty list is always supplied under UdasInConditions here.
		cont.put("UdasInConditions", udasInConditions);

		// set display
		TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_view_worksheet_udas");
	}

	/**
	 * Add worksheet uda. If uda_level=3: add new worksheet uda. If
	 * uda_level=4: add new master_data uda.
	 */
	private void addUda(WebContext cont) throws ServerException, SkipTemplateException {
		// get company id
		TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int udaLevel = fs.getInt("uda_level", -1);
		String continued = (String) fs.getValue("continued");// continue to add
																// uda

		// add uda_attr3 default value, "not hide" is the default value
		fs.put("uda_attr3", "N");

		// uda_attr3 was forced to "N" above, before the cancel and uda_type branches. Both forms
		// rendered from here therefore show "N" whatever the request sent.
		boolean isWorkSheetUDA = (udaLevel == 3);
		boolean isMaterDataUDA = (udaLevel == 4);

		// cancel request
		if (cont.getRequest().getParameter("cancel") != null) {
			// Cancel is handled before the user, permission and level checks. It only forwards
			// back to the list for the given level and changes nothing. An unknown level goes to
			// "display".
			cont.put("continued", continued.equalsIgnoreCase("true"));
			cont.put("SelectedUdaSet", fs.getInt("uda_set", 0));

			// process for worksheet uda
			if (isWorkSheetUDA) {
				rm.forwardRequest(cont, "wsu_view_worksheet_udas");
			} else
			// process for master_data uda
			if (isMaterDataUDA) {
				rm.forwardRequest(cont, "wsu_view_masterdata_udas");
			} else {
				rm.forwardRequest(cont, "display");
			}
			return;
		}

		// get user id
		User user = TMWMUtil.getUser(cont);

		// check user permission, user must be worksheet manager
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		// Permission is checked before the level, so an invalid uda_level from a non-manager
		// reports the access violation first.
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot add worksheet master data uda" + pp.getWorkSheetObjKey());
		}

		// must specify location of uda
		if (!(isWorkSheetUDA || isMaterDataUDA)) {
			throw new InvalidParameterServerException("invalid or missing uda level indicator " + udaLevel);
		}
		cont.put("uda_level", udaLevel);

		int udaSet = fs.getInt("uda_set", 0);
		cont.put("SelectedUdaSet", udaSet);

		// assign dummy list
		ArrayList<Integer> udasInConditions = new ArrayList<Integer>();
		cont.put("UdasInConditions", udasInConditions);

		// go to page to create UDA (all fields)
		if (!fs.containsKey("uda_type"))
		{
			// assigner fs
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_add_uda");
		} else {
			// A request that carries uda_type is validated here and moves on to wsu_do_add_uda. A
			// request without it gets the wsu_add_uda page above.
			int udaType = fs.getInt("uda_type", -1);
			// Only these type codes are accepted. Any other value, including 7, 10 and the -1
			// default, raises InvalidParameterServerException.
			switch( udaType ) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 11:
				cont.put("SelectedUdaSet", fs.getInt("uda_set", 0));
				// assigner fs
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_do_add_uda");
				break;
			default: // invalid uda type
				throw new InvalidParameterServerException("invalid uda type " + udaType);
			}
		}
	}

	/**
	 * Do add worksheet uda def. If uda_level=3: add new worksheet uda. If
	 * uda_level=4: add new master_data uda.
	 */
	private void doAddUda(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		int udaLevel = fs.getInt("uda_level", -1);
		String continued = (String) fs.getValue("continued");
		boolean isWorkSheetUDA = (udaLevel == 3);
		boolean isMaterDataUDA = (udaLevel == 4);

		// cancel request
		if (cont.getRequest().getParameter("cancel") != null) {
			// Same cancel handling as addUda, done before the user lookup, the permission check
			// and any write.
			cont.put("continued", continued.equalsIgnoreCase("true"));
			cont.put("SelectedUdaSet", fs.getInt("uda_set", 0));

			// process for worksheet uda
			if (isWorkSheetUDA) {
				rm.forwardRequest(cont, "wsu_view_worksheet_udas");
			} else
			// process for master_data uda
			if (isMaterDataUDA) {
				rm.forwardRequest(cont, "wsu_view_masterdata_udas");
			} else {
				rm.forwardRequest(cont, "display");
			}
			return;
		}

		// get company and user IDs
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// check user permission, user must be worksheet manager
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot add worksheet master data uda" + pp.getWorkSheetObjKey());
		}

		// add uda into worksheet
		try {
			udaIF.addWorkSheetUdaDef(company, user, pp.getWorkSheet(), fs);
		} catch (ValidationException ve) {
			// set original uda_attr4 for display
			String udaAttr4 = (String) fs.getValue("uda_attr4");
			// On a validation failure the raw uda_attr4 string is split into tokens, and each
			// token is stored under its own key. For example, tokens "a" and "b" give uda_attr4_a
			// = "a" and uda_attr4_b = "b" in the redisplayed form.
			List udaAttr4List = udaIF.makeTokensForUdaIF(udaAttr4);
			for (int i = 0; i < udaAttr4List.size(); i++) {
				fs.put("uda_attr4_" + udaAttr4List.get(i), "" + udaAttr4List.get(i));
			}

			// assigner uda name
			cont.put("uda_name_en", fs.getValue("uda_name_en"));
			cont.put("uda_name_tw", fs.getValue("uda_name_tw"));
			cont.put("uda_name_cn", fs.getValue("uda_name_cn"));

			cont.put("SelectedUdaSet", fs.getInt("uda_set", 16));
			// show validation message
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			// assigner fs
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_do_add_uda");
			return;
		}

		// done subpage
		cont.put("done_msg", "msg.done.add_uda");
		cont.put("uda_level", fs.getValue("uda_level"));
		cont.put("SelectedUdaSet", fs.getInt("uda_set", 16));
		// continued is forced to true and the wsu_add_uda page is shown again, so a successful add
		// leads straight into entering the next UDA.
		cont.put("continued", true);

		// get cached project path again
		pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);

		// assigner fs
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_add_uda");
	}

	/**
	 * Display input form to update worksheet uda def.
	 */
	private void updateUda(WebContext cont) throws ServerException {
		// get user id
		User user = TMWMUtil.getUser(cont);

		// check user permission, user must be worksheet manager
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);

		if (!pp.canManage()) {
			String msg = String.format("user %d cannot update uda of worksheet %d", user.getUserKey(),
					pp.getWorkSheetObjKey());
			throw new AccessViolationServerException(msg);
		}

		// get edited uda def object
		FormSetting fs = new FormSetting(cont.getRequest());
		WorkSheetUda workSheetUda = pp.getWorkSheet().getWorkSheetUda();
		int udaRefNo = fs.getInt("uda_ref_no", -1);
		int udaSet = fs.getInt("uda_set", 0);
		UdaDef udaDef = workSheetUda.getUdaDef(udaSet, udaRefNo);

		// uda def must exist
		if (udaDef == null) {
			// The lookup uses uda_set, defaulting to 0, and uda_ref_no, defaulting to -1. When no
			// def matches, the request fails instead of showing an empty form.
			String msg = String.format("Invalid UDA found : worksheet %d, uda set %d, udaRefNo %d",
					pp.getWorkSheetObjKey(), udaSet, udaRefNo);
			throw new InvalidParameterServerException(msg);
		}
		cont.put("EditUdaDef", udaDef);

		// store uda set number
		cont.put("SelectedUdaSet", fs.getInt("uda_set", 0));

		// assigner uda attribute
		udaDef.toFormSetting(fs);

		// After copying the def into the form, a missing or empty uda_attr3 defaults to "N".
		// uda_attr2 below gets the same default.
		if (fs.getValue("uda_attr3") == null
				|| fs.getValue("uda_attr3").equals("")) {
			fs.put("uda_attr3", "N");
		}
		if (fs.getValue("uda_attr2") == null || fs.getValue("uda_attr2").equals("")) {
			fs.put("uda_attr2", "N");
		}

		String uda_attr6 = udaDef.getUdaAttr6();
		// The def's uda_attr6 is shown as uda_is_private, and a null attribute shows as "N".
		if (uda_attr6 != null) {
			fs.put("uda_is_private", uda_attr6);
		} else {
			fs.put("uda_is_private", "N");
		}

		// assigner fs
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_update_uda");
	}

	/**
	 * Do Update worksheet uda def.
	 */
	private void doUpdateUda(WebContext cont) throws ServerException, SkipTemplateException {
		// get uda ref no
		FormSetting fs = new FormSetting(cont.getRequest());
		int udaRefNo = fs.getInt("uda_ref_no", -1);
		// The UDA kind comes from the ref number here, not from a uda_level parameter as in the
		// add flow. A ref number of neither kind sends cancel to "display" and leaves the done
		// button's menu tag empty.
		boolean isWorkSheetUda = (WorkSheetUda.isWorkSheetUDA(udaRefNo));
		boolean isMasterDataUDA = (WorkSheetUda.isMasterDataUDA(udaRefNo));
		int udaSet = fs.getInt("uda_set", 0);

		// cancel request
		if (cont.getRequest().getParameter("cancel") != null) {
			cont.put("SelectedUdaSet", udaSet);
			if (isWorkSheetUda) {
				rm.forwardRequest(cont, "wsu_view_worksheet_udas");
			} else
			if (isMasterDataUDA) {
				rm.forwardRequest(cont, "wsu_view_masterdata_udas");
			} else {
				rm.forwardRequest(cont, "display");
			}
			return;
		}

		// get company and user IDs
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// check user permission, user must be worksheet manager
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		if (!pp.canManage()) {
			String msg = String.format("user %d cannot update uda of worksheet %d", user.getUserKey(),
					pp.getWorkSheetObjKey());
			throw new AccessViolationServerException(msg);
		}

		// get worksheet uda def object
		WorkSheetUda workSheetUda = pp.getWorkSheet().getWorkSheetUda();
		UdaDef udaDef = workSheetUda.getUdaDef(udaSet, udaRefNo);

		// uda def must exist
		if (udaDef == null) {
			// The def is looked up again on submit and must still exist before
			// updateWorkSheetUdaDef receives it.
			String msg = String.format("Invalid UDA found : worksheet %d, uda set %d, udaRefNo %d",
					pp.getWorkSheetObjKey(), udaSet, udaRefNo);
			throw new InvalidParameterServerException(msg);
		}

		// update worksheet uda
		try {
			udaIF.updateWorkSheetUdaDef(company, user, pp.getWorkSheet(), udaDef, fs);
		} catch (ValidationException ve) {
			// set original uda_attr4 for display
			String udaAttr4 = (String) fs.getValue("uda_attr4");
			// Same token expansion as in doAddUda, done before the update form is shown again with
			// the validation messages.
			List udaAttr4List = udaIF.makeTokensForUdaIF(udaAttr4);
			for (int i = 0; i < udaAttr4List.size(); i++) {
				fs.put("uda_attr4_" + udaAttr4List.get(i), "" + udaAttr4List.get(i));
			}
			// show validation message
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			cont.put("EditUdaDef", udaDef);
			cont.put("SelectedUdaSet", udaSet);

			// assigner fs
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_update_uda");
			return;
		}

		// switch pathfile according to udalevel
		String menuTag = "";
		if (isWorkSheetUda) {
			menuTag = "wsu_view_worksheet_udas";
		}
		// Both tests run, so if a ref number counted as both kinds, the master data list would
		// win.
		if (isMasterDataUDA) {
			menuTag = "wsu_view_masterdata_udas";
		}

		// done subpage
		TMWMUtil.setDoneMessage(cont, "msg.done.update_uda_def");

		// add done button which makes user continue to update worksheet data
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "uda_set",
				fs.getValue("uda_set"));

		TMWMUtil.setDisplay(cont, null, "ws_view_config", null);
	}

	/**
	 * Perform delete WorkSheet Uda.
	 */
	private void deleteUda(WebContext cont) throws ServerException, SkipTemplateException {
		// get company and user IDs
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// check user permission, user must be worksheet manager
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot delete worksheet uda" + pp.getWorkSheetObjKey());
		}

		// get udaSet and UdaRefNo
		FormSetting fs = new FormSetting(cont.getRequest());
		int udaRefNo = fs.getInt("uda_ref_no", -1);
		boolean isWorkSheetUda = (WorkSheetUda.isWorkSheetUDA(udaRefNo));
		boolean isMasterDataUda = (WorkSheetUda.isMasterDataUDA(udaRefNo));
		// The set passed to the delete is not always the posted one. A worksheet UDA is always
		// deleted from set 16. Any other ref number uses the posted uda_set, or 17 when it is
		// absent.
		int udaSet = 0;
		if (isWorkSheetUda) {
			udaSet = 16;
		} else {
			udaSet = fs.getInt("uda_set", 17);
		}

		// delete worksheet uda
		try {
			udaIF.deleteWorkSheetUdaDef(company, user, pp.getWorkSheet(), udaSet, udaRefNo);
		} catch (ValidationException ve) {
			// show validation message
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

			// assigner fs
			TMWMUtil.setFormSetting(cont, fs);

			// go back to prevoius page on validation checking
			String backAction = (isWorkSheetUda ? "wsu_view_worksheet_udas" : "wsu_view_masterdata_udas");
			// A validation failure forwards back to the list for the UDA kind. Only worksheet ref
			// numbers go to the worksheet list; all others go to the master data list.
			rm.forwardRequest(cont, backAction);
			return;
		}

		// switch pathfile according to udalevel
		String menuTag = "";
		if (isWorkSheetUda) {
			menuTag = "wsu_view_worksheet_udas";
		}
		if (isMasterDataUda) {
			menuTag = "wsu_view_masterdata_udas";
		}

		// done subpage
		String subpageDone = null;
		TMWMUtil.setDoneMessage(cont, "msg.done.delete_uda_def", subpageDone);

		// add done button, subpage continued after deleting worksheet uda
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "uda_set",
				fs.getValue("uda_set"));

		TMWMUtil.setDisplay(cont, null, "ws_view_config", null);
	}

	/**
	 * List worksheet BIAs.
	 */
	private void viewWorkSheetBias(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// store cached project path (if not already exist)
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);

		// get worksheet BIAs
		List<HashMap<String, Object>> biaList = udaIF.getWorkSheetBIAs(company, pp.getWorkSheet(), user);
		// The BIA list is fetched for the current user and worksheet on every view. Nothing here
		// caches it.
		cont.put("biaList", biaList);

		// assigner fs
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_view_worksheet_bias");
	}

	/**
	 * Enable worksheet bias.
	 */
	private void enableWorkSheetBias(WebContext cont) throws ServerException {
		// get company and user IDs
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());

		// get cached project path
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		WorkSheet workSheet = pp.getWorkSheet();

		// check user permission, user must be worksheet manager
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot enable BIA set of WorkSheet " + pp.getWorkSheetObjKey());
		}

		// update invisible worksheet BIAs
		udaIF.updateWorkSheetInvisibleBIAs(company, user, workSheet, fs);

		// done subpage
		TMWMUtil.setDoneMessage(cont, "wm.msg.bia.enabled");

		// add done button, subpage continued after enabling worksheet bias
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "ws_view_config", "uda_set",
				Integer.toString(16));

		// The continue button set above returns to the configuration page with uda_set 16.
		// enableMasterDataBias uses 17 instead.
		TMWMUtil.setDisplay(cont, null, "ws_view_config", null);
	}

	/**
	 * Display masterdata BIAs page.
	 */
	private void viewMasterDataBias(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());

		// store cached project path (if not already exist)
		ProjectPath.getCachedProjectPath(cont, session, true, false, true);

		// assigner fs
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_view_masterdata_bias");
	}

	/**
	 * Enable master data bias.
	 */
	private void enableMasterDataBias(WebContext cont) throws ServerException, SkipTemplateException {
		// get company and user IDs
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// create parameter object
		FormSetting fs = new FormSetting(cont.getRequest());

		// get cached project path
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		WorkSheet workSheet = pp.getWorkSheet();

		// check user permission, user must be worksheet manager
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot enable BIA set of master data " + pp.getWorkSheetObjKey());
		}

		// update master data BIAs
		try {
			udaIF.updateMasterDataBIAs(company, user, workSheet, fs);
		} catch (ValidationException e) {
			// show validation message
			TMWMUtil.setValidationMessages(cont, e.getMessages());

			// assigner fs
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "wsu_view_masterdata_bias");
			// Returning here skips the reset of the worksheet BIA list below, which runs only
			// after updateMasterDataBIAs succeeds.
			return;
		}

		// reset the worksheet bia list
		workSheetIF.resetWorkSheetBia(company, workSheet);

		// done subpage
		TMWMUtil.setDoneMessage(cont, "msg.bia.masterdata_enabled");

		// add done button, subpage continued after enabling masterdata bias
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "ws_view_config", "uda_set",
				Integer.toString(17));

		// The continue button set above returns with uda_set 17, matching the master data default
		// used in viewMasterDataUdas.
		TMWMUtil.setDisplay(cont, null, "ws_view_config", null);
	}

	/**
	 * View list of masterdata user defined attributes. This will set context
	 * object "SelectedUdaSet" for current used uda set number if not already
	 * set.
	 */
	private void viewMasterDataUdas(WebContext cont) throws ServerException {
		// get company
		TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// store cached project path (if not already exist)
		ProjectPath.getCachedProjectPath(cont, session, true, false, true);

		// get user
		TMWMUtil.getUser(cont);

		// default to master data uda set
		int udaSet = 17;

		// A SelectedUdaSet already in the context wins over the uda_set parameter. The cancel
		// branches of addUda and doAddUda put one before forwarding here. Only when none is
		// present is uda_set read, falling back to 17.
		if (!cont.containsKey("SelectedUdaSet")) {
			if (fs.containsKey("uda_set")) {
				udaSet = fs.getInt("uda_set", 17);
			}
			cont.put("SelectedUdaSet", udaSet);
		}

		// assigner fs
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_view_masterdata_udas");

	}

	/**
	 * Set worksheet attributes display order.
	 */
	private void setFieldOrder(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());

		// store cached project path (if not already exist)
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);

		// get user
		User user = TMWMUtil.getUser(cont);
		WorkSheet workSheet = pp.getWorkSheet();
		// Besides worksheet managers, users with the super_user role may view and change the field
		// order. doSetFieldOrder applies the same rule.
		if (!pp.canManage() && !user.hasRole("super_user")) {
			// user does not have permission
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot set worksheet field display order " + pp.getWorkSheetObjKey());
		}

		int udaSet = fs.getInt("uda_set", 17);
		cont.put("uda_set", udaSet);
		cont.put("workSheet", workSheet);

		List<ProjAttributeDef> workSheetAttrList = pp.getWorkSheet().getWorkSheetAttribute()
				.getAllAttributeOrder(udaSet);
		cont.put("workSheetAttrList", workSheetAttrList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_view_config", "ws_set_field_display_order");
	}

	/**
	 * Do set worksheet field display order, or restore the default order.
	 */
	private void doSetFieldOrder(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// store cached project path (if not already exist)
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);

		// get user
		User user = TMWMUtil.getUser(cont);
		WorkSheet workSheet = pp.getWorkSheet();
		if (!pp.canManage() && !user.hasRole("super_user")) {
			// user does not have permission
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot set worksheet field display order " + pp.getWorkSheetObjKey());
		}

		int udaSet = fs.getInt("uda_set", 17);
		// for restore default
		boolean isRestoreDefault = (fs.getValue("restore", "N").equalsIgnoreCase("Y"));

		// Only "Y", in any case, restores the default order. A missing restore parameter means the
		// posted order is applied.
		if (isRestoreDefault) {
			// restore default
			udaIF.reStoreDefaultSortWorkSheetAttributes(company, workSheet, udaSet);

		} else {
			udaIF.reorderWorkSheetAttributes(company, workSheet, udaSet, fs);
		}

		// refresh workSheet
		workSheet = workSheetIF.getWorkSheet(company, workSheet.getWorkSheetObjKey());
		// The worksheet was reloaded after the reorder or restore, and the rebuilt path is cached.
		// setFieldOrder reads the attribute order from the cached path's worksheet. Without this
		// the forwarded page would list the order from before the change.
		pp = new ProjectPath(company, user, workSheet, false);
		ProjectPath.cacheProjectPath(cont, session, pp, false, true);

		// back to the field display order page
		cont.put("uda_set", udaSet);
		rm.forwardRequest(cont, "ws_set_field_display_order");
	}

	/**
	 * Set master data key index.
	 */
	private void setMasterDataUdaKeyIndex(WebContext cont) throws ServerException, SkipTemplateException {
		// get company and user IDs
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// create parameter object
		FormSetting fs = new FormSetting(cont.getRequest());

		// get project path
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		// Unlike the other handlers, the path here comes from computeProjectPath with the form,
		// not from the cached path.
		WorkSheet workSheet = pp.getWorkSheet();

		// check user permission, user must be worksheet manager
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot set masterdata key index " + pp.getWorkSheetObjKey());
		}

		// get the udaSet for later continued button front
		int udaSet = 0;
		// uda_set is only used for the continue button. Without it the button carries set 0.
		if (fs.containsKey("uda_set")) {
			udaSet = fs.getInt("uda_set", 0);
		}
		cont.put("SelectedUdaSet", udaSet);

		// set master data key index
		try {
			workSheetIF.setMasterDataKeyIndex(user, company, workSheet, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			// A validation failure goes back to the configuration page without changing the cached
			// path.
			rm.forwardRequest(cont, "ws_view_config");
			return;
		}

		// done subpage
		try {
			// The project path is rebuilt from the worksheet key after the key index changes. If
			// the user no longer passes the access check, the cached path is cleared. The page is
			// then shown without a done message or button.
			pp = new ProjectPath(company, user, pp.getWorkSheetObjKey(), false, true);
			// done message and button
			String menuLabel = "ws_view_config";
			TMWMUtil.setDoneMessage(cont, "msg.done.set_worksheet_key_index");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuLabel, "uda_set",
					"" + udaSet);
		} catch (AccessViolationServerException e) {
			// clear cached project path
			ProjectPath.cacheProjectPath(cont, session, (ProjectPath) null, false, true);
		}
		String menuLabel = "ws_view_config";
		TMWMUtil.setDisplay(cont, null, menuLabel, null);
	}

	/**
	 * Display input form to update worksheet masterdata bia attribute name.
	 */
	private void updateMasterDataBiaAttribute(WebContext cont) throws ServerException, SkipTemplateException {
		// get company and user IDs
		TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);

		// create parameter object
		new FormSetting(cont.getRequest());

		// get cached project path
		ProjectPath.getCachedProjectPath(cont, session, true, false, true);

		// set display
		TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_update_bias");

	}

	/**
	 * Do update masterdata bia attribute name.
	 */
	private void doUpdateMasterDataBiaAttribute(WebContext cont) throws ServerException, SkipTemplateException {
		// get company and user IDs
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// create parameter object
		FormSetting fs = new FormSetting(cont.getRequest());

		// get cached project path
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);

		// cancel request
		if (cont.getRequest().getParameter("cancel") != null) {
			// Cancel is checked after the project path is loaded but before the permission check.
			// It forwards back to the master data BIA page without changing anything.
			rm.forwardRequest(cont, "wsu_view_masterdata_bias");
			return;
		}

		// check user permission, user must be worksheet manager
		if (!pp.canManage()) {
			String msg = String.format("user %d cannot update bia of masterdata %d", user.getUserKey(),
					pp.getWorkSheetObjKey());
			throw new AccessViolationServerException(msg);
		}

		// update behavior
		try {
			// The attribute update goes through workSheetIF, not udaIF like the other UDA and BIA
			// writes.
			workSheetIF.updateMasterDataBiaAttribute(company, user, pp.getWorkSheet(), fs);
		} catch (ValidationException ve) {
			// show validation message
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

			// assigner fs
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "ws_view_config", "wsu_update_bias");
			return;
		}

		// done subpage
		TMWMUtil.setDoneMessage(cont, "msg.done.update_bia_def");

		// add done button, subpage continued after updating masterdata bia
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "wsu_view_masterdata_bias",
				null, null);

		TMWMUtil.setDisplay(cont, null, "ws_view_config", null);
	}

}
