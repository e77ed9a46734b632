/*
 * Handles the domain pages of the administration interface. registerRequests runs once after
 * injection and binds six command names on the ADMIN dispatch manager to private handlers. These
 * list all domains, show one domain with its companies, and add or edit a domain. The add and
 * update actions first reject a domain name that another domain already uses, re-rendering the
 * form with a duplicate message and the submitted values. Only then do they call DomainIF to
 * create or update, and a ValidationException from that call re-renders the form the same way.
 */
package com.fenmetia.tm.servlet.admin;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.CompanyBrief;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class AdminDomainWIF {
  private Logger _cat = LoggerFactory.getLogger(getClass());

  @Autowired
  private VirtualSession session;
  @Autowired
  @Qualifier("ADMIN")
  private RequestDispatchManager rm;

  @Autowired
  private CompanyIF companyIF = null;
  @Autowired
  private DomainIF _domainIF = null;

  @PostConstruct
  private void registerRequests() {
    /*
     * domain administration related requests
     */
    rm.registerProcessRequest("adm_view_domains", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        viewDomains(cont);
      }
    });
    rm.registerProcessRequest("adm_view_domain", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        viewDomain(cont);
      }
    });
    rm.registerProcessRequest("adm_add_domain", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        addDomain(cont);
      }
    });
    rm.registerProcessRequest("adm_do_add_domain", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        doAddDomain(cont);
      }
    });
    rm.registerProcessRequest("adm_update_domain", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        updateDomain(cont);
      }
    });
    rm.registerProcessRequest("adm_do_update_domain", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        doUpdateDomain(cont);
      }
    });
  }

  private void viewDomains(WebContext cont) throws ServerException {
    cont.put("Domains", _domainIF.getDomains());

    TMWMUtil.setDisplay(cont, null, "adm_view_domains", "adm_view_domains");
  }

  /**
   * Reads domain_id straight from the request parameter; an unknown ID throws, and a known one
   * gets its company briefs through loadCompanyBriefsByDomainID.
   */
  private void viewDomain(WebContext cont) throws ServerException {
    String domainID = cont.getRequest().getParameter("domain_id");
    Domain domain = _domainIF.getDomainByDomainID(domainID);
    if (domain == null) {
      throw new InvalidParameterServerException("invalid domain id " + domainID);
    }

    new FormSetting<>(cont.getRequest());

    List<CompanyBrief> companyBriefs = companyIF.loadCompanyBriefsByDomainID(domainID);

    cont.put("ViewDomain", domain);
    cont.put("CompanyList", companyBriefs);

    TMWMUtil.setDisplay(cont, null, "adm_view_domain", "adm_view_domain");
  }

  /**
   * Shows the empty add form; the template needs no model values.
   */
  private void addDomain(WebContext cont) throws ServerException {
    TMWMUtil.setDisplay(cont, null, "adm_add_domain", "adm_add_domain");
  }

  /**
   * The duplicate message is built up front from the current user's resource bundle, so it is in
   * that user's language if it is needed.
   */
  private void doAddDomain(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting<>(cont.getRequest());
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();

    String domainName = fs.getValue("domain_name");
    List<Domain> existedDomain = _domainIF.getDomains();

    Vector<ValidationMessage> messages = new Vector<>();
    messages.add(new ValidationMessage(rb.getString("msg.validation.domainname_duplicate")));

    // search domain name
    for (Domain domain : existedDomain) {
      // Uses String.equals, so the match is exact and case-sensitive: with an existing "sales", a
      // new "sales" is rejected here, while "Sales" goes on to creatDomain. The return skips
      // creation.
      if (domainName.equals(domain.getDomainName())) {
        TMWMUtil.setValidationMessages(cont, messages.toArray());
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "adm_add_domain", "adm_add_domain");
        return;
      }
    }
    try {
      // Reached only when no existing domain has the same name; creatDomain can still reject the
      // form with a ValidationException.
      _domainIF.creatDomain(fs);

      TMWMUtil.setDoneMessage(cont, "msg.done.new_domain");

    } catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "adm_add_domain", "adm_add_domain");
    }
  }

  /**
   * The form settings start empty and are filled from the stored domain, so the edit form shows
   * the current values rather than the request's.
   */
  private void updateDomain(WebContext cont) throws ServerException {
    String domainID = cont.getRequest().getParameter("domain_id");
    Domain domain = _domainIF.getDomainByDomainID(domainID);
    if (domain == null) {
      throw new InvalidParameterServerException("invalid domain id " + domainID);
    }
    FormSetting fs = new FormSetting<>();
    domain.toFormSetting(fs);

    TMWMUtil.setFormSetting(cont, fs);

    cont.put("EditDomain", domain);
    TMWMUtil.setDisplay(cont, null, "adm_update_domain", "adm_update_domain");
  }

  private void doUpdateDomain(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting<>(cont.getRequest());
    String domainID = cont.getRequest().getParameter("domain_id");
    Domain domain = _domainIF.getDomainByDomainID(domainID);
    if (domain == null) {
      throw new InvalidParameterServerException("invalid domain id " + domainID);
    }
    // The current name is kept so the loop below can tell the domain's own entry from those of
    // other domains.
    String domainIDName = domain.getDomainName();

    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();

    _domainIF.getDomains();
    Map<String, Domain> map = _domainIF.getDomainNameTable(); // map of the domainName(key) and domain(value)
    // first remove the domain being updated from the domain name search table
    Iterator<Map.Entry<String, Domain>> itFirst = map.entrySet().iterator();
    // Example: renaming domain "sales" to "hr" while "hr" exists makes the else branch fire on the
    // "hr" entry and return. Keeping the name "sales" matches only the removed entry, so the
    // update goes ahead. Entries are removed through the iterator, as the Map contract requires
    // while iterating.
    while (itFirst.hasNext()) {
      Map.Entry<String, Domain> entry = itFirst.next();
      String eachDomainIDName = entry.getKey();
      if (eachDomainIDName.equals(domainIDName)) {
        itFirst.remove();
      } else if (fs.getValue("domain_name").equals(eachDomainIDName)) {
        Vector<ValidationMessage> messages = new Vector<>();
        messages.add(new ValidationMessage(rb.getString("msg.validation.domainname_duplicate")));
        TMWMUtil.setValidationMessages(cont, messages.toArray());
        TMWMUtil.setFormSetting(cont, fs);

        cont.put("EditDomain", domain);
        TMWMUtil.setDisplay(cont, null, "adm_update_domain", "adm_update_domain");
        return;
      }
    }

    try {
      // Reached only when the loop found no other domain with the submitted name.
      _domainIF.updateDomain(domain, fs);

      TMWMUtil.setDoneMessage(cont, "msg.done.update_domain");

    } catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);

      cont.put("EditDomain", domain);
      TMWMUtil.setDisplay(cont, null, "adm_update_domain", "adm_update_domain");
    }
  }
}
