package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAutoGenerateRule;
import com.fenmetia.tm.data.DocDeliveryOrgPermission;
import com.fenmetia.tm.data.DocDeliveryUserPermission;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.List;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class DocDeliveryWIF
{
   private static final Logger _cat = LoggerFactory.getLogger(DocDeliveryWIF.class);

   @Autowired
   private DocDeliveryIF _docDeliveryIF = null;

   @Autowired
   private CompanyIF companyIF = null;

   @Autowired
   private TaskFlowIF taskFlowIF;

   protected void docDeliveryPermissionSetting(WebContext cont) throws ServerException
   {
      Company company = TMWMUtil.getCompany(cont);
      User user = TMWMUtil.getUser(cont);
      FormSetting<?> fs = new FormSetting<>(cont.getRequest());

      // Only admins, super users and holders of the "doc_delivery_admin" role get past this check.
      // Everyone else is logged and rejected before any company data is loaded.
      if (!user.isAdmin() && !user.isSuperUser() && !user.hasRole("doc_delivery_admin"))
      {
         _cat.info("user {} is not authorized to access docDeliveryPermissionSetting", user.getUserKey());
         throw new AccessViolationServerException("user " + user.getUserKey() + " is not authorized to access docDeliveryPermissionSetting");
      }

      int companyKey = company.getCompanyKey();

      // Only members flagged is_authorized_member='Y' are listed. The same filter is applied to
      // the organisation list below.
      List<DocDeliveryUserPermission> docDeliveryUserPermissionList = _docDeliveryIF.loadDocDeliveryPremissionUserListByCompany(companyKey,
            " AND is_authorized_member='Y' ");
      cont.put("docDeliveryUserPermissionReadOnly", docDeliveryUserPermissionList);

      List<DocDeliveryOrgPermission> docDeliveryOrgPermissionList = _docDeliveryIF.loadDocDeliveryPremissionOrgListByCompany(companyKey,
            " AND is_authorized_member='Y' ");
      cont.put("docDeliveryOrgPermissionReadOnly", docDeliveryOrgPermissionList);

      Optional<DocDeliveryAutoGenerateRule> result = _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);

      // When the company has no auto-generate rule yet, one is created and then loaded again. If
      // that reload still comes back empty, "docDeliveryAutoGenerateRule" is never put in the
      // context.
      if (result.isEmpty())
      {
         _docDeliveryIF.createDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
         Optional<DocDeliveryAutoGenerateRule> docDeliveryAutoGenerateRule = _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
         docDeliveryAutoGenerateRule.ifPresent(deliveryAutoGenerateRule -> cont.put("docDeliveryAutoGenerateRule", deliveryAutoGenerateRule));
      }
      else
      {
         cont.put("docDeliveryAutoGenerateRule", result.get());
      }

      // enable exchange grading mechanism, defaults to "N"
      fs.put("enable_exchange_grading_mechanism", "N");
      // A value stored for the company replaces the "N" default. When nothing is stored, "N"
      // stays.
      Optional<String> enableExchangeGradingMechanism = companyIF.loadDocDeliveryExchangeGradingMechanismByCompany(company);
      enableExchangeGradingMechanism.ifPresent(s -> fs.put("enable_exchange_grading_mechanism", s));

      TMWMUtil.setFormSetting(cont, fs);
      String processCommand = TMWMUtil.getProcessCommand(cont).trim();
      TMWMUtil.setDisplay(cont, null, processCommand, "doc_delivery_permission_setting");
   }

   /**
    * Any failure while loading, including an unknown key, is logged and rethrown as
    * InvalidParameterServerException naming the key. This gives callers a single exception type to
    * handle.
    */
   protected DocDelivery tryGetDocDelivery(int companyKey, int docDeliveryKey) throws InvalidParameterServerException
   {
      try
      {
         return _docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
      }
      catch (Exception e)
      {
         _cat.error("fail to load docDelivery", e);
         throw new InvalidParameterServerException("invalid doc_delivery_key: " + docDeliveryKey);
      }
   }

   /**
    * Builds the to-do page from the delivery, its process instance and the transitions open from
    * its current state.
    */
   protected void updateDocDeliveryToDo(WebContext cont) throws InvalidParameterServerException
   {
      Company company = TMWMUtil.getCompany(cont);
      FormSetting<?> fs = new FormSetting<>(cont.getRequest());
      // If objKey is missing, 0 is passed to the loader unchanged.
      int docDeliveryKey = fs.getInt("objKey", 0);

      DocDelivery docDelivery = tryGetDocDelivery(company.getCompanyKey(), docDeliveryKey);
      ProcessInstance processInstance = taskFlowIF.loadProcessInstance(company.getCompanyKey(), docDelivery.getProcessInstanceKey());
      List<StateTransitionInstance> transitions = taskFlowIF.loadStateTransitionInstances(docDelivery.getProcessInstanceKey(),
            docDelivery.getStateInstanceKey());

      cont.put("docDelivery", docDelivery);
      cont.put("processInstance", processInstance);
      cont.put("transitions", transitions);

      // For example, delivery 42 in project 7 gives
      // "p_view_doc_delivery?doc_delivery_key=42&proj_obj_key=7".
      String viewLink = String.format("%s?doc_delivery_key=%d&proj_obj_key=%d", "p_view_doc_delivery", docDelivery.getDocDeliveryKey(),
            docDelivery.getProjObjKey());
      cont.put("viewLink", viewLink);

      // A projObjKey of 0 marks a cross-project delivery, and type "O" marks an outbound one.
      // Together they choose the menu tag.
      boolean isCrossProject = (docDelivery.getProjObjKey() == 0);
      boolean isOutbound = "O".equals(docDelivery.getType());
      String menuTag = computeDocDeliveryMenuTag(isCrossProject, isOutbound);

      TMWMUtil.setDisplay(cont, null, menuTag, "update_doc_delivery_to_do");
   }

   protected void doUpdateDocDeliveryToDo(WebContext cont) throws InvalidParameterServerException
   {
      Company company = TMWMUtil.getCompany(cont);
      User user = TMWMUtil.getUser(cont);
      FormSetting<?> fs = new FormSetting<>(cont.getRequest());
      int docDeliveryKey = fs.getInt("objKey", 0);

      DocDelivery docDelivery = tryGetDocDelivery(company.getCompanyKey(), docDeliveryKey);
      // The result only decides which done message is shown. The project path and the email below
      // run even when it is false.
      boolean success = _docDeliveryIF.executeDocDeliveryProcess(company, user, docDelivery, fs);

      ProjectPath pp = tryComputeProjectPath(cont, company, user, docDelivery.getProjObjKey());

      emailDocDelivery(company, user, fs, pp, docDelivery.getDocDeliveryKey());

      boolean isCrossProject = (docDelivery.getProjObjKey() == 0);
      boolean isOutbound = "O".equals(docDelivery.getType());
      String menuTag = computeDocDeliveryMenuTag(isCrossProject, isOutbound);

      String subPage = String.format("%s?doc_delivery_key=%d&proj_obj_key=%d", "p_view_doc_delivery", docDelivery.getDocDeliveryKey(),
            docDelivery.getProjObjKey());

      TMWMUtil.setDoneMessage(cont, success ? "msg.success.execute_doc_delivery_action" : "msg.failed.execute_doc_delivery_action");
      TMWMUtil.setDoneButton(cont, 1, "button.continue", subPage, null, null);
      TMWMUtil.setDisplay(cont, null, menuTag, null);
   }

   protected void resetDocDeliveryProcess(WebContext cont) throws ServerException
   {
      Company company = TMWMUtil.getCompany(cont);
      User user = TMWMUtil.getUser(cont);
      FormSetting<?> fs = new FormSetting<>(cont.getRequest());
      int docDeliveryKey = fs.getInt("objKey", 0);

      DocDelivery docDelivery = tryGetDocDelivery(company.getCompanyKey(), docDeliveryKey);

      boolean success = false;

      try
      {
         _docDeliveryIF.resetProcessAndUpdateState(docDelivery, user);
         success = true;
      }
      catch (Exception e)
      {
         // failure is reported through the done message below
      }

      boolean isCrossProject = (docDelivery.getProjObjKey() == 0);
      boolean isOutbound = "O".equals(docDelivery.getType());
      String menuTag = computeDocDeliveryMenuTag(isCrossProject, isOutbound);

      // Here proj_obj_key is always 0, whatever the delivery's project. The menu tag above still
      // uses the real project key.
      String subPage = String.format("%s?doc_delivery_key=%d&proj_obj_key=%d", "p_view_doc_delivery", docDelivery.getDocDeliveryKey(), 0);

      TMWMUtil.setDoneMessage(cont, success ? "msg.done.reset_taskflow.success" : "msg.done.reset_taskflow.fail");
      TMWMUtil.setDoneButton(cont, 1, "button.continue", subPage, null, null);
      TMWMUtil.setDisplay(cont, null, menuTag, null);
   }

}
