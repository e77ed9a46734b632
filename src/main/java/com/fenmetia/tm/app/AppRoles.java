/*
 * Role registry for the application. Construction registers each known role ID and builds the
 * default set. computeUserRoles derives a user's effective roles from the stored ones plus login,
 * guest and admin rules. The managed list names the roles held by administrators of the various
 * subsystems.
 */
package com.fenmetia.tm.app;

import com.fenmetia.framework.common.Roles;
import com.fenmetia.framework.common.RolesBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

public class AppRoles extends RolesBase {
	/**
	 * Everything an anonymous visitor gets, which is only browse.
	 */
	private static final String[] DEFAULT_ROLE_IDS = { "browse" };
	private Roles _defaultRoles = null;
	/** 屬於管理者/系統管理人員的角色群 **/
	public static final String[] MANAGED_ROLE_IDS = { "super_user", "hrbs_admin", "doc_admin", "worksheet_app", "proj",
			"mars_admin", "meeting_admin", "km_map", "km_forum", "workflow_admin", "material_user",
			"doc_delivery_admin", "equip_admin", "pip_admin", "dashboard_admin", "finance_admin" };
	/**
	 * Built for each instance from MANAGED_ROLE_IDS when the object is created.
	 */
	public final Roles MANAGED_ROLES = new Roles(MANAGED_ROLE_IDS);

	/**
	 * Protected, so instances come from subclasses or this package. Registration runs once per
	 * instance.
	 */
	protected AppRoles() {
		init();
	}

	private void init() {
		registerRole("browse"); // 一般瀏覽
		registerRole("admin"); // 系統管理者
		registerRole("login"); // 登入者
		registerRole("guest"); // 訪問模式
		registerRole("usr"); // 一般使用者帳號
		registerRole("usr_adm"); // 非訪問模式(即，只包含使用者（一般/系統）管理者帳號）
		registerRole("um"); // 系統使用者管理人員
		registerRole("proj"); // 專案人員
		// 以下角色僅供判斷使用
		registerRole("dm_admin"); // 資料管理人員
		registerRole("tm_admin"); // 工時管理人員
		registerRole("km_map"); // 知識地圖
		registerRole("km_forum"); // 知識社群
		// 以下為新增角色
		registerRole("super_user"); // 系統超級使用者
		registerRole("hrbs_admin"); // HRBS系統管理人
		registerRole("doc_admin"); // 文控管理人
		registerRole("doc_delivery_admin"); // 文件交付管理者
		registerRole("mars_admin"); // Mars系統管理人
		registerRole("workflow_admin"); // 簽核管理人
		registerRole("equip_admin"); // 資產管理人員
		registerRole("material_manage"); // 庫存管理人員
		registerRole("material_modify"); // 限定編輯庫存明細
		registerRole("material_view"); // 庫存瀏覽權限
		registerRole("can_run_cash_flow"); // 可執行現金流量功能
		registerRole("pip_admin"); // 專案管理權限
		registerRole("dashboard_admin"); // 管理Dashboard
		registerRole("finance_admin"); // 可進行財務的相關動作

		// Built after registration, from the same IDs that computeUserRoles gives to visitors.
		_defaultRoles = new Roles(DEFAULT_ROLE_IDS);
	}

	public Roles getDefaultRoles() {
		return _defaultRoles;
	}

	/**
	 * A null user gets a fresh default set. Any other user starts from the stored roles plus
	 * browse, login and usr, then gets guest or usr_adm.
	 */
	public Roles computeUserRoles(User user, Company company) {
		Roles roles = null;
		if (user == null) {
			// 訪客預設權限
			roles = new Roles(DEFAULT_ROLE_IDS);
		} else {
			roles = new Roles(user.getUserRoles());
			roles.addRole("browse");
			roles.addRole("login");
			roles.addRoles("usr");
			if (user.isGuest()) {
				roles.addRoles("guest");
				// Guests lose admin here, but the tm_admin and isAdmin checks below run afterward
				// and can add it back.
				roles.removeRole("admin");
			} else {
				roles.addRoles("usr_adm");
			}

			if (roles.hasRole("tm_admin"))
				roles.addRole("admin");
			if (user.isAdmin())
				roles.addRole("admin");
			// Admin grants 13 further roles. super_user, mars_admin, material_view,
			// material_modify and can_run_cash_flow come only from the stored roles.
			if (roles.hasRole("admin")) {
				roles.addRole("proj");
				roles.addRole("um");
				roles.addRole("km_map");
				roles.addRole("km_forum");
				roles.addRole("hrbs_admin");
				roles.addRole("doc_admin");
				roles.addRole("doc_delivery_admin");
				roles.addRole("workflow_admin");
				roles.addRole("equip_admin");
				roles.addRole("material_manage");
				roles.addRole("pip_admin");
				roles.addRole("dashboard_admin");
				roles.addRole("finance_admin");
			}
		}
		return roles;
	}
}
