/*
 * Handles the company pages of the administration interface. Once the bean is built,
 * registerRequests sorts the JVM time zone IDs once and binds seven command names on the ADMIN
 * dispatch manager to private handlers. The pages come in pairs: a display command looks up the
 * domain or company named in the request and fills the WebMacro context for a form. The matching
 * "do" command validates and saves the submitted form, then either sets a done message or
 * re-renders the same form with the validation messages and the submitted values. A handler that
 * gets an unknown domain or company ID throws InvalidParameterServerException instead of
 * rendering.
 */
package com.fenmetia.tm.servlet.admin;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserCount;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class AdminCompanyWIF {
  private Logger _cat = LoggerFactory.getLogger(getClass());

  @SuppressWarnings("unused")
  private Application _app;

  @Autowired
  private VirtualSession session;
  @Autowired
  @Qualifier("ADMIN")
  private RequestDispatchManager rm;

  /*
   * timezone business data
   */
  private String[] _sortedTimezoneIDs = TimeZone.getAvailableIDs();

  @Autowired
  private CompanyIF _companyIF = null;
  @Autowired
  private LicenseIF _licenseIF = null;
  @Autowired
  private DomainIF domainIF = null;
  @Autowired
  private ProjectIF projectIF;
  @Autowired
  private UserIF userIF = null;

  /*
   * init
   */
  @PostConstruct
  private void registerRequests() {
    // Sorted in place once here, so every form that offers time zones gets the same alphabetical
    // list without sorting on each request.
    Arrays.sort(_sortedTimezoneIDs);

    /*
     * company administration related requests
     */
    rm.registerProcessRequest("adm_view_company", new ProcessRequest() {
      // Each registered request only hands the web context to the private handler of the matching
      // name; the command string is the key given to registerProcessRequest.
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        viewCompany(cont);
      }
    });
    rm.registerProcessRequest("adm_add_company", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        addCompany(cont);
      }
    });
    rm.registerProcessRequest("adm_do_add_company", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        doAddCompany(cont);
      }
    });
    rm.registerProcessRequest("adm_update_company", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        updateCompany(cont);
      }
    });
    rm.registerProcessRequest("adm_do_update_company", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        doUpdateCompany(cont);
      }
    });
    rm.registerProcessRequest("adm_com_password", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        comPassword(cont);
      }
    });
    rm.registerProcessRequest("adm_do_com_password", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        doComPassword(cont);
      }
    });
  }

  /**
   * Looks the company up by both domain_id and company_id, and turns a null result into an
   * InvalidParameterServerException that carries both IDs. The page then gets the company, its
   * user count and its task counts.
   */
  private void viewCompany(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting<>(cont.getRequest());
    String domainID = fs.getValue("domain_id");
    String companyID = fs.getValue("company_id");
    Company company = _companyIF.findCompany(domainID, companyID);
    if (company == null) {
      throw new InvalidParameterServerException("invalid domain id/company id " + domainID + "/" + companyID);
    }

    UserCount uc = userIF.countUsers(company);
    List taskCountList = projectIF.countTasks(company);

    cont.put("ViewCompany", company);
    cont.put("UserCount", uc);
    cont.put("TaskCountList", taskCountList);

    TMWMUtil.setDisplay(cont, null, "adm_view_company", "adm_view_company");
  }

  /**
   * The domain must exist before a company form is shown. The request's own form values are put
   * back into the context, so the form keeps anything already passed in, and the license key and
   * time zone list are added for the form.
   */
  private void addCompany(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting<>(cont.getRequest());
    String domainID = fs.getValue("domain_id");
    Domain domain = domainIF.getDomainByDomainID(domainID);
    if (domain == null) {
      throw new InvalidParameterServerException("invalid domain id " + domainID);
    }

    TMWMUtil.setFormSetting(cont, fs);

    cont.put("AdminDomain", domain);
    cont.put("TimezoneIDList", _sortedTimezoneIDs);
    cont.put("LicenseKey", _licenseIF.getLicenseKey());
    Domain companyDomain = domainIF.getDomainByDomainID(domainID);
    cont.put("companyDomain", companyDomain);
    TMWMUtil.setDisplay(cont, null, "adm_add_company", "adm_add_company");
  }

  /**
   * Validates with null as the existing company, which marks this as a create, while the update
   * path below passes the stored company. createCompany runs only after validateCompanySetting
   * returns normally. A ValidationException from either call leads to the same form re-rendered
   * with messages.
   */
  private void doAddCompany(WebContext cont) throws ServerException {
    FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
    String domainID = fs.getValue("domain_id");
    Domain domain = domainIF.getDomainByDomainID(domainID);
    Company company = TMWMUtil.getCompany(cont);
    int companyKey = company.getCompanyKey();

    if (domain == null) {
      throw new InvalidParameterServerException("invalid domain id " + domainID);
    }

    HttpLanguage httpLang = HttpLanguage.toHttpLanguage(domain.getLanguage());
    CtuResourceBundle.getCtuResourceBundle(
        "message", httpLang.getLocale(), companyKey);

    try {
      _companyIF.validateCompanySetting(domain, fs, null);
      _companyIF.createCompany(domain, fs);

      TMWMUtil.setDoneMessage(cont, "msg.done.new_company");

    } catch (ValidationException ve) {
      // This model mirrors the one addCompany builds, so both must be kept in step when the add
      // form needs a new value.
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);

      cont.put("AdminDomain", domain);
      cont.put("TimezoneIDList", _sortedTimezoneIDs);
      cont.put("LicenseKey", _licenseIF.getLicenseKey());
      Domain companyDomain = domainIF.getDomainByDomainID(domainID);
      cont.put("companyDomain", companyDomain);
      TMWMUtil.setDisplay(cont, null, "adm_add_company", "adm_add_company");
    }
  }

  /**
   * Unlike addCompany, the form settings are filled from the stored company through toFormSetting
   * before being published, so the edit form opens with the company's current values. The request
   * only supplies domain_id and company_id.
   */
  private void updateCompany(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting<>(cont.getRequest());
    String domainID = fs.getValue("domain_id");
    String companyID = fs.getValue("company_id");
    Company company = _companyIF.findCompany(domainID, companyID);
    if (company == null) {
      throw new InvalidParameterServerException("invalid domain id/company id " + domainID + "/" + companyID);
    }

    company.toFormSetting(fs);

    cont.put("EditCompany", company);
    cont.put("TimezoneIDList", _sortedTimezoneIDs);
    TMWMUtil.setFormSetting(cont, fs);
    cont.put("LicenseKey", _licenseIF.getLicenseKey());
    Domain companyDomain = domainIF.getDomainByDomainID(domainID);
    cont.put("companyDomain", companyDomain);
    TMWMUtil.setDisplay(cont, null, "adm_update_company", "adm_update_company");
  }

  /**
   * Passing the found company to validateCompanySetting lets validation treat it as the existing
   * record, and updateCompanyAdminData runs only after validation passes. On failure the model of
   * updateCompany is rebuilt from the submitted form rather than from the stored company, so the
   * user's edits are kept.
   */
  private void doUpdateCompany(WebContext cont) throws ServerException {
    FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
    String domainID = fs.getValue("domain_id");
    String companyID = fs.getValue("company_id");

    Domain domain = domainIF.getDomainByDomainID(domainID);
    Company company = _companyIF.findCompany(domainID, companyID);
    if (company == null) {
      throw new InvalidParameterServerException("invalid domain id/company id " + domainID + "/" + companyID);
    }

    try {
      _companyIF.validateCompanySetting(domain, fs, company);
      _companyIF.updateCompanyAdminData(domain, company, fs);

      TMWMUtil.setDoneMessage(cont, "msg.done.update_company");

    } catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());

      cont.put("EditCompany", company);
      cont.put("TimezoneIDList", _sortedTimezoneIDs);
      TMWMUtil.setFormSetting(cont, fs);
      cont.put("LicenseKey", _licenseIF.getLicenseKey());
      Domain companyDomain = domainIF.getDomainByDomainID(domainID);
      cont.put("companyDomain", companyDomain);
      TMWMUtil.setDisplay(cont, null, "adm_update_company", "adm_update_company");
    }
  }

  /**
   * Only checks that the company exists, then shows the password form with the request's values.
   */
  private void comPassword(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting<>(cont.getRequest());
    String domainID = fs.getValue("domain_id");
    String companyID = fs.getValue("company_id");
    Company company = _companyIF.findCompany(domainID, companyID);
    if (company == null) {
      throw new InvalidParameterServerException("invalid domain id/company id " + domainID + "/" + companyID);
    }

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "adm_com_password", "adm_com_password");
  }

  /**
   * The acting user comes from TMWMUtil.getUser. The account whose password changes is a different
   * one: the company's user with ID "admin", looked up through userIF.
   */
  private void doComPassword(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting<>(cont.getRequest());
    User adminUser = TMWMUtil.getUser(cont);
    String domainID = fs.getValue("domain_id");
    String companyID = fs.getValue("company_id");
    Company company = _companyIF.findCompany(domainID, companyID);
    if (company == null) {
      throw new InvalidParameterServerException("invalid domain id/company id " + domainID + "/" + companyID);
    }
    User user = userIF.getUserByUserID(company, "admin");

    try {
      // The missing-admin case is thrown inside the try, so it appears on the form as a validation
      // message like any other input problem instead of leaving the handler as an error.
      if (user == null) {
        throw new ValidationException("msg.validation.no_company_admin");
      }

      // Receives the acting user, the company and the target user's key; the new password values
      // are read from fs.
      userIF.changePassword(adminUser, company, user.getUserKey(), fs);

      TMWMUtil.setDoneMessage(cont, "msg.done.change_password");

    } catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "adm_com_password", "adm_com_password");
    }
  }
}
