package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDeliveryAuthTreeNode;
import com.fenmetia.tm.data.DocDeliveryAutoGenerateRule;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordMessenger;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/")
@Singleton
public class DocDeliverySettingResource extends ResourceBase {

    private final Logger logger = LoggerFactory.getLogger(DocDeliverySettingResource.class);

    @POST
    @Path("doc/delivery/setting_page/data/save/{company_key: [0-9]*}/{project_key: [0-9]*}")
    @Consumes(MediaType.APPLICATION_JSON)
    public String saveData(@PathParam("company_key") int company_key,
            @PathParam("project_key") int proj_obj_key, String raw) {
        JSONObject responseJSON = new JSONObject();
        // Preset to failure so every exception path below returns "N" without setting it again.
        responseJSON.put("isOK", "N");
        try {
            List<DocDeliveryProjCompany> docDeliveryProjCompanyList = new ArrayList<>();

            JSONArray responseBodyJSON = new JSONArray(raw);
            for (int i = 0; i < responseBodyJSON.length(); i++) {
                JSONObject data = responseBodyJSON.getJSONObject(i);

                DocDeliveryProjCompany docDeliveryProjCompany = new DocDeliveryProjCompany();
                docDeliveryProjCompany.setId(data.getInt("id"));
                docDeliveryProjCompany.setCompanyKey(company_key);
                docDeliveryProjCompany.setProjObjKey(proj_obj_key);
                docDeliveryProjCompany.setCompanyName(data.getString("companyName"));
                // The position in the submitted array becomes the order number: the first element
                // gets 0, the second gets 1, and so on. This preserves the client's ordering.
                docDeliveryProjCompany.setOrderNo(i);

                // managerList and browserList are optional. When a key is absent its setter is
                // skipped. Each element is converted with toString, so a numeric entry 12 is
                // stored as "12".
                if (data.has("managerList")) {
                    List<String> managerList = data.getJSONArray("managerList").toList().stream()
                            .map(Object::toString).collect(Collectors.toList());
                    docDeliveryProjCompany.setManagerList(managerList);
                }

                if (data.has("browserList")) {
                    List<String> browserList = data.getJSONArray("browserList").toList().stream()
                            .map(Object::toString).collect(Collectors.toList());
                    docDeliveryProjCompany.setBrowserList(browserList);
                }

                docDeliveryProjCompanyList.add(docDeliveryProjCompany);
            }

            // An entry with id 0 acts as the default company. If the client sent none, one built
            // by getDefaultDocDeliveryProjCompany is inserted at the head, so validation and
            // saving both see it first.
            Optional<DocDeliveryProjCompany> defaultProjCompany = docDeliveryProjCompanyList.stream()
                    .filter(d -> d.getId() == 0).findAny();

            if (defaultProjCompany.isEmpty()) {
                Company company = companyIF.findCompany(company_key);
                docDeliveryProjCompanyList.add(0,
                        docDeliveryProjCompanyIF.getDefaultDocDeliveryProjCompany(company,
                                proj_obj_key));
            }

            Company company = companyIF.findCompany(company_key);
            // Validation uses the company's resource bundle and runs before anything is written. A
            // ValidationException here skips the create-or-update call entirely.
            docDeliveryProjCompanyIF.validateDocDeliveryProjCompany(docDeliveryProjCompanyList,
                    company.getResourceBundle());
            docDeliveryProjCompanyIF.createOrUpdateDocDeliveryProjCompany(company_key,
                    proj_obj_key, docDeliveryProjCompanyList);

            responseJSON.put("isOK", "Y");

        } catch (ValidationException ve) {
            // The company is fetched again so validation messages can be rendered in that
            // company's language.
            Company company = companyIF.findCompany(company_key);
            CtuResourceBundle rb = company.getResourceBundle();
            responseJSON.put("msg", TMWMUtil.produceValidationExceptionMessages(rb, ve));
        } catch (Exception e) {
            // Any other failure, including a malformed JSON body or a missing id, is only logged.
            // The client gets isOK "N" with no msg.
            logger.error("fail to save doc delivery proj company", e);
        }

        return responseJSON.toString();
    }

    @POST
    @Path("doc/delivery/setting_page/data/delete")
    @Consumes(MediaType.APPLICATION_JSON)
    public String deleteDocDeliveryProjCompany(String raw) {
        JSONObject responseJSON = new JSONObject();
        responseJSON.put("isOK", "N");
        try {
            JSONObject responseBodyJSON = new JSONObject(raw);
            docDeliveryProjCompanyIF.deleteDocDeliveryProjCompany(
                    responseBodyJSON.getInt("companyKey"), responseBodyJSON.getInt("projObjKey"),
                    responseBodyJSON.getInt("id"));
            responseJSON.put("isOK", "Y");
        } catch (Exception e) {
            logger.error("fail to delete doc delivery proj company", e);
        }
        return responseJSON.toString();
    }

