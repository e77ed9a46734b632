/*
 * Serves the finance management pages. Every registered request name maps to one of two handlers,
 * and each handler first checks that the company's licence includes the finance module, then
 * checks the user's permission, before choosing a display. The two main names show the main
 * finance page. All eleven report names, whatever report kind they name, lead to the same report
 * display settings.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class FinanceWIF {
  private final Logger _cat = LoggerFactory.getLogger(this.getClass());

  @Autowired
  @Qualifier("ASP")
  private RequestDispatchManager rm;

  @Autowired
  private LicenseIF licenseIF;

  @PostConstruct
  private void registerRequests() {
    // Method references stand in for ProcessRequest here; each name is bound to a handler that
    // takes the WebContext.
    rm.registerProcessRequest("finance_management", this::financeManagement);
    rm.registerProcessRequest("finance_management_main", this::financeManagement);

    // No report name has logic of its own here: all of them share financeReport and its checks.
    rm.registerProcessRequest("finance_management_report", this::financeReport);
    rm.registerProcessRequest("finance_management_report_default", this::financeReport);
    rm.registerProcessRequest("finance_management_report_income_difference", this::financeReport);
    rm.registerProcessRequest("finance_management_report_expenditure_variance", this::financeReport);

    rm.registerProcessRequest("finance_management_report_result_default", this::financeReport);
    rm.registerProcessRequest("finance_management_report_result_income_difference", this::financeReport);
    rm.registerProcessRequest("finance_management_report_result_expenditure_variance", this::financeReport);

    rm.registerProcessRequest("finance_management_report_revenue_comparison", this::financeReport);
    rm.registerProcessRequest("finance_management_report_expense_comparison", this::financeReport);

    rm.registerProcessRequest("finance_management_report_result_revenue_comparison", this::financeReport);
    rm.registerProcessRequest("finance_management_report_result_expense_comparison", this::financeReport);
  }

  private void checkLicense(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    LicenseKey licenseKey = licenseIF.getLicenseKey(company);

    // The licence is looked up per company, so every user of a company without the finance module
    // is refused.
    if(!licenseKey.hasFinanceModule()){
      throw new AccessViolationServerException("no license");
    }
  }

  private void checkUserPermission(WebContext cont) throws AccessViolationServerException {
    User user = TMWMUtil.getUser(cont);

    // Super users pass without any role; any other user needs the finance_admin role, or the
    // request fails with the user key in the message.
    if(!user.isSuperUser() && !user.hasRole("finance_admin")){
      throw new AccessViolationServerException(
          String.format("user %s has no permission to access this page", user.getUserKey())
      );
    }
  }

  private void financeManagement(WebContext cont) throws ServerException{
    // The licence is checked before the user, so without the finance module even a super user is
    // refused.
    checkLicense(cont);
    checkUserPermission(cont);

    TMWMUtil.setDisplay(cont, null, "finance_management", "finance_management_main");
  }

  private void financeReport(WebContext cont) throws ServerException{
    checkLicense(cont);
    checkUserPermission(cont);

    TMWMUtil.setDisplay(cont, null, "finance_management", "finance_management_report");
  }

}
