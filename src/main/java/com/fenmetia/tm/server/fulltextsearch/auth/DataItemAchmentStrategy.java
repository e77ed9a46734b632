/*
 * Decides visibility of data-item attachments. Super users and PMs of the root project see them,
 * and non-members of an "N"-type project do not. Every other case follows checkPermission on the
 * parent object.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class DataItemAchmentStrategy implements Strategy {

    @Autowired
    protected DataSource tmDB;

    private CtuSearchDocument doc;
    private User user;

    public DataItemAchmentStrategy(CtuSearchDocument doc, User user) {
        this.doc = doc;
        this.user = user;
    }

    @Override
    public void checkPrivilege() {
        if (doc == null) {
            return;
        }

        // The PM check comes before the membership check, so a PM passes whatever the project
        // type.
        if (user.isSuperUser() || ProjectAuthority.checkPMRole(doc.getRootObjKey(), user)) {
            doc.setNeedAuthorizationFlag(false);
            return;
        } else if (ProjectAuthority.checkProjectType(user.getCompanyKey(), doc.getRootObjKey(), "N")
                && !ProjectAuthority.checkProjMember(doc.getRootObjKey(), user)) {
            doc.setNeedAuthorizationFlag(true);
            return;
        }

        // The parent key is passed without a positive check, so this call decides every case left.
        doc.setNeedAuthorizationFlag(
                !ProjectAuthority.checkPermission(doc.getRootObjKey(), doc.getParentObjKey(),
                        user));
    }

}