    @GET
    @Path("doc/delivery/permission_setting_page/internal")
    public String getInternalUsers(@QueryParam("companyKey") int companyKey,
            @QueryParam("showArchivedOrg") @DefaultValue("N") String orgFlag,
            @QueryParam("showArchivedUser") @DefaultValue("N") String userFlag) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Company company = companyIF.findCompany(companyKey);
            DocDeliveryAuthTreeNode root = docDeliveryIF.getCompanyUsers(company, "Y".equals(orgFlag), "Y".equals(userFlag));
            // The single root node is wrapped in a one-element array for the page's tree widget.
            // On any error the reply is an empty JSON array instead.
            return objectMapper.writeValueAsString(List.of(root));
        } catch (Exception e) {
            logger.error("fail to get internal users", e);
            return new JSONArray().toString();
        }
    }

    @POST
    @Path("doc/delivery/permission_setting_page/readOnly/update")
    @Consumes(MediaType.APPLICATION_JSON)
    public String updateDocDeliveryReadOnlyUserByCompany(String raw) {
        JSONObject responseJSON = new JSONObject();
        responseJSON.put("isOK", "N");

        // Created before the try block so the ValidationException catch can read messages from
        // this same instance.
        ValidationException ve = new ValidationException();
        try {
            JSONObject jsonObject = new JSONObject(raw);
            int companyKey = jsonObject.getInt("companyKey");
            // The read-only user and organization lists are updated before any numbering-rule
            // check below is evaluated.
            docDeliveryIF.updateDocDeliveryPremissionReadonlyListByCompany(companyKey,
                    jsonObject.getString("userKeyList"), jsonObject.getString("orgKeyList"));

            String documentWordRuleNoValue = jsonObject.getString("activeDocumentWordRule");
            String documentWord = jsonObject.getString("document_word");
            // The rule number is the text after the last underscore, so "rule_3" gives 3. With no
            // underscore, lastIndexOf returns -1 and the whole string must be numeric. A word rule
            // number of 0 turns the document word off.
            int documentWordRuleNo = Integer.parseInt(documentWordRuleNoValue
                    .substring(documentWordRuleNoValue.lastIndexOf("_") + 1));

            String documentCodeRuleNoValue = jsonObject.getString("activeDocumentCodeRule");
            int documentCodeRuleNo = Integer.parseInt(documentCodeRuleNoValue
                    .substring(documentCodeRuleNoValue.lastIndexOf("_") + 1));

            Optional<DocDeliveryAutoGenerateRule> docDeliveryAutoGenerateRule =
                    docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);

            // If the company has no stored numbering rule, all rule settings are skipped and isOK
            // stays "N". The grading flag update further down still runs.
            if (docDeliveryAutoGenerateRule.isPresent()) {
                docDeliveryAutoGenerateRule.get().setCompanyKey(companyKey);

                if (documentWordRuleNo == 0) {
                    docDeliveryAutoGenerateRule.get().setDocumentWordActive("N");
                } else {
                    docDeliveryAutoGenerateRule.get().setDocumentWordActive("Y");
                    // The word is trimmed before storing, so a value of only spaces would be
                    // stored as empty. The check below rejects that case.
                    docDeliveryAutoGenerateRule.get().setDocumentWord(documentWord.trim());
                }

                docDeliveryAutoGenerateRule.get().setDocumentCodeRuleNo(documentCodeRuleNo);
                // Only the next-serial field of the selected code rule is read from the body.
                // Serials for the other rules keep their loaded values. Rule numbers outside 1 to
                // 5 set no serial at all.
                switch (documentCodeRuleNo) {
                    case 1 -> docDeliveryAutoGenerateRule.get().setRuleOneNextSerial(jsonObject.getInt("ruleOneNextSerial"));
                    case 2 -> docDeliveryAutoGenerateRule.get().setRuleTwoNextSerial(jsonObject.getInt("ruleTwoNextSerial"));
                    case 3 -> docDeliveryAutoGenerateRule.get().setRuleThreeNextSerial(jsonObject.getInt("ruleThreeNextSerial"));
                    case 4 -> docDeliveryAutoGenerateRule.get().setRuleFourNextSerial(jsonObject.getInt("ruleFourNextSerial"));
                    case 5 -> docDeliveryAutoGenerateRule.get().setRuleFiveNextSerial(jsonObject.getInt("ruleFiveNextSerial"));
                }

                // The range check runs after the new serial is applied and before anything is
                // persisted. A failing check stops the rule from being saved.
                if (docDeliveryAutoGenerateRule.get().checkOutOfSerialNumberRange()) {
                    ve.addMessage("msg.error.doc_delivery.out_of_serial_number_limit");
                    throw ve;
                }

                if ((documentWordRuleNo != 0 && documentWord.trim().isEmpty())) {
                    ve.addMessage("msg.error.doc_delivery.document_word_cannot_be_empty");
                    throw ve;
                }

                docDeliveryIF.updateDocDeliveryAutoGenerateRule(docDeliveryAutoGenerateRule.get());
                responseJSON.put("isOK", "Y");
            }

            // This step runs whenever parsing succeeded and no exception was thrown, whether or
            // not a numbering rule exists. The same values are written to the company store and
            // then sent to DigitalRecordMessenger.
            String enableExchangeGradingMechanism = jsonObject.getString("enableExchangeGradingMechanism");
            String domainId = jsonObject.getString("domainId");
            String companyId = jsonObject.getString("companyId");

            companyIF.updateDocDeliveryExchangeGradingMechanism(domainId, companyId, enableExchangeGradingMechanism);
            DigitalRecordMessenger.updateEnableExchangeGradingMechanism(domainId, companyId, enableExchangeGradingMechanism);

        } catch (ValidationException validationException) {
            // Only the first message in ve is returned. The text is whatever getMessage yields for
            // the key added above.
            responseJSON.put("msg", ve.getMessages()[0].getMessage());
        } catch (Exception e) {
            // Unlike saveData, unexpected errors are sent to the client as the exception's
            // toString in msg, in addition to being logged.
            responseJSON.put("msg", e.toString());
            logger.error("fail to update doc delivery setting", e);
        }

        return responseJSON.toString();
    }
}
