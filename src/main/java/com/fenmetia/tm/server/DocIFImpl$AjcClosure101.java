/*
 * Bridges around advice to DocIFImpl.deletePhysicalFile_aroundBody100. It reads the target from
 * state slot 0, the user, company, project and document from slots 1 to 4, and the JoinPoint from
 * slot 5.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class DocIFImpl$AjcClosure101 extends AroundClosure {
    public DocIFImpl$AjcClosure101(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        User user = (User)state[1];
        Company company = (Company)state[2];
        Project p = (Project)state[3];
        Doc pDoc = (Doc)state[4];
        JoinPoint joinPoint = (JoinPoint) state[5];
        DocIFImpl.deletePhysicalFile_aroundBody100((DocIFImpl)_this  , user, company, p, pDoc , joinPoint);
        // The body returns nothing, so run always yields null.
        return null;
    }
}
