/*
 * Exposes worksheet operations to web-service callers by validating a security token, resolving
 * the company (and usually the calling user) from it, then delegating to workSheetIF and returning
 * WorkSheetBase views. The collaborators companyIF, userIF, workSheetIF and objIF come from
 * WSIFBase. Each public method logs a failure and rethrows the same exception. Updates follow a
 * fixed order: build a FormSetting from the non-blank arguments, split type-9 UDA values, write,
 * evict the cached object, then re-read the worksheet.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetUda;

import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkSheetWSIF extends WSIFBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkSheetWSIF.class);


    public WorkSheetWSIF() {
    }

    /**
     * Lists the worksheets for the user named in the token, scoped by that user's company key.
     */
    public List<WorkSheetBase> getWorkSheetBases(String securityToken) throws Exception {
        try {
            APIUserInfo userInfo = validateToken(securityToken);

            Company company = companyIF.findCompany(userInfo.getDomainID(), userInfo.getCompanyID());
            User u = userIF.getUserByUserID(company, userInfo.getUserID());

            int companyKey = company.getCompanyKey();

            return workSheetIF.getWorkSheetsByUser(companyKey, u);
        } catch (Exception e) {
            LOGGER.error("Fail to get worksheets", e);
            throw e;
        }
    }

    /**
     * Needs no user lookup. The worksheet is read by company key and object key alone.
     */
    public WorkSheetBase getWorkSheetBase(String securityToken, int workSheetObjKey) throws Exception {
        try {
            APIUserInfo userInfo = validateToken(securityToken);

            Company company = companyIF.findCompany(userInfo.getDomainID(), userInfo.getCompanyID());
            int companyKey = company.getCompanyKey();

            return workSheetIF.getWorkSheetBase(companyKey, workSheetObjKey);
        } catch (Exception e) {
            LOGGER.error("Fail to get worksheet", e);
            throw e;
        }
    }

    /**
     * Sends name, description and group key as a JSON string, then re-reads the created worksheet
     * by the key that createWorkSheet returns.
     */
    public WorkSheetBase createWorkSheet(String securityToken, String worksheetName, String worksheetDesc, String workSheetOwnerId, int groupObjKey) throws Exception {
        try {
            APIUserInfo userInfo = validateToken(securityToken);

            Company company = companyIF.findCompany(userInfo.getDomainID(), userInfo.getCompanyID());
            User owner = userIF.getUserByUserID(company, userInfo.getUserID());

            JSONObject data = new JSONObject();
            data.put("worksheetName", worksheetName);
            data.put("worksheetDesc", worksheetDesc);
            data.put("groupKey", groupObjKey);

            // A null or empty owner id keeps the token's user as owner. A whitespace-only id is
            // not empty, so it is looked up as given.
            if (workSheetOwnerId != null && !workSheetOwnerId.isEmpty()) {
                owner = userIF.getUserByUserID(company, workSheetOwnerId);
            }

            int workSheetObjKey = workSheetIF.createWorkSheet(company.getCompanyKey(), owner.getUserKey(), data.toString());

            return workSheetIF.getWorkSheetBase(company.getCompanyKey(), workSheetObjKey);
        } catch (Exception e) {
            LOGGER.error("Fail to create worksheet", e);
            throw e;
        }
    }

    /**
     * Drops null values and values made only of whitespace, including the ideographic space
     * U+3000. For example, "  " is skipped, while " a " is stored untrimmed. A blank argument
     * therefore leaves its key absent rather than clearing the field.
     */
    private void putValue(FormSetting<?> fs, String key, String value) {
        if (value == null || value.matches("^[\\s\\u3000]*$")) return;
        fs.put(key, value);
    }

    public WorkSheetBase updateWorkSheet(String securityToken, int workSheetObjKey, String worksheetName, String worksheetDesc, String workSheetOwnerId,
            String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19
    ) throws Exception {
        try {
            APIUserInfo userInfo = validateToken(securityToken);

            Company company = companyIF.findCompany(userInfo.getDomainID(), userInfo.getCompanyID());
            User apiUser = userIF.getUserByUserID(company, userInfo.getUserID());

            WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
            WorkSheetUda workSheetUda = workSheet.getWorkSheetUda();

            FormSetting fs = new FormSetting<>();
            putValue(fs, "ws_name", worksheetName);
            putValue(fs, "ws_desc", worksheetDesc);
            // Only a null owner id falls back to the current owner. An empty one reaches putValue
            // and is dropped, so ws_owner_id is then absent.
            putValue(fs, "ws_owner_id", workSheetOwnerId != null ? workSheetOwnerId : workSheet.getWorkSheetBase().getWorkSheetOwnerId());
            putValue(fs, "uda0", uda0);
            putValue(fs, "uda1", uda1);
            putValue(fs, "uda2", uda2);
            putValue(fs, "uda3", uda3);
            putValue(fs, "uda4", uda4);
            putValue(fs, "uda5", uda5);
            putValue(fs, "uda6", uda6);
            putValue(fs, "uda7", uda7);
            putValue(fs, "uda8", uda8);
            putValue(fs, "uda9", uda9);
            putValue(fs, "uda10", uda10);
            putValue(fs, "uda11", uda11);
            putValue(fs, "uda12", uda12);
            putValue(fs, "uda13", uda13);
            putValue(fs, "uda14", uda14);
            putValue(fs, "uda15", uda15);
            putValue(fs, "uda16", uda16);
            putValue(fs, "uda17", uda17);
            putValue(fs, "uda18", uda18);
            putValue(fs, "uda19", uda19);

            // UDAs of type 9 hold "href;name" and are split into the _0 / _1 fields
            for (UdaDef uda : workSheetUda.getWorkSheetUdaOrder()) {
                if (uda.getUdaType() == 9) {
                    // Reads back what the loop above stored under uda<refNo>, so only UDAs given a
                    // non-blank argument are split.
                    String value = fs.getValue("uda" + uda.getRefNo());
                    if (value == null || value.matches("^[\\s\\u3000]*$")) continue;
                    // Limit 2 keeps later semicolons in the name. For example, "a;b;c" gives href
                    // "a" and name "b;c". A value with no semicolon gives name "", which putValue
                    // drops, so only the _0 field is set.
                    String[] parts = value.split(";", 2);
                    String href = parts[0];
                    String name = parts.length > 1 ? parts[1] : "";

                    putValue(fs, "uda" + uda.getRefNo() + "_0", href);
                    putValue(fs, "uda" + uda.getRefNo() + "_1", name);
                }
            }

            workSheetIF.doUpdateWorkSheet(apiUser, company, workSheet, fs);

            // Eviction runs after the write and before the re-read below.
            objIF.removeCachedObject(company.getCompanyKey(), workSheetObjKey);

            return workSheetIF.getWorkSheetBase(company.getCompanyKey(), workSheetObjKey);
        } catch (ValidationException ve) {
            LOGGER.error("Fail to update worksheet");
            for (ValidationMessage m : ve.getMessages()) {
                LOGGER.error("message: {}", m.toString());
            }
            throw ve;
        } catch (Exception e) {
            LOGGER.error("Fail to update worksheet", e);
            throw e;
        }
    }

    public boolean toggleWorkSheetActivate(String securityToken, int workSheetObjKey, boolean activate) throws Exception {
        try {
            APIUserInfo userInfo = validateToken(securityToken);

            Company company = companyIF.findCompany(userInfo.getDomainID(), userInfo.getCompanyID());
            User apiUser = userIF.getUserByUserID(company, userInfo.getUserID());

            // The worksheet is identified by "id", and the state is sent as "Y" or "N".
            JSONObject data=new JSONObject();
            data.put("id", workSheetObjKey);
            data.put("isWorkSheetEnabledFlag", activate ? "Y" : "N");

            // This collector is filled by toggleWorkSheetActivated, and success is judged only by
            // whether it holds messages afterwards.
            ValidationException ve = new ValidationException();
            workSheetIF.toggleWorkSheetActivated(company.getCompanyKey(), apiUser.getUserKey(), data.toString(), ve);
            if (!ve.hasMessage()) {
                return true;
            } else {
                LOGGER.warn("Fail to toggle worksheet activate state");
                ValidationMessage[] messages = ve.getMessages();
                for (ValidationMessage m : messages) {
                    LOGGER.warn("message: {}", m.toString());
                }
                // If hasMessage is true but the array is empty, the method returns false.
                // Otherwise the thrown ve is caught by the outer catch, so it is logged again at
                // error level before being rethrown.
                if (messages.length > 0) {
                    throw ve;
                }
                return false;
            }
        } catch (Exception e) {
            LOGGER.error("Fail to toggle worksheet activate state", e);
            throw e;
        }
    }
}
