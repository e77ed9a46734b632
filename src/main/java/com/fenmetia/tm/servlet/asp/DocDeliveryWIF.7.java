package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class DocDeliveryWIF {
    private static final Logger _cat = LoggerFactory.getLogger(DocDeliveryWIF.class);

    @Autowired
    private VirtualSession session;

    @Autowired
    private DocDeliveryIF _docDeliveryIF = null;

    @Autowired
    private DocDeliveryProjCompanyIF docDeliveryProjCompanyIFImpl = null;

    private void prepareTotalContext(WebContext cont, DocDelivery docDelivery) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        // Breadth-first walk over every delivery linked to this one, starting with the delivery
        // itself. The result is the whole thread of replies, receipts and original issues, so the
        // page can show the full exchange in one grid.
        Queue<DocDelivery> q = new LinkedList<>(List.of(docDelivery));
        Set<Integer> exist = new HashSet<>();
        List<DocDelivery> temp = new ArrayList<>();

        while(!q.isEmpty()) {
            DocDelivery curr = q.poll();

            // Links can form cycles, and one delivery can be queued more than once from different
            // links. Skipping keys already seen ends the walk and keeps each delivery in the grid
            // once.
            if(exist.contains(curr.getDocDeliveryKey()))
                continue;

            exist.add(curr.getDocDeliveryKey());
            temp.add(curr);

            // A reply links to deliveries of the opposite type, so an outgoing reply pulls in the
            // incoming document it answers, and the reverse.
            if(!curr.getReplyingID().isEmpty()) {
                List<DocDelivery> newFound = _docDeliveryIF.getDocDeliveriesByIssuedIds(company, curr.getReplyingID()).stream()
                        .filter(d -> !d.getType().equals(curr.getType()))
                        .collect(Collectors.toList());

                q.addAll(newFound);
            }

            // A receiving ID only ever resolves to incoming ("I") deliveries.
            if(!curr.getReceivingID().isEmpty()) {
                List<DocDelivery> newFound = _docDeliveryIF.getDocDeliveriesByIssuedIds(company, curr.getReceivingID()).stream()
                        .filter(d -> "I".equals(d.getType()))
                        .collect(Collectors.toList());

                q.addAll(newFound);
            }

            // An original issuing ID only ever resolves to outgoing ("O") deliveries.
            if(!curr.getOriIssuingID().isEmpty()) {
                List<DocDelivery> newFound = _docDeliveryIF.getDocDeliveriesByIssuedIds(company, curr.getOriIssuingID()).stream()
                        .filter(d -> "O".equals(d.getType()))
                        .collect(Collectors.toList());

                q.addAll(newFound);
            }
        }

        // The delivery key is the last tie-breaker, so rows with equal issue and creation times
        // still come out in the same order on every load.
        temp = temp.stream().sorted(
                Comparator.comparing(DocDelivery::getIssuedAt)
                        .thenComparing(DocDelivery::getCreatedAt)
                        .thenComparing(DocDelivery::getDocDeliveryKey)
        ).collect(Collectors.toList());

        // The grid is stored in the context as a JSON array under "totalContextGrid".
        cont.put("totalContextGrid", convertToTotalContextGrid(temp, company, user));
    }

    private JSONArray convertToTotalContextGrid(List<DocDelivery> docList, Company company, User user) {
        CtuResourceBundle rb = user.getResourceBundle();
        JSONArray ret = new JSONArray();

        boolean canAccessDocDelivery = user.isAdmin()
                || user.hasRole("doc_delivery_admin")
                || user.isUserAsDocDeliveryAuthorizedMember();

        for(DocDelivery doc : docList) {
            JSONObject obj = new JSONObject();

            boolean access;

            // A project key of 0 marks a cross-project delivery. Access then rests only on the
            // user's global rights: admin, the doc_delivery_admin role, or authorized-member
            // status.
            if(doc.getProjObjKey() == 0) {
                // Cross-Project Delivery
                access = canAccessDocDelivery;
            } else {
                // Project Delivery
                DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, doc.getProjObjKey(), doc.getProjCompanyId());

                // A delivery linked to a related project can be opened through either the global
                // doc-delivery rights or the project company's access rule.
                if(doc.getRelatedProjObjKey() > 0) {
                    // Project Delivery linked to a related project
                    access = canAccessDocDelivery || projCompany.canBeAccessedBy(user);
                } else {
                    // Project Delivery only
                    access = projCompany.canBeAccessedBy(user);
                }
            }

            obj.put("access", access);
            obj.put("subject", doc.getSubject());
            // The "issuedAt" field holds the issue date only for outgoing documents. Every other
            // type shows its received date under the same key.
            obj.put("issuedAt", doc.getType().equals("O") ? doc.getIssuedAt() : doc.getReceivedAt());
            obj.put("type", doc.getType());
            obj.put("docDeliveryKey", doc.getDocDeliveryKey());
            // Deliveries with no issuing ID yet show a localized placeholder instead of a blank
            // cell.
            obj.put("issuingId", doc.getIssuingID().isEmpty() ? rb.getString("wm.label.doc.delivery.to_be_assigned") : doc.getIssuingID());

            ret.put(obj);
        }

        return ret;
    }

    private void getDocDeliveryAttachmentInGrid(WebContext cont, List<DocDeliveryAttachment> docDeliveryAttachments) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        new FormSetting<>(cont.getRequest());
        JSONArray DocDeliveryAttachmentsArray = new JSONArray();
        for (DocDeliveryAttachment docDeliveryAttachment: docDeliveryAttachments) {
            JSONObject docDeliveryAttachmentObject = new JSONObject();
            docDeliveryAttachmentObject.put("attachObjKey", docDeliveryAttachment.getAttachObjKey());
            docDeliveryAttachmentObject.put("isLockedFlag", docDeliveryAttachment.getIsLockedFlag());
            docDeliveryAttachmentObject.put("lockedBy", docDeliveryAttachment.getLockedBy());
            docDeliveryAttachmentObject.put("isAfterWorkflow", docDeliveryAttachment.getIsAfterWorkflow());
            docDeliveryAttachmentObject.put("isDeletedFlag", docDeliveryAttachment.getIsDeletedFlag());
            docDeliveryAttachmentObject.put("parentObjKey", docDeliveryAttachment.getParentObjKey());
            docDeliveryAttachmentObject.put("appLongData", docDeliveryAttachment.getAppLongData());
            docDeliveryAttachmentObject.put("fileSize", docDeliveryAttachment.getFileSize());
            // Dates are formatted in the user's locale and the company's time zone.
            docDeliveryAttachmentObject.put("lastModifiedAt", FormSetting.formatDate(docDeliveryAttachment.getLastModifiedAt(), user.getLanguage().getLocale(),company.getTimeZone()));


            DocDeliveryAttachmentsArray.put(docDeliveryAttachmentObject);
        }

        cont.put("attachmentInGrid", DocDeliveryAttachmentsArray);
    }

    private void getDocDeliveryModLogInGrid(WebContext cont, List<DocDeliveryModLog> docDeliveryModLogList) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        new FormSetting<>(cont.getRequest());
        JSONArray modLogArray = new JSONArray();

        for (DocDeliveryModLog modLog: docDeliveryModLogList) {
            JSONObject modLogObject = new JSONObject();
            // Modification times use a fixed minute-precision pattern, for example 2000-01-31
            // 09:05, shown in the company's time zone.
            modLogObject.put("modifiedAt", FormSetting.formatDateTime(modLog.getModifiedAt(), user.getLanguage().getLocale(), company.getTimeZone(), "yyyy-MM-dd HH:mm"));
            modLogObject.put("modifiedByName", modLog.getModifiedByName());
            modLogObject.put("reason", modLog.getReason());

            modLogArray.put(modLogObject);
        }

        cont.put("modLogInGrid", modLogArray);
    }

    /**
     * The menu tag is read from the session attribute scoped to the company's domain ID.
     */
    private String getMenuTag(WebContext cont) throws IllegalStateException {
        Company company = TMWMUtil.getCompany(cont);
        return (String) session.getAttribute(cont, company.getDomainId(), "menuTag");
    }

    /**
     * Cross-project deliveries (projObjKey <= 0) pass by default. Project deliveries need the
     * project company to allow the user to manage them. The doc_delivery_admin role overrides a
     * refusal in both cases.
     */
    private void checkAttachmentPermission(Company company, User user, int projObjKey, DocDelivery docDelivery) throws AccessViolationServerException {
        boolean attachmentAccessRight = true;
        if (projObjKey > 0) {
            DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, projObjKey, docDelivery.getProjCompanyId());
            attachmentAccessRight = projCompany.canBeManagedBy(user);
        }

        // A refusal is logged as a warning before it is thrown.
        if(!attachmentAccessRight && !user.hasRole("doc_delivery_admin")) {
            String message = String.format("User %s (%s) cannot access attachments in this doc delivery! doc delivery key: %d", user.getUserName(), user.getUserID(), docDelivery.getDocDeliveryKey());
            _cat.warn(message);
            throw new AccessViolationServerException(message);
        }

    }

    private void attach(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs= new FormSetting<>(cont.getRequest());

        int projObjKey = fs.getInt("proj_obj_key",0);
        int docDeliveryKey = fs.getInt("doc_delivery_key",0);

        // The data check runs before the delivery is loaded. An attach key of 0 is passed because
        // no attachment exists yet on this form.
        _docDeliveryIF.docDeliveryAttachmentDataCheck(company,user,projObjKey,docDeliveryKey,0,false, session,cont);

        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        // An unknown delivery key is rejected as an invalid parameter rather than shown as an
        // empty form.
        if(docDelivery == null) {
            _cat.warn("Invalid parameter : doc_delivery_key = " + docDeliveryKey + ".");
            throw new InvalidParameterServerException("Invalid parameter : doc_delivery_key = " + docDeliveryKey + ".");
        }

        checkAttachmentPermission(company, user, projObjKey, docDelivery);

        cont.put("projObjKey",projObjKey);
        cont.put("docDelivery",docDelivery);
        cont.put("docDeliveryKey",docDeliveryKey);
        cont.put("isCrossProject", projObjKey == 0);
        cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");

        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        TMWMUtil.setFormSetting(cont,fs);
        TMWMUtil.setDisplay(cont,null, getMenuTag(cont),"p_doc_delivery_attach");
    }

    private void doAttach(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user       = TMWMUtil.getUser(cont);
        FormSetting<?> fs= new FormSetting<>(cont.getRequest());
        int projObjKey = fs.getInt("proj_obj_key",0);
        int docDeliveryKey = fs.getInt("doc_delivery_key",0);
        // The same fixed key 1 goes to the data check and into the continue link built below.
        int attachObjKey =1;
        _docDeliveryIF.docDeliveryAttachmentDataCheck(company,user,projObjKey,docDeliveryKey,attachObjKey,false,session,cont);
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        if(docDelivery == null) {
            String invalidParameterMessageStr = String.format("Invalid parameter : doc_delivery_key = %d.", docDeliveryKey);
            _cat.warn(invalidParameterMessageStr);
            throw new InvalidParameterServerException(invalidParameterMessageStr);
        }

        checkAttachmentPermission(company, user, projObjKey, docDelivery);

        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        cont.put("docDelivery", docDelivery);
        try {
            // Outgoing ("O") deliveries upload in send mode. Every other type does not.
            boolean send = docDelivery.getType().equals("O");
            List<UploadedFile>uploadedFiles = addAttachmentsToDocDelivery(company,user,fs,docDelivery.getProjObjKey(),docDeliveryKey, send);
            for (UploadedFile f:uploadedFiles
                 ) {
                // Each stored file's name is parsed as the attachment key to flag. A file name
                // that is not numeric throws NumberFormatException, which the ValidationException
                // handler does not catch.
                _docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery,Integer.parseInt(f.getFile().getName()));
            }

            // incoming doc in state "4": the attachments field is left unchanged
            if(!docDelivery.getType().equals("I") || !docDelivery.getState().equals("4")) {
                _docDeliveryIF.updateDocDeliveryAttachmentsField(docDelivery);
            }
            TMWMUtil.setDoneMessage(cont, "msg.done.reload_doc_file");
            String cmdStr = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d",
                    "p_view_doc_delivery", projObjKey, docDeliveryKey, attachObjKey, projCompanyId);
            TMWMUtil.setDoneButton(cont, 1, "button.continue", cmdStr, null, null);
            TMWMUtil.setDisplay(cont,null,getMenuTag(cont),null);
        } catch (ValidationException ve) {
            cont.put("projObjKey",projObjKey);
            cont.put("docDeliveryKey",docDeliveryKey);
            cont.put("isCrossProject", projObjKey == 0);
            cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
            TMWMUtil.setValidationMessages(cont,ve.getMessages());
            TMWMUtil.setFormSetting(cont,fs);
            TMWMUtil.setDisplay(cont,null,getMenuTag(cont),"p_doc_delivery_attach");
        }
    }

    private void viewAttachment(WebContext cont) throws ServerException {
        Company company         = TMWMUtil.getCompany(cont);
        User user               = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs= new FormSetting<>(cont.getRequest());
        int projObjKey          = fs.getInt("proj_obj_key",0);
        int docDeliveryKey      = fs.getInt("doc_delivery_key",0);
        int attachObjKey        = fs.getInt("attach_obj_key",0);

        _docDeliveryIF.docDeliveryAttachmentDataCheck(company,user,projObjKey,docDeliveryKey,attachObjKey,true, session,cont);
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        // The delivery's own project key is used for loading, not the request's proj_obj_key.
        DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),docDelivery.getProjObjKey(),docDeliveryKey,attachObjKey);
        List<DocDeliveryAttachment> attachments = new ArrayList<>();
        List<DocDeliveryModLog> modlogs = _docDeliveryIF.loadDocDeliveryModLogs(company.getCompanyKey(),docDelivery.getProjObjKey(),attachObjKey);
        attachments.add(attachment);
        // The requested attachment comes first in the list, followed by the attachments loaded
        // under its key.
        attachments.addAll(_docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(),docDelivery.getProjObjKey(),attachObjKey,false));

        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        if(attachment == null){
            _cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
            throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
        }

        cont.put("proj_obj_key",projObjKey);
        cont.put("doc_delivery_key",docDeliveryKey);
        cont.put("attach_obj_key",attachObjKey);
        cont.put("docDelivery", docDelivery);
        cont.put("attachment",attachment);
        cont.put("attachments",attachments);
        cont.put("modlogs",modlogs);
        cont.put("isCrossProject", projObjKey == 0);
        cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");

        // Viewing uses the project company's access rule, while editing goes through the stricter
        // manage rule. Cross-project attachments are always viewable here.
        if (projObjKey == 0)
            cont.put("attachAccessRight", true);
        else {
            DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, projObjKey, docDelivery.getProjCompanyId());
            cont.put("attachAccessRight", projCompany.canBeAccessedBy(user));
        }

        TMWMUtil.setDisplay(cont,null,getMenuTag(cont),"p_doc_delivery_view_attachment");
    }

    private void editAttachment(WebContext cont)throws ServerException {
        Company company     = TMWMUtil.getCompany(cont);
        User user           = TMWMUtil.getUser(cont);
        FormSetting<?> fs    = new FormSetting<>(cont.getRequest());
        ProjectPath pp =ProjectPath.getCachedProjectPath(cont,session,false);
        int projObjKey      = fs.getInt("proj_obj_key",0);
        int docDeliveryKey  = fs.getInt("doc_delivery_key",0);
        int attachObjKey    = fs.getInt("attach_obj_key",0);

        _docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false, session, cont);
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey,attachObjKey);
        if (attachment == null) {
            _cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
            throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
        }
        try {
            checkAttachmentPermission(company, user, projObjKey, docDelivery);
            // The attachment is locked for this user before the edit page renders. One that is
            // already locked is left as it is, so the existing lock holder is not replaced.
            if (!attachment.isLocked())
                _docDeliveryIF.lockDocDeliveryAttachment(company.getCompanyKey(), user, attachment);
            cont.put("projObjKey", projObjKey);
            cont.put("docDeliveryKey", docDeliveryKey);
            cont.put("attachObjKey", attachObjKey);
            cont.put("attachment", attachment);
            cont.put("isCrossProject", projObjKey == 0);
            cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
            // The form's "archive" field is pre-filled from the attachment's deleted flag.
            fs.put("archive", attachment.getIsDeletedFlag());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "p_doc_delivery_edit_attachment");
        }
        catch (ValidationException v)
        {
            _docDeliveryIF.viewDocDeliveryWithValidationMessages(company,user,pp,projObjKey,docDeliveryKey, docDelivery,cont,v);
            TMWMUtil.setDisplay(cont,null,getMenuTag(cont),"p_view_doc_delivery");
        }
    }

}
