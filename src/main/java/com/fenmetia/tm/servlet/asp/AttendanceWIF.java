/*
 * Gates access to the attendance pages by sending all five registered ASP request names to one
 * handler. The handler reads the company, user and domain from the web context. It asks the
 * attendance service to check the user's permission, then checks the company license for the
 * attendance module, then checks the user's ezClock access. The attendance_management template is
 * chosen only if every check passes and the session tracking table accepts the session. Otherwise
 * a forbidden response carrying a localized message from the user's resource bundle is written.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.AttendanceIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Attendance Web Tier Interface class.
 * @see RequestDispatchManager
 */

@Controller
public class AttendanceWIF {

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	@Autowired
	private AttendanceIF attendanceIF;
	@Autowired
	private LicenseIF licenseIF;
	@Autowired
	private VirtualSession session;
	
	@PostConstruct
	private void registerRequests(){
		// The anonymous handlers differ only in the name they are registered under. Each one calls
		// attendanceManagement, which never reads which name was requested.
		rm.registerProcessRequest("attendance_management", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws  ServerException, SkipTemplateException  {
				attendanceManagement(cont);
			}
		});
		rm.registerProcessRequest("attendance_management_main", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws  ServerException, SkipTemplateException  {
				attendanceManagement(cont);
			}
		});
		rm.registerProcessRequest("attendance_management_setting", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws  ServerException, SkipTemplateException  {
				attendanceManagement(cont);
			}
		});
		rm.registerProcessRequest("attendance_management_report", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws  ServerException, SkipTemplateException  {
				attendanceManagement(cont);
			}
		});
		rm.registerProcessRequest("attendance_management_report_result", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws  ServerException, SkipTemplateException  {
				attendanceManagement(cont);
			}
		});
	}


	/**
	 * Any exception inside the try becomes the same AccessViolationServerException, so callers
	 * cannot tell a missing module from a failed company or license lookup. This includes a null
	 * license key and the check's own throw.
	 */
	private void checkLicense(WebContext cont) throws  AccessViolationServerException {

		try {
			Company company = TMWMUtil.getCompany(cont);
			LicenseKey licenseKey = licenseIF.getLicenseKey(company);
			if (!licenseKey.hasAttendanceModule()) {
				throw new AccessViolationServerException("no permission to access Attendance");
			}
		} catch(Exception e) {
			throw new AccessViolationServerException("no permission to access Attendance");
		}
	}

	private void attendanceManagement(WebContext cont) throws  AccessViolationServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		// The permission check runs before the license check. A throw from checkLicense ends the
		// request before any session is recorded for ezClock.
		attendanceIF.checkUserPermission(user);
		checkLicense(cont);
		if (user.canAccessEzClock()) {
			try {
				// If tracking throws ConcurrentUserLimitViolationServerException, setDisplay is
				// skipped. The catch then answers forbidden, with "ezClock" placed into the
				// {module_name} slot of the message.
				session.maintainSessionTrackingTable(company, user, domain.getDomainID(), cont.getRequest().getSession(), VirtualSession.Module.ezClock);
				TMWMUtil.setDisplay(cont, null, "attendance_management", "attendance_management");
			} catch (ConcurrentUserLimitViolationServerException ex) {
				//return response Forbidden
				TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.concurrent_module_user_limit_violation").replace("{module_name}", "ezClock"));
			}
		} else {
			//return response Forbidden
			TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.warning.module_can_access"));
		}
	}

}
