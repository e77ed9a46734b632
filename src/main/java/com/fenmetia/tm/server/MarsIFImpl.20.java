/*
 * Builds a JasperReports print of a meeting's minutes and maintains the ordering and view flags of
 * MarsBiaDef and MarsUdaDef attribute definitions. The export collects header values, an attendant
 * string, per-discussion sub-report beans and attachment file names into one parameter map, then
 * hands it with an empty data-source list to TMServerUtil.compileJasperPrint. The attribute
 * methods read and write through the two DAOs. When Uda numbers are restored, they continue after
 * the Bia count that the Bia update returns. The view-flag methods send a field category to either
 * the Bia or the Uda DAO.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.AttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsBiaTag;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.data.jasperreports.MarsMeetingMinuteBean_Sub2;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JasperPrint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

    /**
     * Supplies attachments both for each discussed issue and for the meeting, its instance and the
     * minutes during export.
     */
    @Autowired
    private AttachmentIF attachmentIF;

    @Autowired
    private MarsBiaDefDaoIF MarsBiaDefDao;
    @Autowired
    private MarsUdaDefDaoIF MarsUdaDefDao;

    /**
     * Returns null when meetingMinutes is null; otherwise every value the template shows arrives
     * through parameterValues, since JRBCDS is never filled.
     */
    @Override
    public JasperPrint exportMeetingMinute(Company company, HttpLanguage language, User user, MeetingMinutes meetingMinutes) throws ServerException {
        // Runs before the null check, so user must be non-null even when there are no minutes to
        // export.
        CtuResourceBundle rb = user.getResourceBundle();
        if (meetingMinutes == null) {
            return null;
        }
        int meetingObjKey = meetingMinutes.getMeetingObjKey();
        int instanceID = meetingMinutes.getInstanceID();
        int mmObjKey = meetingMinutes.getMmObjKey();

        StringBuilder jrxmlFileName = new StringBuilder();

        // Companies with neither the AM nor the PM module get the "_without_module" template,
        // which matches the later skip of the discussion sub-report for them.
        if (!company.hasAMModule() && !company.hasPMModule()) {
            jrxmlFileName.append("mars_meeting_minute_without_module");
        } else {
            jrxmlFileName.append("mars_meeting_minute");
        }
        // The directory path ends with a separator so it can be joined to the file name below and
        // also passed as SUBREPORT_DIR, letting subreports resolve beside the main template.
        String jrxmlDirPath = TMServerUtil.computeJrxmlFilePath(company, 0,
                null, jrxmlFileName) + File.separator;
        String jrxmlFilePath = jrxmlDirPath + jrxmlFileName.toString();

        List JRBCDS = new ArrayList();
        HashMap parameterValues = new HashMap();

        // For non-project meetings projName is never put, so the template sees it as absent.
        if (meetingMinutes.isProjectMeeting()) {
            parameterValues.put("projName", meetingMinutes.getProjName());
        }
        parameterValues.put("organName", company.getCompanyName());
        parameterValues.put("reportName", meetingMinutes.getMeetingSummary());
        parameterValues.put("authorName", user.getUserName());
        parameterValues.put("createDate", FormSetting.formatDateTime(FormSetting.now(), language.getLocale(), company.getTimeZone()));

        parameterValues.put("SUBREPORT_DIR", jrxmlDirPath);

        parameterValues.put("meetingDate", makeMeetingMinuteDateTime(meetingMinutes, rb));
        parameterValues.put("meetingRoom", makeMeetingMinuteRoomString(meetingMinutes));
        parameterValues.put("hostedBy", meetingMinutes.getHostName());
        parameterValues.put("recordedBy", meetingMinutes.getRecorderName());
        parameterValues.put("discussionsRecord",
                meetingMinutes.getDiscussionsRecord());

        // version
        String version = rb.getString("wm.label.version") + ":" + String.valueOf(meetingMinutes.getVersion());
        // Draft minutes replace the "version: n" label with a single localized draft label.
        if (!meetingMinutes.isFormal()) {
            version = rb.getString("wm.label.mars_meeting_minute_version_D");
        }
        parameterValues.put("version", version);

        // published by and at
        if (meetingMinutes.isFormal()) {
            // Publisher and publish time are only set for formal minutes; drafts leave both
            // parameters absent.
            parameterValues.put("publisher", meetingMinutes.getCreatedByName());
            parameterValues.put("publishAt", FormSetting.formatDateTime(meetingMinutes.getCreatedAt(), language.getLocale(), company.getTimeZone()));
        }

        // attendants info
        List actualAttendantList = getMeetingAttendantsByMeetingMinutes(
                meetingObjKey, instanceID, mmObjKey);
        // Joins attendants as "name(org)" with ", " between them and a newline after every third.
        // With five attendants this gives "A(o), B(o), C(o), \nD(o), E(o)". With exactly three,
        // the string ends in "\n" with no trailing comma.
        StringBuilder attendantsInfo = new StringBuilder();
        int att_count = 0;
        Iterator<MeetingAttendant> iter = actualAttendantList.iterator();
        MeetingAttendant attendant;

        while (iter.hasNext()) {
            att_count++;
            attendant = iter.next();
            attendantsInfo.append(attendant.getUserName());
            attendantsInfo.append("(").append(attendant.getOrg()).append(")");
            if (att_count < actualAttendantList.size()) {
                attendantsInfo.append(", ");
            }
            if (att_count % 3 == 0) {
                attendantsInfo.append("\n");
            }
        }
        parameterValues.put("attendantsInfo", attendantsInfo.toString());

        List columnSub2 = new ArrayList();
        // Discussions are always loaded, but beans and the columnSub2 parameter are only built
        // when a module is present.
        List actualDiscussionList = getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);

        if (company.hasPMModule() || company.hasAMModule()) {
            Iterator<MeetingDiscussion> iterator = actualDiscussionList.iterator();
            MeetingDiscussion discussion;
            while (iterator.hasNext()) {
                MarsMeetingMinuteBean_Sub2 childSub
                        = new MarsMeetingMinuteBean_Sub2();
                discussion = iterator.next();
                childSub.setSummary(discussion.getSummary());
                childSub.setProjName(discussion.getProjName());
                childSub.setType(discussion.getIssueType());
                childSub.setPriority(discussion.getPriority());
                childSub.setOwner(discussion.getOwnerName());
                childSub.setState(makeMarsMeetingDiscussionStateName(company, discussion));
                // Each of resolution, solution and note is prefixed with its localized label and
                // flattened to one line. A value that is blank after trim leaves the bean field
                // unset. These getters must not return null, since trim is called on them.
                if (discussion.getResolution().trim().length() > 0) {
                    childSub.setResolution(String.format("%s: %s", rb.getString("wm.label.mars_meeting_resolution"),
                            discussion.getResolution().replace("\n", " ")));
                }
                if (discussion.getSolution().trim().length() > 0) {
                    childSub.setSolution(String.format("%s: %s", rb.getString("wm.label.mars_issue_solution"),
                            discussion.getSolution().replace("\n", " ")));
                }
                if (discussion.getNote().trim().length() > 0) {
                    childSub.setNote(String.format("%s: %s", rb.getString("wm.label.mars_meeting_note"),
                            discussion.getNote().replace("\n", " ")));
                }
                childSub.setDeadline(FormSetting.formatDateTime(discussion.getPlanFinish(), language.getLocale(), company.getTimeZone()));
                // Takes the issue's attachments for type code 10. Each attachment name is followed
                // by "\n\r", including the last.
                List attachments = attachmentIF.getAttachments(discussion.getIssueObjKey(), 10);
                String attachmentsName = "";
                for (Attachment attachment : (List<Attachment>) attachments) {
                    String name = attachment.getAttachmentName();
                    attachmentsName += name + "\n\r";
                }
                childSub.setAttachments(attachmentsName);
                columnSub2.add(childSub);
            }
            parameterValues.put("columnSub2", columnSub2);
        }

        // Gathers attachments of the meeting (16), the instance (17) and the minutes (18) in that
        // order. File names, not attachment names, are joined with "\r\n".
        List allAttachmentList = new ArrayList();
        allAttachmentList.addAll(attachmentIF.getAttachments(meetingObjKey,
                16)); // Ok that a meeting maybe
        // not hold this type of
        // attachments
        allAttachmentList.addAll(attachmentIF.getAttachments(instanceID,
                17)); // Ok that a meeting
        // instance maybe
        // not hold this type
        // of attachments
        allAttachmentList.addAll(attachmentIF.getAttachments(mmObjKey,
                18));
        List<String> attachmentStrList = new ArrayList<>();
        for (Attachment attachment : (List<Attachment>) allAttachmentList) {
            attachmentStrList.add(attachment.getFileName());
        }
        parameterValues.put("attachment", CtuUtil.joinTokens(attachmentStrList, "\r\n"));

        return TMServerUtil.compileJasperPrint(jrxmlFilePath, JRBCDS, parameterValues);
    }

    /**
     * For each Bia def, renumbers the matching Uda defs from getFirstSeqNo, restarting for every
     * Bia def. A Uda def matches on issue type and set and has a Uda seq above Bia seq + 1.
     * Example: Bia seq 4 gives maxSeqNo 5, so Uda seqs 5, 6 and 9 are handled as skip, 1, then 2.
     * fs and ve are not read.
     */
    @Override
    @Transactional
    public void reorderMarsAttributes(Company company, FormSetting fs, ValidationException ve) throws Exception {
        List<MarsBiaDef> marsBiaDefs = MarsBiaDefDao.loadMarsBiaDefs(company.getObjKey());
        List<MarsUdaDef> marsUdaDefs = MarsUdaDefDao.loadAllMarsUdaDefs(company.getObjKey());
        for (MarsBiaDef marsBiaDef : marsBiaDefs) {
            int maxSeqNo = marsBiaDef.getBiaSeqNo() + 1;
            int newSeqNo = getFirstSeqNo();

            for (MarsUdaDef marsUdaDef : marsUdaDefs) {
                if (marsBiaDef.getIssueTypeKey() == marsUdaDef.getIssueTypeKey()
                        && marsBiaDef.getSetRefNo() == marsUdaDef.getSetRefNo()
                        && marsBiaDef.getBiaSeqNo() < marsUdaDef.getUdaSeqNo() && marsUdaDef.getUdaSeqNo() > maxSeqNo) {
                    marsUdaDef.setSeqNo(newSeqNo);
                    MarsUdaDefDao.setMarsUdaDefSeqNo(marsUdaDef.getCompanyKey(), marsUdaDef.getParentObjKey(),
                            marsUdaDef.getUdaSet(), marsUdaDef.getUdaRefNo(), newSeqNo);
                    newSeqNo++;
                }
            }
        }
    }

    /**
     * Starting value of the per-Bia counter in reorderMarsAttributes.
     */
    private int getFirstSeqNo() {
        return 1;
    }

    /**
     * Synchronized on this instance, so two restores in this JVM cannot interleave their
     * numbering.
     */
    @Override
    @Transactional
    public synchronized void reStoreDefaultSortMartAttributes(Company company, int issueTypeKey, int set) {
        // A probe carrying company, issue type, set and seq 0. The DAO uses it to reset Bia
        // ordering and returns the affected Bia defs.
        MarsBiaDef marsBiaDef = new MarsBiaDef();
        marsBiaDef.setIssueTypeKey(issueTypeKey);
        marsBiaDef.setCompanyKey(company.getObjKey());
        marsBiaDef.setSetRefNo(set);
        marsBiaDef.setBiaSeqNo(0);
        List<MarsBiaDef> marsBiaDefs = MarsBiaDefDao.updateMarsBiaDefSeqByIssueType(marsBiaDef);

        List<MarsUdaDef> marsUdaDefs = MarsUdaDefDao.loadMarsUdaDefsByIssueTypeKey(company.getObjKey(), issueTypeKey, set);
        // Sorts in place, so the DAO's list must be modifiable. The resulting default-sort order
        // becomes the new Uda order.
        marsUdaDefs.sort(Comparator.comparing(MarsUdaDef::getDefaultSortNo));
        // Uda numbers continue after the Bia defs. With 5 Bia defs the first Uda gets 6, the next
        // 7, and so on.
        int seqNo = marsBiaDefs.size() + 1;
        for (MarsUdaDef marsUdaDef : marsUdaDefs) {
            MarsUdaDef updated = MarsUdaDefDao.updateMarsUdaDefSeqByIssueType(company.getObjKey(), issueTypeKey, marsUdaDef.getUdaRefNo(), set, seqNo);
            // The DAO returns a fresh def, so the assigned project group and issue type are copied
            // from the loaded def before the full update writes it back.
            updated.setAssignedProjGroupKey(marsUdaDef.getAssignedProjGroupKey());
            updated.setAssignedIssueTypeKey(marsUdaDef.getAssignedIssueTypeKey());
            MarsUdaDefDao.updateMarsUdaDef(updated);
            seqNo++;
        }
    }

    /**
     * Returns two maps keyed "bia" and "uda", each from ref no to seq no. In both HashMaps a
     * repeated ref no keeps the later entry.
     */
    @Override
    public Map<String, Map<Integer, Integer>> getRefNoM2DefaultBiaSeqNoMap(int companyKey, int parentObjKey, int set) {
        List<MarsBiaDef> tmpMarsBiaDefList = MarsBiaDefDao.loadDefaultMarsBiaDefs(companyKey, parentObjKey, set);
        // leave out refNo 6008, 6009 and 6014
        tmpMarsBiaDefList = tmpMarsBiaDefList.stream().filter(x -> x.getRefNo() != 6008
                && x.getRefNo() != 6009 && x.getRefNo() != 6014)
                .collect(Collectors.toList());
        // Each Uda def is first given a running seqNo from 1, then its getUdaSeqNo value is stored
        // under its Uda ref no.
        List<MarsUdaDef> tmpMarsUdaDefList = MarsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(companyKey, parentObjKey, set);
        Map<Integer, Integer> retBiaMap = new HashMap<>();
        for (MarsBiaDef marsBiaDef : tmpMarsBiaDefList) {
            retBiaMap.put(marsBiaDef.getBiaRefNo(), marsBiaDef.getBiaSeqNo());
        }
        Map<Integer, Integer> retUdaMap = new HashMap<>();
        int seqNo = 1;
        for (MarsUdaDef marsUdaDef : tmpMarsUdaDefList) {
            marsUdaDef.setSeqNo(seqNo);
            retUdaMap.put(marsUdaDef.getUdaRefNo(), marsUdaDef.getUdaSeqNo());
            seqNo++;
        }
        Map<String, Map<Integer, Integer>> retMap = new HashMap<>();
        retMap.put("bia", retBiaMap);
        retMap.put("uda", retUdaMap);
        return retMap;
    }

    /**
     * The Bia flag is written by one DAO call, while the Uda path loads the whole def, sets the
     * flag and saves it. Any other fieldCategory changes nothing.
     */
    @Override
    @Transactional
    public void updateMarsDetailViewFlag(int companyKey, int parentObjKey, int set,
                                         int refNo, int fieldCategory, String detailViewFlag) {
        if (fieldCategory == AttributeDef.FIELD_CATEGORY_BIA) {
            MarsBiaDefDao.updateMarsBiaDefDetailViewFlag(companyKey, parentObjKey, set, refNo, detailViewFlag);
        } else if (fieldCategory == AttributeDef.FIELD_CATEGORY_UDA) {
            MarsUdaDef udaDef = MarsUdaDefDao.loadMarsUdaDefForBindingByIssueTypeKey(companyKey, parentObjKey, set, refNo);
            udaDef.setDetailViewFlag(detailViewFlag);
            MarsUdaDefDao.updateMarsUdaDef(udaDef);
        }
    }

    /**
     * Follows the same Bia/Uda dispatch as updateMarsDetailViewFlag, but for the summary view
     * flag.
     */
    @Override
    @Transactional
    public void updateMarsSummaryViewFlag(int companyKey, int parentObjKey, int set,
                                          int refNo, int fieldCategory, String summaryViewFlag) {
        if (fieldCategory == AttributeDef.FIELD_CATEGORY_BIA) {
            MarsBiaDefDao.updateMarsBiaDefSummaryViewFlag(companyKey, parentObjKey, set, refNo, summaryViewFlag);
        } else if (fieldCategory == AttributeDef.FIELD_CATEGORY_UDA) {
            MarsUdaDef udaDef = MarsUdaDefDao.loadMarsUdaDefForBindingByIssueTypeKey(companyKey, parentObjKey, set, refNo);
            udaDef.setSummaryViewFlag(summaryViewFlag);
            MarsUdaDefDao.updateMarsUdaDef(udaDef);
        }
    }

    /**
     * Delegates directly to the Bia DAO for the tags under the given parent.
     */
    @Override
    public List<MarsBiaTag> getMarsBiaTags(int companyKey, int parentObjKey) {
        return MarsBiaDefDao.loadMarsBiaTags(companyKey, parentObjKey);
    }

    @Override
    public MarsBiaTag getMarsBiaTag(int companyKey, int parentObjKey, int biaRefNo) {
        return MarsBiaDefDao.loadMarsBiaTag(companyKey, parentObjKey, biaRefNo);
    }

    @Override
    public void updateMarsBiaTagName(int companyKey, int parentObjKey, int biaRefNo, String biaTagName) {
        MarsBiaDefDao.updateMarsBiaTag(companyKey, parentObjKey, biaRefNo, biaTagName);
    }
}
