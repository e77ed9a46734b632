/*
 * Resolves a bulletin board and an optional post for one user in one company and derives that
 * user's BulletinRole for the board. Permission questions are then answered from that role, the
 * user's admin flag and the board's type code. setup runs from the constructor and rejects a post
 * that belongs to a different board. Boards without a project take their role from the board
 * service, while project boards map the user's project role onto one. The static helpers keep a
 * single instance per domain in the VirtualSession and mirror it into the WebContext under
 * "BulletinPath", so templates can read the same object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPost;
import com.fenmetia.tm.data.BulletinRole;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.servlet.TMWMUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.webmacro.servlet.WebContext;

@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class BulletinPath {

    private static Logger _cat = LoggerFactory.getLogger(BulletinPath.class);
    private Application _app;
    private User _user;
    private BulletinBoard _bb;
    private BulletinPost _bp;

    /**
     * Holds the role built in setup; canManage, canPost, canDelete and canBrowse all read it.
     */
    private BulletinRole _bRole;

    @Autowired
    private BulletinIF bulletinIF;

    @Autowired
    private ProjectIF projectIF;


    public BulletinPath(Company company, User user, int bbObjKey, int bpObjKey)
            throws ServerException {
                    super();
                    setup(company, user, bbObjKey, bpObjKey);
    }

    public BulletinPath(Company company, User user, BulletinBoard bb, int bpObjKey)
            throws ServerException {
                    super();
                    setup(company, user, bb, bpObjKey);
    }

    /**
     * Any RuntimeException from the lookup, or from the nested setup call it wraps, is reported as
     * an InvalidParameterServerException naming the board key.
     */
    private void setup(Company company, User user, int bbObjKey, int bpObjKey)
            throws ServerException {
                    BulletinBoard bb;
                    try {
                            bb = bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
                            setup(company, user, bb, bpObjKey);
                    } catch (RuntimeException re) {
                            throw new InvalidParameterServerException("invalid bb object key " + bbObjKey);
                    }
    }


    private void setup(Company company, User user, BulletinBoard bb, int bpObjKey)
            throws ServerException {

                    if (bb == null) {
                            throw new InvalidParameterServerException("invalid bulletinBoard !");
                    }

                    int bbObjKey = bb.getBbObjKey();
                    BulletinPost bp = null;
                    BulletinRole bRole = null;

                    _bb = bb;

                    // A post key of 0 means no post is selected, so _bp stays null and
                    // getBulletinPostObjKey reports -1.
                    if (bpObjKey != 0) {

                            try {
                                    bp = bulletinIF.getBulletinPost(company.getCompanyKey(), user.getUserKey(), bpObjKey);
                                    _bp = bp;
                            } catch (RuntimeException re) {
                                    throw new InvalidParameterServerException("invalid bp object key " + bpObjKey);
                            }
                            // The post must sit on this board: a post whose base board key is 7,
                            // requested through board 5, is rejected even though it was found.
                            if (bp.getBulletinPostBase().getBbObjKey() != bbObjKey) {
                                    throw new InvalidParameterServerException("invalid bp object key " + bpObjKey);
                            }
                    }

                    // A project key of 0 marks a board that is not tied to a project.
                    if (bb.getProjObjKey() == 0) {
                            // board without a project: role comes from the board's own settings
                            try {
                                    bRole = ((BulletinIFImpl) bulletinIF).getBulletinRoleByUser(company.getCompanyKey(), bbObjKey, user.getUserKey());
                            } catch (RuntimeException re) {
                                    // If the role lookup throws, the user falls back to the "G"
                                    // role rather than failing the whole path.
                                    bRole = new BulletinRole(company.getCompanyKey(), bbObjKey, user.getUserKey(), "G");
                            }
                    } else {
                            // project board: role follows the user's project role
                            Project proj = projectIF.getProject(company, bb.getProjObjKey());
                            if (proj == null) {
                                    throw new InvalidParameterServerException("invalid bb's projObjKey key: " + bb.getProjObjKey());
                            }
                            UserProjRole pRole = projectIF.computeUserProjRole(proj, user);
                            String pRoleString;

                            // canManage is checked first, so a user who can both manage and work
                            // gets "A" and not "M".
                            if (pRole.canManage()) {
                                    pRoleString = "A";
                            } else if (pRole.canWork()) {
                                    pRoleString = "M";
                            } else {
                                    pRoleString = "G";
                            }
                            bRole = new BulletinRole(company.getCompanyKey(), bbObjKey, user.getUserKey(), pRoleString);
                    }
                    _bRole = bRole;

                    _user = user;
    }

    public BulletinBoard getBulletinBoard() {

            return _bb;
 
    }
  
    public BulletinPost getBulletinPost() {

            return _bp;
 
    }

    /**
     * Returns -1 when no board is set; getCachedBulletinPath compares this value against the
     * requested board key.
     */
    public int getBulletinObjKey() {

            if (_bb == null) {
                    return -1;
            } else {
                    return (_bb.getBbObjKey());
            }
 
    }

    public int getBulletinPostObjKey() {
            if (_bp == null) {
                    return -1;
            } else {
                    return (_bp.getBulletinPostObjKey());
            }
 
    }

    /**
     * An admin user passes whatever the board role says.
     */
    public boolean canManage() {

            return (_bRole.canManage() || _user.isAdmin());
 
    }

    public boolean canPost() {

            // guests can only post on "P" boards
            return (_user.isAdmin() || _bRole.canPost()
            			|| ((_bRole.getRole().equals("G")) 
            					&& _bb.getBulletinType().equals("P")));
    }


    /**
     * The post's creator is read only after the admin and manage checks fail, because || stops
     * early. A path built without a post therefore gets past those first checks only for admins or
     * managers.
     */
    public boolean canDelete() {
            // guests can delete their own posts on "P" boards
            return (_user.isAdmin() || _bRole.canManage()
            || (_bRole.canPost() && (_bp.getBulletinPostBase().getCreatedBy() == _user.getUserKey()))
            || ((_bRole.getRole().equals("G")) 
            		&& _bb.getBulletinType().equals("P") 
            		&& (_bp.getBulletinPostBase().getCreatedBy() == _user.getUserKey())));
    }


    /**
     * An admin, or a role that can manage or post, may browse any board; "G" users are limited by
     * the board type.
     */
    public boolean canBrowse() {

            // guests can browse only "P" and "N" boards
            return (_user.isAdmin() 
            		|| _bRole.canManage() 
            		|| _bRole.canPost()
            		|| (_bRole.getRole().equals("G") 
            				&& 
            				(_bb.getBulletinType().equals("P") 
            				|| _bb.getBulletinType().equals("N"))));
    }

    /**
     * Stores the path under the current domain's ID, so each domain in one session keeps its own
     * path. Passing null stores null and also removes the context entry.
     */
    public static void cacheBulletinPath(WebContext cont, VirtualSession vs, BulletinPath bp)
            throws ServerException {

                    Domain domain = TMWMUtil.getDomain(cont);
                    String domainID = domain.getDomainID();

                    vs.setAttribute(cont, domainID, "BulletinPath", bp);

                    if (bp != null) {
                            cont.put("BulletinPath", bp);
                    } else {
                            cont.remove("BulletinPath");
                    }
    }


    public static void removeCacheBulletinPath(WebContext cont, VirtualSession vs)
            throws ServerException {

            Domain domain = TMWMUtil.getDomain(cont);
            String domainID = domain.getDomainID();

            vs.removeAttribute(cont, domainID, "BulletinPath");

            cont.remove("BulletinPath");
   
    }

    /**
     * The cached path is reused only when both keys match. For example, cached board 5 with post
     * 12 serves a request for (5, 12), while a request for (5, 13) builds a new path and caches it
     * over the old one.
     */
    public static BulletinPath getCachedBulletinPath(WebContext cont, VirtualSession vs, Application app, int bbObjKey, int bpObjKey)
            throws ServerException {

                    Domain domain = TMWMUtil.getDomain(cont);
                    Company company = TMWMUtil.getCompany(cont);
                    User user = TMWMUtil.getUser(cont);
                    String domainID = domain.getDomainID();

                    BulletinPath bp = null;

                    bp = (BulletinPath) vs.getAttribute(cont, domainID, "BulletinPath");

                    // A missing cache entry, a different board or a different post all lead to a
                    // rebuild using the company and user taken from the context.
                    if (bp == null || bp.getBulletinObjKey() != bbObjKey || bp.getBulletinPostObjKey() != bpObjKey) {
                            bp = new BulletinPath(company, user, bbObjKey, bpObjKey);

                            cacheBulletinPath(cont, vs, bp);

                    }
                    return bp;
    }

}
