/*
 * Serves related-issue, related-work-item and meeting-discussion data for issues, and through its
 * parent class also acts as a cache of MarsModule objects keyed by Integer. The read-only helpers
 * filter, group, sort and summarize lists the caller passes in, calling the injected project, work
 * sheet, task, user and object services. getGrantedRelatedIssue keeps only the issues a user may
 * view, and picks the authorizer by whether the issue's root object is a work sheet. Each
 * @Transactional write, and each private meeting helper, does no work itself: it packs its
 * arguments and an AspectJ join point into a closure and hands it to the TransRetryAspect
 * singleton.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.RelatedWorkItem;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

/**
 * Implementation class of MarsIF interface.
 */

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
        ConfigurableObject {

    /**
     * Supplies the company's OBS tree, which getGrantedRelatedIssue passes to every authorizer.
     */
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private UserIF userIF;
    /**
     * Gives the to-do owners of each issue, which the view check receives.
     */
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    ProjectIF projectIF;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private CompanyIF companyIF;
    /**
     * The field name starts with a capital letter; here it is used only by
     * hasReverseRelatedIssues.
     */
    @Autowired
    private MarsDaoIF MarsDao;
    @Autowired
    WorkSheetIF workSheetIF;

    // join point descriptors of the woven TransRetry advice, built once in the static block below
    private static JoinPoint.StaticPart ajc$tjp_163;
    private static JoinPoint.StaticPart ajc$tjp_165;
    private static JoinPoint.StaticPart ajc$tjp_167;
    private static JoinPoint.StaticPart ajc$tjp_172;
    private static JoinPoint.StaticPart ajc$tjp_173;
    private static JoinPoint.StaticPart ajc$tjp_174;
    private static JoinPoint.StaticPart ajc$tjp_175;

    static {
        Factory factory = new Factory("MarsIFImpl.java", MarsIFImpl.class);
        ajc$tjp_163 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addRelatedIssues", "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.User:int:java.util.List",
                "user:issueObjKey:relatedIssueObjKeys", "", "java.util.ArrayList"), 6877);
        ajc$tjp_165 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteRelatedIssue",
                "com.fenmetia.tm.server.MarsIFImpl", "com.fenmetia.tm.data.User:int:int",
                "user:issueObjKey:relatedIssueObjKey", "", "int"), 6922);
        ajc$tjp_167 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateIssueProcessByProjObjKey",
                "com.fenmetia.tm.server.MarsIFImpl", "int:int:java.util.List:java.lang.String:int",
                "projObjKey:issueTypeKey:processKeyList:sendEmailNotifyFlag:defaultProcessKey",
                "com.fenmetia.framework.common.ServerException", "void"), 6952);
        ajc$tjp_172 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createMeeting", "com.fenmetia.tm.server.MarsIFImpl",
                "org.webmacro.servlet.WebContext:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.tm.server.EventIFImpl$EventConfiguration",
                "cont:company:user:fs:rb:conf",
                "com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException",
                "int"), 7143);
        ajc$tjp_173 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createEventAndMeetingInstance",
                "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.server.EventIFImpl$EventConfiguration:int:java.util.Map:java.util.Map",
                "user:company:fs:conf:meetingObjKey:eventKeyByDateMap:meetingInstanceIdByDateMap",
                "", "void"), 7166);
        ajc$tjp_174 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "createMeetingDiscussions",
                "com.fenmetia.tm.server.MarsIFImpl", "int:java.util.Map:int:int",
                "meetingObjKey:issueKeyMap:meetingInstantID:mmObjKey", "", "void"), 7239);
        ajc$tjp_175 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "createMeetingAttendants",
                "com.fenmetia.tm.server.MarsIFImpl", "int:int:int:java.util.List:java.util.List",
                "meetingObjKey:meetingInstantID:mmObjKey:userKeyList:otherAttendantList", "",
                "void"), 7255);
    }

    /**
     * Plain holder for an attendant described by contact details rather than by a user key;
     * createMeetingAttendants reads lists of these by meeting instance id.
     */
    private class AttendantInfo {
        String name;
        String company;
        String title;
        String workPhoneExt;
        String workPhone;
        String mobilePhone;
        String email;
    }

    /**
     * Filters relatedIssues down to those the user can view, preserving their order. When project
     * is null, each issue's root object is resolved and cached per root key; otherwise the given
     * project is used for every issue.
     */
    private List<RelatedIssue> getGrantedRelatedIssue(List<RelatedIssue> relatedIssues, Company company, User user,
            Project project) throws ServerException {
        List<RelatedIssue> grantedRelatedIssues = new ArrayList<>();
        // Loaded once for the whole list and shared by every authorizer built in the loop.
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);
        // Root objects by root object key, so issues under the same root trigger only one lookup.
        HashMap<Integer, Project> projects = new HashMap<>();
        for (RelatedIssue relatedIssue : relatedIssues) {
            List issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
                    relatedIssue.getIssueObjKey(), 10);
            // Sets actions on the caller's RelatedIssue objects, including those later dropped by
            // the view check.
            relatedIssue.setActions(getActionsByIssue(relatedIssue.getIssueObjKey()));
            Project p = null;
            if(project==null) {
                // HashMap.computeIfAbsent stores nothing when the function returns null, so a root
                // that failed to resolve is looked up again for each later issue under it.
                p = projects.computeIfAbsent(relatedIssue.getRootObjKey(), key -> {
                    try {
                        int objType = objIF.getObjType(relatedIssue.getCompanyKey(), key);
                        // 21: work sheet, 1: project
                        if(objType == 21) {
                            return workSheetIF.getWorkSheet(company, key);
                        } else if(objType == 1) {
                            return projectIF.getProject(company, key);
                        }
                    } catch(Exception e) { 
                        throw new IllegalStateException(e);
                    } 
                    // Reached for any other object type; a failed lookup propagates instead.
                    return null;
                }); 
            }
            else {
                p = project;
            }
            
            // A null p, from an unknown type, is not a WorkSheet, so that issue
            // goes to MarsIssueAuthorizer with a null project.
            if(p instanceof WorkSheet) {
                if(WorkSheetIssueAuthorizer.getInstance(relatedIssue, user, obsRoot, p, issueToDoOwners, this, companyIF)
                        .canView()) {
                    grantedRelatedIssues.add(relatedIssue);
                }
            } else { 
                if (MarsIssueAuthorizer.getInstance(relatedIssue, user, obsRoot, p, issueToDoOwners, this, companyIF)
                        .canView()) {
                    grantedRelatedIssues.add(relatedIssue);
                }
            }
        }
        return grantedRelatedIssues;
    }

    @Override
    public List<String> getUnarchivedReltedProjIssueTypes(ProjIssueType projIssueType) {
        // The result is read as IssueType entries for this project; the true flag is only passed
        // through.
        List enabledIssueTypes = this.getUnarchivedProjIssueTypes(projIssueType.getCompanyKey(),
                projIssueType.getProjObjKey(), true);
        List availableRelatedIssueTypes = new ArrayList(projIssueType.getRelatedIssueTypeList().size());
        // Keeps the related type keys that match an enabled type, in the related list's order and
        // as the original strings. Example: related ["3","7"] with enabled keys 7 and 9 gives
        // ["7"].
        for (Iterator it = projIssueType.getRelatedIssueTypeList().iterator(); it.hasNext();) {
            String relatedType = (String) it.next();
            // A non-numeric entry throws NumberFormatException, which is not caught here.
            int relatedTypeKey = Integer.parseInt(relatedType);
            for (Iterator issueTypeit = enabledIssueTypes.iterator(); issueTypeit.hasNext();) {
                IssueType enabledIssueType = (IssueType) issueTypeit.next();
                if (enabledIssueType.getIssueTypeKey() == relatedTypeKey) {
                    availableRelatedIssueTypes.add(relatedType);
                    break;
                }
            }
        }

        return availableRelatedIssueTypes;
    }

    @Override
    public List<String> getUnarchivedReltedIssueTypes(IssueType issueType) {
        // Same filter as the project variant, but it matches against the company-wide types from
        // getIssueTypes.
        List enabledIssueTypes = this.getIssueTypes(issueType.getCompanyKey());
        List availableRelatedIssueTypes = new ArrayList(issueType.getRelatedIssueTypeList().size());
        for (Iterator it = issueType.getRelatedIssueTypeList().iterator(); it.hasNext();) {
            String relatedType = (String) it.next();
            int relatedTypeKey = Integer.parseInt(relatedType);
            for (Iterator issueTypeit = enabledIssueTypes.iterator(); issueTypeit.hasNext();) {
                IssueType enabledIssueType = (IssueType) issueTypeit.next();
                if (enabledIssueType.getIssueTypeKey() == relatedTypeKey) {
                    availableRelatedIssueTypes.add(relatedType);
                    break;
                }
            }
        }

        return availableRelatedIssueTypes;
    }

    @Override
    public boolean hasReverseRelatedIssues(int issueObjKey) {
        // The true flag selects the reverse direction, per the method name; the DAO decides what
        // it means.
        return this.MarsDao.hasRelatedIssues(issueObjKey, true);
    }

    // The bodies of the following methods run inside the retry closures of the woven TransRetry advice.
    @Override
    @Transactional
    public ArrayList<Integer> addRelatedIssues(User user, int issueObjKey, List<Integer> relatedIssueObjKeys) {
        // The JoinPoint carries the arguments, with the int boxed, so the aspect can inspect the
        // call. The closure array repeats this and the arguments followed by the join point, and
        // the closure runs the method body when the aspect invokes it.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_163, this, this,
                    new Object[] { user, Conversions.intObject(issueObjKey), relatedIssueObjKeys });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, user, Conversions.intObject(issueObjKey), relatedIssueObjKeys,
                    joinPoint };
            // The aspect returns Object, so the result is cast back to the declared list type.
            return (ArrayList<Integer>) aspect.annoteAboveMethod(
                    new MarsIFImpl$AjcClosure465(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            // Any Throwable from the aspect or the body is handed to rethrow$, and whatever that
            // returns is thrown.
            throw rethrow$(undeclared$);
        }
    }

    @Override
    @Transactional
    public int deleteRelatedIssue(User user, int issueObjKey, int relatedIssueObjKey) {
        try {
            // Both issue keys are boxed for the join point; the closure array keeps the same order
            // as the parameters.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_165, this, this, new Object[] { user,
                    Conversions.intObject(issueObjKey), Conversions.intObject(relatedIssueObjKey) });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, user, Conversions.intObject(issueObjKey),
                    Conversions.intObject(relatedIssueObjKey), joinPoint };
            // The aspect's Object result is unboxed to the int that is returned.
            return Conversions.intValue(aspect.annoteAboveMethod(
                    new MarsIFImpl$AjcClosure471(closureArgs).linkClosureAndJoinPoint(69648)));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    @Transactional
    public void updateIssueProcessByProjObjKey(int projObjKey, int issueTypeKey, List<String> processKeyList,
            String sendEmailNotifyFlag, int defaultProcessKey) throws ServerException {
        try {
            // All three int parameters are boxed, both here and in the closure array below, in
            // parameter order.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_167, this, this,
                    new Object[] { Conversions.intObject(projObjKey), Conversions.intObject(issueTypeKey),
                            processKeyList, sendEmailNotifyFlag, Conversions.intObject(defaultProcessKey) });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, Conversions.intObject(projObjKey),
                    Conversions.intObject(issueTypeKey), processKeyList, sendEmailNotifyFlag,
                    Conversions.intObject(defaultProcessKey), joinPoint };
            // Nothing is returned, so the aspect's result is ignored; a ServerException surfaces
            // only through rethrow$.
            aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure477(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public MultiValueTreeMap makeGroupRelatedWorkItemList(Collection<RelatedWorkItem> relatedWorkItemList) {
        // A null input yields an empty map rather than null.
        MultiValueTreeMap resultMap = new MultiValueTreeMap();
        // group related work item by rootObjKey, first put object
        if (relatedWorkItemList != null) {
            for (RelatedWorkItem relatedWorkItem : relatedWorkItemList) {
                // Items are collected per root object key; the loop below treats each value as a
                // mutable List.
                resultMap.put(Integer.valueOf(relatedWorkItem.getRootObjKey()), relatedWorkItem);
            }

            // add project item, and sort related work item for each project item
            for (Integer rootObjKey : (Set<Integer>) resultMap.keySet()) {
                List resultValueList = (List) resultMap.get(rootObjKey);
                if (resultValueList != null && resultValueList.size() != 0) {
                    // sort, project items first
                    Collections.sort(resultValueList, new Comparator<RelatedWorkItem>() {
                        @Override
                        public int compare(RelatedWorkItem arg0, RelatedWorkItem arg1) {
                            // Reversed argument order puts project items (type 1) before others.
                            // Example: arg0 of type 1 and arg1 of type 3 gives compare(false,
                            // true) = -1, so arg0 comes first. Collections.sort is stable, so
                            // other items keep their insertion order.
                            return Boolean.compare(arg1.getObjType() == 1, arg0.getObjType() == 1);
                        }
                    });

                    // After the sort, index 0 is a project item whenever the group has one.
                    RelatedWorkItem firstRelatedWorkItem = (RelatedWorkItem) resultValueList.get(0);
                    if (firstRelatedWorkItem.getObjType() != 1) {// add project item
                        // With no project item in the group, a header item of type 1 is inserted
                        // at index 0. It uses the root key as its object key and copies the
                        // project name and owner from the first item; the other fields are empty
                        // strings or null.
                        resultValueList.add(
                                0,
                                new RelatedWorkItem(firstRelatedWorkItem.getRootObjKey(), firstRelatedWorkItem
                                        .getRootObjKey(), "", null, 1, firstRelatedWorkItem.getRootObjKey(), "", "", "",
                                        firstRelatedWorkItem.getProjName(), "", "", firstRelatedWorkItem.getProjOwnerID(),
                                        "", "", firstRelatedWorkItem.getProjOwnerName(), "", ""));
                    }
                }

            }

        }
        return resultMap;
    }

    @Override
    public List<MeetingDiscussion> makeGroupRelatedMeetingDiscussionList(
            List<MeetingDiscussion> relatedMeetingDiscussionList) {
        // Sorts the list in place and returns the same reference; a null list is returned
        // unchanged.
        if (relatedMeetingDiscussionList != null) {
            Collections.sort(relatedMeetingDiscussionList, new Comparator<MeetingDiscussion>() {
                @Override
                public int compare(MeetingDiscussion arg0, MeetingDiscussion arg1) {
                    // comparing order 1. meeting 2. meetingInstance
                    if (arg0.getMeetingObjKey() != arg1.getMeetingObjKey()) {
                        // Order is meeting key ascending, then instance id ascending, then
                        // discussions with a resolution before those without, then meeting minutes
                        // key ascending.
                        return Integer.valueOf(arg0.getMeetingObjKey()).compareTo(arg1.getMeetingObjKey());
                    }
                    if (arg0.getMeetingInstanceID() != arg1.getMeetingInstanceID()) {
                        return Integer.valueOf(arg0.getMeetingInstanceID()).compareTo(arg1.getMeetingInstanceID());
                    }
                    // if has resolution
                    boolean hasResolution0 = (arg0.getResolution().length() > 0);
                    boolean hasResolution1 = (arg1.getResolution().length() > 0);
                    // The XOR makes this step decide only when exactly one of the two has a
                    // resolution. The reversed compareTo puts the one with a resolution first.
                    if (hasResolution0 ^ hasResolution1)
                        return Boolean.valueOf(hasResolution1).compareTo(hasResolution0);
                    // otherwise by meeting minutes key
                    return Integer.valueOf(arg0.getMmObjKey()).compareTo(arg1.getMmObjKey());
                }
            });

        }
        return relatedMeetingDiscussionList;
    }

    @Override
    public Map<Integer, List<String>> getRelatedMeetingDiscussionInfoMap(User user,
            List<MeetingDiscussion> relatedMeetingDiscussionList) throws ServerException {
        // Used only to format the date-time strings for meetings and meeting minutes.
        CtuResourceBundle rb = user.getResourceBundle();
        Map<Integer, List<String>> resultMap = new HashMap<>();
        // Each value list is summary, host display name, then a formatted date-time string. A
        // missing meeting, instance or minutes record adds no entry.
        if (relatedMeetingDiscussionList != null) {
            for (MeetingDiscussion md : relatedMeetingDiscussionList) {
                int meetingObjKey = md.getMeetingObjKey();
                int meetingInstanceID = md.getMeetingInstanceID();
                int mmObjKey = md.getMmObjKey();
                // isFromMeeting is tested first, so it wins if both flags are set; anything else
                // is looked up as meeting minutes.
                if (md.isFromMeeting()) {
                    MeetingBase meetingBase = getMeetingBase(meetingObjKey);
                    if (meetingBase != null) {
                        List<String> infoList = new ArrayList<>();
                        infoList.add(meetingBase.getSummary());
                        infoList.add(userIF.getUserDisplayName(meetingBase.getHostName(), meetingBase.getHostID()));
                        infoList.add(makeMeetingDateTime(rb, meetingBase));
                        // Meeting keys, instance ids and minutes keys all share one map, so equal
                        // numbers from different kinds overwrite each other, and the last one
                        // written stays.
                        resultMap.put(meetingObjKey, infoList);
                    }
                } else if (md.isFromMeetingInstance()) {
                    MeetingInstanceBase meetingInstanceBase = getMeetingInstanceBase(meetingInstanceID);
                    if (meetingInstanceBase != null) {
                        List<String> infoList = new ArrayList<>();
                        infoList.add(meetingInstanceBase.getSummary());
                        infoList.add(userIF.getUserDisplayName(meetingInstanceBase.getHostName(),
                                meetingInstanceBase.getHostID()));
                        infoList.add(makeMeetingInstanceDateTime(meetingInstanceBase, rb));
                        resultMap.put(meetingInstanceID, infoList);
                    }
                } else {
                    MeetingMinutes meetingMinute = getMeetingMinutes(mmObjKey);
                    if (meetingMinute != null) {
                        List<String> infoList = new ArrayList<>();
                        infoList.add(meetingMinute.getMeetingSummary());
                        infoList.add(userIF.getUserDisplayName(meetingMinute.getHostName(), meetingMinute.getHostID()));
                        infoList.add(makeMeetingMinuteDateTime(meetingMinute, rb));
                        resultMap.put(mmObjKey, infoList);
                    }
                }
            }
        }
        return resultMap;
    }

    @Override
    public Map<Integer, String> getRelatedWorkItemSummaryMap(Company company,
            Map<Integer, List<RelatedWorkItem>> relatedWorkItemMap) throws ServerException {
        // Maps each work item's object key to its display summary; a null input gives an empty
        // map.
        Map<Integer, String> relatedWorkItemSummaryMap = new HashMap<>();
        if (relatedWorkItemMap != null) {
            for (Integer projObjKey : relatedWorkItemMap.keySet()) {
                List relatedWorkItemList = (List) relatedWorkItemMap.get(projObjKey);
                if (relatedWorkItemList != null) {
                    // Keys of zero or below load no project, so every item in that list keeps its
                    // own summary.
                    Project project = (projObjKey > 0 ? projectIF.getProject(company, projObjKey) : null);
                    for (Iterator rwiit = relatedWorkItemList.iterator(); rwiit.hasNext();) {
                        RelatedWorkItem relatedWorkItem = (RelatedWorkItem) rwiit.next();
                        String summary = relatedWorkItem.getSummary();
                        // For type 3 items with a loaded project, the summary is fetched from the
                        // task service using the project's task index for that object key.
                        if (project != null && relatedWorkItem.getObjType() == 3) {
                            summary = taskIF.getTaskSummaryByIndexKey(
                                    project.getTaskByTaskObjKey(relatedWorkItem.getObjKey()));
                        }
                        // Entries are keyed by object key alone, so an item appearing under two
                        // projects keeps the summary written last.
                        relatedWorkItemSummaryMap.put(relatedWorkItem.getObjKey(), summary);
                    }
                }
            }
        }
        return relatedWorkItemSummaryMap;
    }

    @Override
    @Transactional
    public int createMeeting(WebContext cont, Company company, User user, FormSetting fs, CtuResourceBundle rb,
            EventIFImpl.EventConfiguration conf) throws ServerException, ValidationException {
        try {
            // All six arguments go into the join point unchanged, since none is primitive.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_172, this, this,
                    new Object[] { cont, company, user, fs, rb, conf });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, cont, company, user, fs, rb, conf, joinPoint };
            // The aspect's result is unboxed to the int returned to the caller;
            // ValidationException and ServerException reach the caller only through rethrow$.
            return Conversions.intValue(aspect.annoteAboveMethod(
                    new MarsIFImpl$AjcClosure489(closureArgs).linkClosureAndJoinPoint(69648)));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Transactional
    private void createEventAndMeetingInstance(User user, Company company, FormSetting fs,
            EventIFImpl.EventConfiguration conf, int meetingObjKey, Map<Integer, Integer> eventKeyByDateMap,
            Map<Integer, Integer> meetingInstanceIdByDateMap) {
        try {
            // The meeting key is boxed; both date-keyed maps are passed by reference, so the body
            // can fill them for the caller.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_173, this, this, new Object[] { user, company, fs, conf,
                    Conversions.intObject(meetingObjKey), eventKeyByDateMap, meetingInstanceIdByDateMap });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, user, company, fs, conf, Conversions.intObject(meetingObjKey),
                    eventKeyByDateMap, meetingInstanceIdByDateMap, joinPoint };
            // Unlike the public writes, this helper is private and is called from other members of
            // this class.
            aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure493(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private void createMeetingDiscussions(int meetingObjKey,
            Map<Integer, Map<Integer, Integer>> issueKeyMapByInstanceId) {
        try {
            // discussions of the meeting itself are kept under instance id 0
            Map<Integer, Integer> issueKeyMap = issueKeyMapByInstanceId.get(0);
            // A missing entry for id 0 passes a null map. The two trailing zeros are passed as
            // extra int arguments to the body.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_174, this, this, new Object[] {
                    Conversions.intObject(meetingObjKey), issueKeyMap, Conversions.intObject(0),
                    Conversions.intObject(0) });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // this appears twice in the closure array, and the closure is linked with a different
            // flag value than the public methods use.
            Object[] closureArgs = new Object[] { this, this, Conversions.intObject(meetingObjKey), issueKeyMap,
                    Conversions.intObject(0), Conversions.intObject(0), joinPoint };
            aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure495(closureArgs).linkClosureAndJoinPoint(4112));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private void createMeetingAttendants(int meetingObjKey, Map<Integer, List<Integer>> attendantUserKeyListByInstanceId,
            Map<Integer, List<AttendantInfo>> otherAttendantListByInstanceId) {
        try {
            // attendants of the meeting itself are kept under instance id 0
            List<Integer> attendantUserKeyList = attendantUserKeyListByInstanceId.get(0);
            // Either list is null when its map has no entry for id 0; both are passed as they are.
            List<AttendantInfo> otherAttendantList = otherAttendantListByInstanceId.get(0);
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_175, this, this, new Object[] {
                    Conversions.intObject(meetingObjKey), Conversions.intObject(0), Conversions.intObject(0),
                    attendantUserKeyList, otherAttendantList });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // As in createMeetingDiscussions, this appears twice, and the two zeros come before
            // the attendant lists.
            Object[] closureArgs = new Object[] { this, this, Conversions.intObject(meetingObjKey),
                    Conversions.intObject(0), Conversions.intObject(0), attendantUserKeyList, otherAttendantList,
                    joinPoint };
            // Returns nothing; any failure inside the closure leaves through rethrow$ below.
            aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure497(closureArgs).linkClosureAndJoinPoint(4112));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
