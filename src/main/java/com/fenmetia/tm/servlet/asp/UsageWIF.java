/*
 * Registers the "pm_all_projects" request with the ASP dispatch manager at startup and serves it
 * by showing company-wide disk usage to admins. The handler rejects non-admin users and converts
 * the license disk quota to bytes. It then loads per-project and company usage and puts these into
 * the WebContext, along with BigDecimal helper values and a project-key map. Last, it selects the
 * admin display.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Usage;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.UsageIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class UsageWIF {
	
	private Logger _cat = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	private Application app;

	@Autowired
	private VirtualSession session;
	
	@Autowired
	@Qualifier("ASP")
	private  RequestDispatchManager rm;
	

	@Autowired
	private UsageIF _usageIF;
	

	@Autowired
	private KnowledgeIF knowledgeIF;
	
	@Autowired
	private LicenseIF licenseIF;
	
	/**
	 * Runs once after injection, so rm is available; the anonymous ProcessRequest forwards each
	 * matching request to viewAllProject on this controller.
	 */
	@PostConstruct
	private void registerRequests() {
		rm.registerProcessRequest("pm_all_projects", new ProcessRequest() {
			@Override	
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				UsageWIF.this.viewAllProject(cont);
			}
		});
	}
	
	private void viewAllProject(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser (cont);
		ProjectPath.getCachedProjectPath(cont, session, false);

		List viewAllProjs = null;
		Usage companyUsage = null;
		LicenseKey licenseKey = licenseIF.getLicenseKey(company);
		String strDiskQuota = "0.0";
		

		// The admin check runs after the license lookup but before any usage data is loaded or put
		// in the context. Non-admins get an AccessViolationServerException that names their user
		// key.
		if (!user.isAdmin()) {
			throw new AccessViolationServerException("user " +
				user.getUserKey() + " cannot view all project usage (not admin)");
		}

		// The quota is multiplied by 1024 twice, so a license quota of 5 becomes "5242880"; with
		// no license key the string stays "0.0", giving zero bytes.
		if (licenseKey != null) {
			long licenseDiskQuotaFloat = licenseKey.getDiskQuota();
			strDiskQuota = Long.toString(licenseDiskQuotaFloat * 1024 * 1024);
		}

		BigDecimal diskQuotaInBytes = new BigDecimal(strDiskQuota);
		// Exposed to the template as BigDecimal constants alongside the quota.
		BigDecimal kilo = new BigDecimal (1024.0);
		BigDecimal zero = new BigDecimal (0.0);

		cont.put("DiskQuotaInBytes", diskQuotaInBytes);
		cont.put("Kilo", kilo);
		cont.put("Zero", zero);

		HashMap projKeyToBaseMap = knowledgeIF.getProjKeyToProjBaseMap(company);
		
		// Failures are only logged. If the first call fails, both viewAllProjs and companyUsage
		// stay null; if only the second fails, companyUsage alone stays null. Either way, they are
		// still put in the context.
		try{
			viewAllProjs = _usageIF.getLoadProjUsageList(company);
			companyUsage = _usageIF.getLoadCompanyDiskUsage(company);
		} catch (Exception e) {
			_cat.warn(e.getMessage());
		}

		// File and other usage are always published as zero by this handler.
		BigDecimal fileUsage = new BigDecimal(0.0);
		BigDecimal otherUsage = new BigDecimal(0.0);
		cont.put("FileUsage", fileUsage);
		cont.put("OtherUsage", otherUsage);

		cont.put("ViewProjects", viewAllProjs);
		cont.put("CompanyUsage", companyUsage);
		cont.put("projKeyToBaseMap", projKeyToBaseMap);
		
		TMWMUtil.setDisplay(cont, null, "admin", "pm_all_projects");
	}
	
}
