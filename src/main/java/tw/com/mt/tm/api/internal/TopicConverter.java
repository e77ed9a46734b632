/*
 * Builds API Topic beans from TopicBase records and uses a project's ProjAttribute to format
 * user-defined attribute values. Unlike the other converters, the caller creates the instance, and
 * it keeps no fields: the record and the target are passed through each helper, so calls do not
 * depend on one another. doConvert fills basic data, attributes, process state and schedule. The
 * attr argument is used only for UDA formatting and is shared across a whole list.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.mt.tm.api.bean.Topic;

public class TopicConverter {
    public Topic convert(TopicBase tb, ProjAttribute attr) {
        return doConvert(tb, attr);
    }

    /**
     * An empty list gives an empty result; order is kept.
     */
    public List<Topic> convert(final List<TopicBase> tbs, ProjAttribute attr) {
        List<Topic> topics = new ArrayList<Topic>();
        for (TopicBase tb : tbs) {
            topics.add(doConvert(tb, attr));
        }

        return topics;
    }

    private Topic doConvert(TopicBase tb, ProjAttribute attr) {
        Topic topic = new Topic();
        convertBasicInformation(tb, topic);
        convertUda(tb, attr, topic);
        convertProcess(tb, topic);
        convertSchedule(tb, topic);
        return topic;
    }

    private void convertBasicInformation(TopicBase tb, Topic topic) {
        topic.setProjectKey(tb.getProjObjKey());
        topic.setKey(tb.getTopicObjKey());
        topic.setName(tb.getTopicSummary());
        topic.setDescription(tb.getTopicDesc());
        topic.setParentKey(tb.getParentObjKey());
        topic.setSeqNo(tb.getSeqNo());
        topic.setOwnerKey(tb.getTopicOwnerKey());
        topic.setOwnerId(tb.getTopicOwnerID());
        topic.setOwnerName(tb.getTopicOwnerName());
        topic.setCreatedAt(tb.getCreatedAt());
        topic.setLastModifiedAt(tb.getLastModifiedAt());
        topic.setCreatorKey(tb.getCreatedBy());
        topic.setCreatorId(tb.getCreatedByID());
        topic.setCreatorName(tb.getCreatedByName());
        topic.setIsArchivedFlag(tb.getIsArchivedFlag());
        topic.setHasDocFlag(tb.getHasDocFlag());
        topic.setHasTopicFlag(tb.getHasTopicFlag());
        topic.setHasActiveTopicFlag(tb.getContainSubTopicFlag());
        topic.setHasTaskFlag(tb.getHasTaskFlag());
    }

    private void convertUda(TopicBase tb, ProjAttribute attr, Topic topic) {
        // Fetched once and reused for all forty lookups below.
        ProjUda projUda = attr.getProjUda();
        // Covers refNo 20 through 39; a refNo with no definition gets an empty string, so every
        // slot in the range is always set.
        for (int refNo = 20; refNo <= 39; refNo++) {
            UdaDef udaDef = projUda.getUdaDef(1, refNo);
            if (udaDef == null) {
                topic.setUda(refNo, "");
            } else {
                // The stored value is passed through the definition's formatUda, so the bean holds
                // its formatted form.
                topic.setUda(refNo, udaDef.formatUda(tb.getUdaValue(refNo)));
            }
        }

        // Second block, 80 through 99, handled exactly like the first.
        for (int refNo = 80; refNo <= 99; refNo++) {
            UdaDef udaDef = projUda.getUdaDef(1, refNo);
            if (udaDef == null) {
                topic.setUda(refNo, "");
            } else {
                topic.setUda(refNo, udaDef.formatUda(tb.getUdaValue(refNo)));
            }
        }
    }

    private void convertProcess(TopicBase tb, Topic topic) {
        topic.setProcessName(tb.getProcessName());
        topic.setStateName(tb.getStateName());
        topic.setProcessDeadline(tb.getDeadline());
        topic.setProcessAssignees(tb.getNextInCharge());
    }

    private void convertSchedule(TopicBase tb, Topic topic) {
        topic.setBaselineStart(toDate(tb.getBaselineStartDay()));
        topic.setBaselineFinish(toDate(tb.getBaselineFinishDay()));
        topic.setPlanStart(toDate(tb.getPlannedStartDay()));
        topic.setPlanFinish(toDate(tb.getPlannedFinishDay()));
        topic.setActualStart(toDate(tb.getActualStartDay()));
        topic.setActualFinish(toDate(tb.getActualFinishDay()));
        // Unlike the task conversion, no SPI or actual percentage is set here; only
        // getPercentCompletion is carried over.
        topic.setPercentageComplete(tb.getPercentCompletion());
    }

    private Date toDate(CtuDate ctuDate) {
        // A null CtuDate would throw here; empty ones become null.
        return ctuDate.isEmpty() ? null : ctuDate.toDate();
    }
}
