/*
 * Around advice on ProjMemberDao methods that return a list of project members fills each member
 * with the users it stands for. A user member resolves to its single user, a group member to the
 * group's users, and an organization member to the organization's users, looked up by the member's
 * company key and member key. Members are resolved concurrently, and each lookup failure is logged
 * rather than thrown, so a failed lookup does not fail the DAO call.
 */
package com.fenmetia.tm.aspect;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.User;

import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class ProjMemberAspect extends BaseClass {

    private static Logger log = LoggerFactory.getLogger(ProjMemberAspect.class);

    // Only matches while running in production mode
    @Pointcut("execution(java.util.List<com.fenmetia.tm.data.ProjMember> com.fenmetia.tm.data.dao.ProjMemberDao+.*(..)) && if()")
    public static boolean loadProjMembersPointcut() {
        return PRODUCTION_MODE;
    }

    @SuppressWarnings("unchecked")
    @Around("loadProjMembersPointcut()")
    public List<ProjMember> aroundLoadProjMembers(ProceedingJoinPoint pjp) throws Throwable {

        List<ProjMember> ret = (List<ProjMember>) pjp.proceed(); // actual invocation

        // The list is filled in place. A null list makes parallelStream throw, computeProjMembers
        // logs that, and the null is returned as it is.
        computeProjMembers(ret);

        return ret;
    }


    protected void computeProjMembers(final List<ProjMember> ret) {
        try {
            // Each lambda writes only to its own member, so the parallel run does not write to a
            // member from two threads.
            ret.parallelStream().forEach(m -> {
                List<User> users = null;
                try {
                    Company c = companyIF.findCompany(m.getCompanyKey());
                    if (m.isUser()) {
                        User u = userIF.getUserByUserKey(c, m.getMemberKey());
                        if (u != null) {
                            users = Arrays.asList(u);
                        }
                    } else if (m.isGroup()) {
                        users = userIF.getUsersByGroupKey(c, m.getMemberKey());
                    } else if (m.isOrganization()) {
                        users = userIF.loadUsersByOrgObjKey(m.getCompanyKey(), m.getMemberKey());
                    }
                } catch (ServerException e) {
                    logger.warn("Use proj member to get users fail.", e);
                }

                // A member of no known kind, or one whose lookup failed or found no user, keeps
                // its existing users.
                if (users != null) {
                    m.setUsers(users);
                }
            });
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
