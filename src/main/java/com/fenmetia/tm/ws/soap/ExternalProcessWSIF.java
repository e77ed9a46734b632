/*
 * Lets an outside system set the state of a task-flow object and optionally log a message against
 * it. After checkSecurity passes, the company comes from companyKey, but the acting user is looked
 * up by the user ID inside the token; the userKey argument is only logged. Results are plain
 * strings: "ok", a security failure, or "fail: " plus the exception text.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.TaskFlowExternalIF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ExternalProcessWSIF extends WSIFBase {
    private Logger _cat;

    @Autowired
    private TaskFlowExternalIF taskFlowExternalIF;

    public ExternalProcessWSIF() {
        _cat = LoggerFactory.getLogger(this.getClass());
    }

    public String updateStateInstance(String securityToken, int companyKey, int userKey,
                                      int objKey, String objType, String stateName,
                                      String isFinished, String isRejected, String message) {
        int rc = super.checkSecurity(securityToken);
        if (rc < 0) {
            _cat.warn("check Security is failed");
            return "failed: security token invalid";
        } else {
            _cat.info("updateStateInstance({}, {}, {}, {}, {}, {}, {})",
                    companyKey, userKey, objKey, objType, stateName, isFinished, isRejected);

            try {
                APIUserInfo apiUserInfo = getAPIUserInfo(securityToken);
                Company c = companyIF.findCompany(companyKey);
                User u = userIF.getUserByUserID(c, apiUserInfo.getUserID());

                taskFlowExternalIF.updateStateInstance(companyKey, u.getUserKey(), objKey, objType,
                        stateName, isFinished, isRejected);

                // The log entry is written only after the state update returns, and only for a
                // non-blank message.
                if (message != null && !message.trim().isEmpty()) {
                    taskFlowExternalIF.addLog(c.getCompanyKey(), u.getUserKey(), objKey, objType, message);
                }

                return "ok";
            } catch (Exception e) {
                _cat.error("fail to update state instance", e);
                return "fail: " + e.toString();
            }
        }
    }
}
