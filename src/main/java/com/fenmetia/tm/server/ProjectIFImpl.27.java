/*
 * Holds the bodies of project update operations that run under Spring's AspectJ transaction
 * advice. Each name_aroundBodyN method does the work, and the next-numbered method wraps it: it
 * packs the arguments into an Object array for a ProjectIFImpl$AjcClosure and passes the matching
 * static join point to the transaction aspect. The work reads form settings or flags and writes
 * through ProjectDao. It then evicts the project from this TimestampedObjectCacheManager's cache,
 * or from objIF's cache, so later reads see the change. Personal project filters are saved through
 * createProjFilter, which doProjectFilter calls under TransRetryAspect before it reads the
 * filtered list.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service bean that implements ProjectIF and UserIFListener and gets its cache from
 * TimestampedObjectCacheManager. The static body methods receive the bean as self instead of using
 * this, so they reach the injected collaborators through that parameter.
 */
@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

    /**
     * Used here only to warn about tokens that fail to parse in updateEnabledUdasetConstraint.
     */
    private static final Logger logger;

    @Autowired
    private ProjectDaoIF ProjectDao;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private LicenseIF licenseIF;

    @Autowired
    private TaskFlowIF taskflowIF;

    /**
     * Static join point descriptors, one per advised method or call site. Numbers 28 to 34 and 37
     * go to the transaction aspect, and 35 and 36 describe the two createProjFilter calls that
     * doProjectFilter makes under the retry aspect.
     */
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;

    /**
     * Encodes per-uda-set form fields into four strings, saves them with two DAO calls, then
     * evicts the cached project.
     */
    static final void updateEnabledUdasetConstraint_aroundBody90(ProjectIFImpl self, Company company,
            int projObjKey, FormSetting fs, JoinPoint point) {
        try {
            LicenseKey _licenseKey = self.licenseIF.getLicenseKey(company);

            StringBuilder enabledUdasetConstraint = new StringBuilder();
            StringBuilder prohibitTaskBatchEdit = new StringBuilder();
            StringBuilder prohibitTaskArchive = new StringBuilder();
            StringBuilder prohibitTaskMove = new StringBuilder();

            // Scans indexes 2 through getMaxUdaSets() - 2 inclusive. For example, a limit of 6
            // checks 2, 3 and 4. A limit of 3 or less checks nothing and leaves all four strings
            // empty.
            for (int i = 2; i <= (_licenseKey.getMaxUdaSets() - 2); i++) {
                // A missing key leaves that index out of the constraint string entirely; no 0 is
                // recorded for it.
                if (fs.containsKey("enabled_udaset_constraint_"+i)) {

                    // The value is a comma-separated list of numbers, summed into one value per
                    // index.
                    List eucs = CtuUtil.makeTokens(fs.getValue("enabled_udaset_constraint_"+i), ",");
                    int modValue =  0;
                    int iVal = 0;
                    for (String strVal : (List<String>) eucs) {
                        // Reset for each token, so a token that fails to parse adds 0 instead of
                        // repeating the previous number.
                        iVal = 0;
                        try {
                            iVal = Integer.parseInt(strVal);
                        } catch (NumberFormatException e) {
                            // A bad token is only logged. For example, "1,x,4" gives modValue 5.
                            logger.warn(e.getMessage());
                        }
                        modValue += iVal;
                    }
                    // Each entry is prefixed with a comma, so a non-empty result starts with one:
                    // indexes 2 and 4 with sums 3 and 1 give ",2:3,4:1".
                    enabledUdasetConstraint.append(",");
                    enabledUdasetConstraint.append(i);
                    enabledUdasetConstraint.append(":");
                    enabledUdasetConstraint.append(modValue);
                }
        		if (fs.containsKey("enabled_batch_"+i)) {
        			// Any value containing N, such as "N" or "NO", adds the index to the
        			// prohibited list; other values add nothing.
        			String enabledBatch = fs.getValue("enabled_batch_"+i, "N");
        			if (enabledBatch.indexOf("N") > -1) {
        				// Unlike the constraint string, these lists end with a trailing comma:
        				// indexes 2 and 3 give "2,3,".
        				prohibitTaskBatchEdit.append(i);
        				prohibitTaskBatchEdit.append(",");
        			}
        		}
        		// Uses the same N test as batch edit, collected into the archive list; the move
        		// list below works the same way.
        		if (fs.containsKey("enabled_archived_"+i)) {
        			String enabledArchived = fs.getValue("enabled_archived_"+i, "N");
        			if (enabledArchived.indexOf("N") > -1) {
                        prohibitTaskArchive.append(i);
                        prohibitTaskArchive.append(",");
        			}
        		}
        		if (fs.containsKey("enabled_move_"+i)) {
        			String enabledMove = fs.getValue("enabled_move_"+i, "N");
        			if (enabledMove.indexOf("N") > -1) {
                        prohibitTaskMove.append(i);
                        prohibitTaskMove.append(",");
        			}
        		}
            }

            // The constraint write is keyed by company and project, while the limitation write
            // receives only the project key.
            self.ProjectDao.updateEnabledUdasetConstraint(company.getCompanyKey(), projObjKey, enabledUdasetConstraint.toString());
            self.ProjectDao.updateTaskManipulationLimitations(projObjKey, prohibitTaskBatchEdit.toString(), prohibitTaskArchive.toString(), prohibitTaskMove.toString());
            // Eviction comes after both writes, so the next read reloads the saved values.
            self.removeCachedProject(company.getCompanyKey(), projObjKey);
        } catch (Throwable undeclared$) {
            // Any Throwable, checked or not, is passed to rethrow$ and the result is thrown, so it
            // can leave a method that declares no exceptions.
            throw rethrow$(undeclared$);
        }
    }

    // runs updateEnabledUdasetConstraint inside the transaction advice
    static final void updateEnabledUdasetConstraint_aroundBody92(ProjectIFImpl self, Company company, int projObjKey,
            FormSetting fs, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // The int key is boxed because closure arguments travel in an Object array, ordered like
        // the body's parameters with the join point last.
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = company;
        args[2] = Conversions.intObject(projObjKey);
        args[3] = fs;
        args[4] = point;
        // ajc$tjp_28 identifies this method to the aspect, which reads its transaction settings
        // from that join point.
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new ProjectIFImpl$AjcClosure91(args), ajc$tjp_28);
    }

    /**
     * Replaces the user's filter for one project and uda set. The query is built and checked
     * first; only if no message was collected is the old filter deleted and the new one created.
     */
    static final void createProjFilter_aroundBody94(ProjectIFImpl self, int companyKey, int projObjKey, int udaSet,
            int userKey, String proj_filters_type, String proj_filters_select, String proj_filters_text,
            JoinPoint point) {
        try {
            ValidationException ve = new ValidationException();
            // makeProjFilterQuery reports problems by adding messages to ve instead of throwing.
            String query = self.makeProjFilterQuery(proj_filters_type, proj_filters_select, proj_filters_text, ve);
            if (ve.hasMessage()) {
                // Throwing before the delete leaves the existing filter in place when the input is
                // invalid.
                throw ve;
            }

            // The delete comes before the create so the new query replaces the one stored for
            // these keys.
            self.ProjectDao.deleteProjFilter(companyKey, userKey, projObjKey, udaSet);
            self.ProjectDao.createProjFilter(companyKey, userKey, projObjKey, udaSet, query);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // runs createProjFilter inside the transaction advice
    static final void createProjFilter_aroundBody96(ProjectIFImpl self, int companyKey, int projObjKey, int udaSet,
            int userKey, String proj_filters_type, String proj_filters_select, String proj_filters_text,
            JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Nine slots hold self, the four boxed keys, the three filter strings and the join point,
        // in parameter order.
        Object[] args = new Object[9];
        args[0] = self;
        args[1] = Conversions.intObject(companyKey);
        args[2] = Conversions.intObject(projObjKey);
        args[3] = Conversions.intObject(udaSet);
        args[4] = Conversions.intObject(userKey);
        args[5] = proj_filters_type;
        args[6] = proj_filters_select;
        args[7] = proj_filters_text;
        args[8] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new ProjectIFImpl$AjcClosure95(args), ajc$tjp_29);
    }

    /**
     * Works out from the form which of three cases applies and derives the process, process
     * instance and state instance keys for it. It passes them, with the old project base, to
     * taskflowIF.executeProcessAction.
     */
    static final void updateProjProcess_aroundBody98(ProjectIFImpl self, Company company, FormSetting fs, User user,
            Project proj, JoinPoint point) {
        try {
            // oldProj holds the values from before the change and supplies defaults when the form
            // lacks a key.
            ProjectBase oldProj = proj.getProjBase();

            int companyKey = company.getCompanyKey();
            int projectObjKey = oldProj.getProjObjKey();

            int processKey = 0;
            int projStatus = 0;
            int processInstanceKey = 0;
            // Boxed so that a missing map entry shows up as null below.
            Integer stateInstanceKey = 0;

            // process 선택
            boolean onlySelectProcess = false;
            // process 적용 후 바로 state 변경
            boolean processNowEnable = false;
            // 프로세스는 그대로 두고 state 변경
            boolean onlyChangeState = false;


            // If process_key is present and proj_status is 0 or absent, only the process is
            // selected. A non-zero proj_status applies the process and sets the state at once.
            // With no process_key, only the state changes. Exactly one flag ends up true.
            if (fs.containsKey("process_key")) {
                if (fs.getInt("proj_status", 0) == 0)
                    onlySelectProcess = true;
                else
                    processNowEnable = true;
            }
            else {
                onlyChangeState = true;
            }

            if (onlySelectProcess) {
                // In this case processInstanceKey and stateInstanceKey stay 0 when they are passed
                // on.
                processKey = fs.getInt("process_key", oldProj.getProcessKey());
            }
            else if (processNowEnable) {

                processKey = fs.getInt("process_key", oldProj.getProcessKey());
                projStatus = fs.getInt("proj_status",0);

                // Instances are created only when the project has no state instance yet. Otherwise
                // both instance keys stay 0, as in the select-only case.
                if( oldProj.getStateInstanceKey() == 0) {
                    Map<Integer, Integer> stateKeyToStateInstKeyMap = new HashMap<Integer, Integer>();
                    com.fenmetia.tm.data.Process nowProcess = self.taskflowIF.loadProcess(companyKey, processKey);
                    // The map passed in is afterwards looked up by state key, using proj_status,
                    // to find the state instance to move to.
                    processInstanceKey = self.taskflowIF.createAllProcessInstanceObjByProcess(company, nowProcess, oldProj, stateKeyToStateInstKeyMap, user.getUserKey());
                    stateInstanceKey = stateKeyToStateInstKeyMap.get(projStatus);
                    // A proj_status with no entry in the map falls back to 0, so the intValue()
                    // call below never unboxes null.
                    if (stateInstanceKey == null) {
                        stateInstanceKey = 0;
                    }
                }
            }
            else if (onlyChangeState) {

                // Keeps the current process and process instance and takes state_instance_key from
                // the form, defaulting to the current state instance.
                processKey = oldProj.getProcessKey();
                processInstanceKey = oldProj.getProcessInstanceKey();
                stateInstanceKey = fs.getInt("state_instance_key", oldProj.getStateInstanceKey());
            }

            // Every branch leaves stateInstanceKey non-null before this unboxing.
            self.taskflowIF.executeProcessAction(fs, company, user, proj, oldProj, null, processInstanceKey, stateInstanceKey.intValue());
            // The eviction runs only if executeProcessAction returns normally.
            self.removeCachedProject(companyKey, projectObjKey);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // runs updateProjProcess inside the transaction advice
    static final void updateProjProcess_aroundBody100(ProjectIFImpl self, Company company, FormSetting fs,
            User user, Project proj, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = self;
        args[1] = company;
        args[2] = fs;
        args[3] = user;
        args[4] = proj;
        args[5] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new ProjectIFImpl$AjcClosure99(args), ajc$tjp_30);
    }

    /**
     * turnON picks between the enable and disable DAO calls. Unlike most bodies here, it has no
     * rethrow$ wrapper.
     */
    static final void updateDocDelivery_aroundBody102(ProjectIFImpl self, int companyKey, int projectKey,
            boolean turnON, JoinPoint point) {
        if(turnON) {
            self.ProjectDao.enableDocDelivery(companyKey,projectKey);
        } else {
            self.ProjectDao.disableDocDelivery(companyKey,projectKey);
        }
        
        // clear project from cache manager.
        self.removeCachedProject(companyKey, projectKey);
    }

    // runs updateDocDelivery inside the transaction advice
    static final void updateDocDelivery_aroundBody104(ProjectIFImpl self, int companyKey, int projectKey,
            boolean turnON, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = Conversions.intObject(companyKey);
        args[2] = Conversions.intObject(projectKey);
        args[3] = Conversions.booleanObject(turnON);
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new ProjectIFImpl$AjcClosure103(args), ajc$tjp_31);
    }

    /**
     * Unlike updateDocDelivery, this clears objIF's object cache, not this manager's project
     * cache.
     */
    static final void enableDocSecurity_aroundBody106(ProjectIFImpl self, int companyKey, int projObjKey,
            boolean enable, JoinPoint point) {

        if(enable) {
            self.ProjectDao.enableDocSecurity(companyKey, projObjKey);
        } else {
            self.ProjectDao.disableDocSecurity(companyKey, projObjKey);
        }

        self.objIF.removeCachedObject(companyKey, projObjKey);
    }

    // runs enableDocSecurity inside the transaction advice
    static final void enableDocSecurity_aroundBody108(ProjectIFImpl self, int companyKey, int projObjKey,
            boolean enable, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = Conversions.intObject(companyKey);
        args[2] = Conversions.intObject(projObjKey);
        args[3] = Conversions.booleanObject(enable);
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new ProjectIFImpl$AjcClosure107(args), ajc$tjp_32);
    }

    /**
     * Stores biaInvisibility as given, keyed by projObjKey alone. companyKey is used only for the
     * objIF cache eviction.
     */
    static final void updateProjBIAInvisibility_aroundBody110(ProjectIFImpl self, int companyKey, int projObjKey,
            String biaInvisibility, JoinPoint point) {
        self.ProjectDao.updateProjBIAInvisibility(projObjKey, biaInvisibility);
        self.objIF.removeCachedObject(companyKey, projObjKey);
    }

    // runs updateProjBIAInvisibility inside the transaction advice
    static final void updateProjBIAInvisibility_aroundBody112(ProjectIFImpl self, int companyKey, int projObjKey,
            String biaInvisibility, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = Conversions.intObject(companyKey);
        args[2] = Conversions.intObject(projObjKey);
        args[3] = biaInvisibility;
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new ProjectIFImpl$AjcClosure111(args), ajc$tjp_33);
    }

    /**
     * Defaults are "P" for cp_marked_by_flag and 0 for cp_float_criteria when the form lacks them.
     * No cache entry is cleared here, unlike the other update bodies.
     */
    static final void updateProjCpSetting_aroundBody114(ProjectIFImpl self, int companyKey, int projObjKey,
            FormSetting fs, JoinPoint point) {
        String cpMarkedByFlag = fs.getValue("cp_marked_by_flag", "P");
        int cpFloatCriteria = fs.getInt("cp_float_criteria", 0);
        self.ProjectDao.updateProjCpSetting(companyKey, projObjKey, cpMarkedByFlag, cpFloatCriteria);
    }

    // runs updateProjCpSetting inside the transaction advice
    static final void updateProjCpSetting_aroundBody116(ProjectIFImpl self, int companyKey, int projObjKey,
            FormSetting fs, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = Conversions.intObject(companyKey);
        args[2] = Conversions.intObject(projObjKey);
        args[3] = fs;
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new ProjectIFImpl$AjcClosure115(args), ajc$tjp_34);
    }

    /**
     * Body of an intercepted createProjFilter call. It forwards to target.createProjFilter with
     * the arguments unchanged.
     */
    static final void createProjFilter_aroundBody118(ProjectIFImpl caller, ProjectIFImpl target, int companyKey,
            int projObjKey, int udaSet, int userKey, String proj_filters_type, String proj_filters_select,
            String proj_filters_text, JoinPoint point) {
        try {
            target.createProjFilter(companyKey, projObjKey, udaSet, userKey, proj_filters_type, proj_filters_select, proj_filters_text);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Forwards to target.createProjFilter with its arguments as given, like
     * createProjFilter_aroundBody118.
     */
    static final void createProjFilter_aroundBody120(ProjectIFImpl caller, ProjectIFImpl target, int companyKey,
            int projObjKey, int udaSet, int userKey, String proj_filters_type, String proj_filters_select,
            String proj_filters_text, JoinPoint point) {
        try {
            target.createProjFilter(companyKey, projObjKey, udaSet, userKey, proj_filters_type, proj_filters_select, proj_filters_text);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Optionally saves the filter from the form, then returns the user's projects filtered by the
     * saved personal filter. If that lookup throws ServerException, the stored filter is reset to
     * empty and an empty list is returned.
     */
    static final List doProjectFilter_aroundBody122(ProjectIFImpl self, Company company, User user, boolean doQuery,
            String proj_filters_type, String proj_filters_select, String proj_filters_text, JoinPoint point) {
        try {
            // When doQuery is false, the stored filter is used unchanged.
            if (doQuery) {
                try {
                    int companyKey = company.getCompanyKey();
                    int userKey = user.getUserKey();
                    // createProjFilter(companyKey, 0, -1, userKey, ...) under the retry advice
                    Object[] jpArgs = new Object[7];
                    jpArgs[0] = Conversions.intObject(companyKey);
                    // The keys 0 and -1 are passed as projObjKey and udaSet. The reset below uses
                    // the same pair, so both calls touch the same stored filter.
                    jpArgs[1] = Conversions.intObject(0);
                    jpArgs[2] = Conversions.intObject(-1);
                    jpArgs[3] = Conversions.intObject(userKey);
                    jpArgs[4] = proj_filters_type;
                    jpArgs[5] = proj_filters_select;
                    jpArgs[6] = proj_filters_text;
                    // The call join point lets TransRetryAspect see the target and arguments of
                    // this createProjFilter call.
                    JoinPoint callPoint = Factory.makeJP(ajc$tjp_35, self, self, jpArgs);
                    TransRetryAspect aspect = TransRetryAspect.aspectOf();
                    Object[] closureArgs = new Object[10];
                    closureArgs[0] = self;
                    closureArgs[1] = self;
                    closureArgs[2] = Conversions.intObject(companyKey);
                    closureArgs[3] = Conversions.intObject(0);
                    closureArgs[4] = Conversions.intObject(-1);
                    closureArgs[5] = Conversions.intObject(userKey);
                    closureArgs[6] = proj_filters_type;
                    closureArgs[7] = proj_filters_select;
                    closureArgs[8] = proj_filters_text;
                    closureArgs[9] = callPoint;
                    // annoteAboveMethod runs the closure, which ends in target.createProjFilter. A
                    // ValidationException from invalid input is rethrown, then passes through
                    // rethrow$ like any other Throwable.
                    aspect.annoteAboveMethod(new ProjectIFImpl$AjcClosure119(closureArgs).linkClosureAndJoinPoint(4112));
                }  catch(ValidationException e) {
                    throw e;
                }
            }

            // Starts empty, so a failed lookup returns an empty list and never null.
            List filteredProjectBases = new ArrayList<>();
            try {
                filteredProjectBases = self.findProjectsByPersonalFilter(company, user);
            } catch(ServerException e) {
                // On ServerException, the stored filter for the same keys is overwritten with
                // empty type, select and text strings. The empty list is then returned.
                try {
                    int companyKey = company.getCompanyKey();
                    int userKey = user.getUserKey();
                    // reset the personal filter to an empty one under the retry advice
                    Object[] jpArgs = new Object[7];
                    jpArgs[0] = Conversions.intObject(companyKey);
                    jpArgs[1] = Conversions.intObject(0);
                    jpArgs[2] = Conversions.intObject(-1);
                    jpArgs[3] = Conversions.intObject(userKey);
                    jpArgs[4] = "";
                    jpArgs[5] = "";
                    jpArgs[6] = "";
                    // ajc$tjp_36 describes this second call site, distinct from the ajc$tjp_35
                    // call above.
                    JoinPoint callPoint = Factory.makeJP(ajc$tjp_36, self, self, jpArgs);
                    TransRetryAspect aspect = TransRetryAspect.aspectOf();
                    Object[] closureArgs = new Object[10];
                    closureArgs[0] = self;
                    closureArgs[1] = self;
                    closureArgs[2] = Conversions.intObject(companyKey);
                    closureArgs[3] = Conversions.intObject(0);
                    closureArgs[4] = Conversions.intObject(-1);
                    closureArgs[5] = Conversions.intObject(userKey);
                    closureArgs[6] = "";
                    closureArgs[7] = "";
                    closureArgs[8] = "";
                    closureArgs[9] = callPoint;
                    aspect.annoteAboveMethod(new ProjectIFImpl$AjcClosure121(closureArgs).linkClosureAndJoinPoint(4112));
                } catch (ValidationException ve) {
                    // an empty filter is not expected to fail validation
                }
            }
            return filteredProjectBases;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // runs doProjectFilter inside the transaction advice
    static final List doProjectFilter_aroundBody124(ProjectIFImpl self, Company company, User user, boolean doQuery,
            String proj_filters_type, String proj_filters_select, String proj_filters_text, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[8];
        args[0] = self;
        args[1] = company;
        args[2] = user;
        args[3] = Conversions.booleanObject(doQuery);
        args[4] = proj_filters_type;
        args[5] = proj_filters_select;
        args[6] = proj_filters_text;
        args[7] = point;
        // The transaction aspect returns Object, which is cast back to the List the body produced.
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new ProjectIFImpl$AjcClosure123(args), ajc$tjp_37);
    }

    /**
     * Forwards to target.createProjFilter with its arguments as given, like
     * createProjFilter_aroundBody118.
     */
    static final void createProjFilter_aroundBody126(ProjectIFImpl caller, ProjectIFImpl target, int companyKey,
            int projObjKey, int udaSet, int userKey, String proj_filters_type, String proj_filters_select,
            String proj_filters_text, JoinPoint point) {
        try {
            target.createProjFilter(companyKey, projObjKey, udaSet, userKey, proj_filters_type, proj_filters_select, proj_filters_text);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Forwards to target.createProjFilter with its arguments as given, like
     * createProjFilter_aroundBody118.
     */
    static final void createProjFilter_aroundBody128(ProjectIFImpl caller, ProjectIFImpl target, int companyKey,
            int projObjKey, int udaSet, int userKey, String proj_filters_type, String proj_filters_select,
            String proj_filters_text, JoinPoint point) {
        try {
            target.createProjFilter(companyKey, projObjKey, udaSet, userKey, proj_filters_type, proj_filters_select, proj_filters_text);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
