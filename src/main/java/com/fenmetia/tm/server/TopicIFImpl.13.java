/*
 * Copies a topic's bookkeeping and its required documents, with each operation split into a static
 * body that does the work and a wrapper that hands that body to an aspect's around advice. The
 * logCopyTopic body registers retry settings with TransRetryAspect, adds a search index entry
 * dated today for the copied topic, and fires triggers when both the application and the project
 * allow it. The copyRequiredFileUnderCopyTopic body creates an empty, required placeholder
 * document under a new parent, taking the old document's summary, author, note and attribute
 * arrays. The last five static methods only forward to the matching instance methods on the target
 * object. All of them share the injected services below and the static join point parts.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import java.util.Iterator;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TopicIFImpl implements TopicIF {
    /**
     * Supplies the application-wide trigger switch checked before triggers are fired.
     */
    @Autowired
    private Application _app = null;
    /**
     * Draws the new object key for each copied document from the "obj_key" sequence.
     */
    @Autowired
    private GenKey genKey;
    @Autowired
    private DocIF docIF;
    @Autowired
    private SearchIF searchIF;
    @Autowired
    private TriggerIF triggerIF;
    /**
     * Static join point descriptions: 40 goes to the retry aspect in logCopyTopic, and 41 and 42
     * go to the transaction advice of the two wrappers.
     */
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;

    /**
     * Body of logCopyTopic; its wrapper runs it inside the transaction advice, so the index entry
     * and triggers take part in that transaction.
     */
    static final void logCopyTopic_aroundBody124(final TopicIFImpl self, final Company company, final Project project, final TopicBase topicBase, final boolean isDocHolder, final JoinPoint joinPoint) {
        try {
            final int comKey = company.getCompanyKey();
            final int projNo = topicBase.getProjObjKey();
            topicBase.getKnowledgeTypes();
            // These three constants are passed to the retry join point and closure in the order
            // first, second, third.
            final boolean thirdFlag = true;
            final boolean secondFlag = false;
            final boolean firstFlag = false;

            //let the transaction retry aspect see the retry settings of this call
            final JoinPoint retryJoinPoint = Factory.makeJP(ajc$tjp_40, self, self, new Object[] { Conversions.intObject(comKey), Conversions.intObject(projNo), Conversions.booleanObject(firstFlag), Conversions.booleanObject(secondFlag), Conversions.booleanObject(thirdFlag) });
            final TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            // The closure carries the same boxed arguments as the join point, plus the join point
            // itself, so the retry aspect receives both forms.
            retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure123(new Object[] { self, self, Conversions.intObject(comKey), Conversions.intObject(projNo), Conversions.booleanObject(firstFlag), Conversions.booleanObject(secondFlag), Conversions.booleanObject(thirdFlag), retryJoinPoint }).linkClosureAndJoinPoint(4112));

            // One date serves as both date arguments, so the index entry's two dates are always
            // the same day.
            final CtuDate cDate = new CtuDate();
            cDate.setToToday();
            // Only the numeric type code given to the index differs between the two branches.
            if (isDocHolder) {
                self.searchIF.createSearchIndex(company, 15, topicBase,cDate.getYYYYMMDD(),cDate.getYYYYMMDD());
            } else {
                self.searchIF.createSearchIndex(company, 2, topicBase,cDate.getYYYYMMDD(),cDate.getYYYYMMDD());
            }
            //fire event
            if (self._app.isTriggerEnabled() && project.getProjBase().isTriggerEnabled()) {
                self.triggerIF.passTriggers(topicBase, null, comKey, project);
            }

        } catch (final Throwable undeclared) {
            // Every Throwable, checked or not, leaves the method through rethrow$.
            throw rethrow$(undeclared);
        }
    }

    /**
     * Boxes the boolean into the closure's Object array so the advice can proceed into body 124
     * with the original arguments and join point.
     */
    static final void logCopyTopic_aroundBody126(final TopicIFImpl self, final Company company, final Project project, final TopicBase topicBase, final boolean isDocHolder, final JoinPoint joinPoint) {
        final AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
        txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self, new TopicIFImpl$AjcClosure125(new Object[] { self, company, project, topicBase, Conversions.booleanObject(isDocHolder), joinPoint }), ajc$tjp_41);
    }

    static final void copyRequiredFileUnderCopyTopic_aroundBody128(final TopicIFImpl self, final Doc oldDoc, final Company company, final User currUser, final int newParentObjKey, final ProjectPath pp, final boolean onlyCopyNecessaryValue, final FormSetting fs, final JoinPoint joinPoint) {
        try {
            //get doc uda order
            final Project proj = pp.getProject();
            final ProjUda projUda = proj.getProjUda();
            // Raw list of UdaDef entries, read below only when optional values must be cleared.
            final List docUdaList = projUda.getTaskUdaOrder(5);

            //generate values
            final int newObjKey = self.genKey.genKey("obj_key");
            final int rootObjKey = oldDoc.getRootObjKey();
            final int folderObjKey = 0; //no folder under copied topic
            final int stateKey = 0;
            final int processKey = 0;
            final int size = 0;
            // Zero size, empty file name and content, together with toBeFilled 1 and isRequired
            // "Y", make the copy a slot that still has to be filled.
            final int toBeFilled = 1;

            final String summary = oldDoc.getDocSummary();
            final int author = oldDoc.getAuthor();
            final String note = oldDoc.getNote();
            final String originalFileName = "";
            final String appShortData = "";
            final String content = "";
            final String isRequired = "Y";
            final String knowledgeType = "";
            final String serialNumber = "";
            // The same "*" value is passed for all four access lists.
            final String accessList = "*";
            final String userGroupAccessList = "*";
            final String subteamAccessList = "*";
            final String orgAccessList = "*";
            final String uploadedFlag = "Y";
            final int docVersionDefKey = 0;
            final String currVersion = "";
            final String prevVersion = "";
            final int confidentialKey = 0;
            // The sda array is handed to createSimpleDoc as obtained from oldDoc; the uda array is a copy.
            final String[] sda = oldDoc.getSdaArray();
            // The clone lets the blanking loop write into uda without changing oldDoc's own array.
            final String[] uda = oldDoc.getUdaArray().clone();
            final String verifiedAt = "";
            final int docSecurityPolicyKey = 0;
            final String externalWorkflowProcessId = "";

            //clear the values of optional udas
            if (onlyCopyNecessaryValue) {
                UdaDef udaDef;
                // Required attributes keep their copied values; each optional one becomes an empty
                // string at its zero-based position, and a position beyond the array raises an
                // exception that rethrow$ passes on.
                for (final Iterator it = docUdaList.iterator(); it.hasNext();) {
                    udaDef = (UdaDef) it.next();
                    if (!udaDef.isRequired()) {
                        uda[ProjUda.udaLevelRefNo_2_SeqBasedOnZero( udaDef.getUdaRefNo() )] = "";
                    }
                }
            }

            //create doc
            self.docIF.createSimpleDoc(currUser, company, newObjKey, rootObjKey, newParentObjKey, folderObjKey, stateKey, processKey, 2, 0, size, toBeFilled
                    , summary, originalFileName, appShortData, content, isRequired
                    , pp
                    , knowledgeType, serialNumber, accessList, userGroupAccessList, subteamAccessList, orgAccessList
                    , uploadedFlag
                    , docVersionDefKey, currVersion, prevVersion, confidentialKey, sda, uda, false, false, verifiedAt, externalWorkflowProcessId, docSecurityPolicyKey, fs, author, note, "N");
        } catch (final Throwable undeclared) {
            // Exceptions from key generation, attribute clearing or document creation all leave
            // through rethrow$.
            throw rethrow$(undeclared);
        }
    }

    /**
     * Boxes the int and the boolean so the transaction advice, identified by ajc$tjp_42, can
     * proceed into body 128 with the original arguments.
     */
    static final void copyRequiredFileUnderCopyTopic_aroundBody130(final TopicIFImpl self, final Doc oldDoc, final Company company, final User currUser, final int newParentObjKey, final ProjectPath pp, final boolean onlyCopyNecessaryValue, final FormSetting fs, final JoinPoint joinPoint) {
        final AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
        txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self, new TopicIFImpl$AjcClosure129(new Object[] { self, oldDoc, company, currUser, Conversions.intObject(newParentObjKey), pp, Conversions.booleanObject(onlyCopyNecessaryValue), fs, joinPoint }), ajc$tjp_42);
    }

    /**
     * Returns the target's result unchanged; self and joinPoint are not used.
     */
    static final TopicBase genNewTopicBaseByCopy_aroundBody132(final TopicIFImpl self, final TopicIFImpl target, final Company company, final User user, final Project project, final TopicBase oldTopicBase, final int targetTopicKey, final boolean hasTopic, final boolean hasTask, final int seqNo, final boolean onlyCopyNecessaryValue, final JoinPoint joinPoint) {
        return target.genNewTopicBaseByCopy(company, user, project, oldTopicBase, targetTopicKey, hasTopic, hasTask, seqNo, onlyCopyNecessaryValue);
    }

    /**
     * Pure forward to the target's instance method, with no exception wrapping.
     */
    static final void pureCopyTopic_aroundBody134(final TopicIFImpl self, final TopicIFImpl target, final Company company, final TopicBase topicBase, final JoinPoint joinPoint) {
        target.pureCopyTopic(company, topicBase);
    }

    /**
     * parentType is passed through as given.
     */
    static final void pureCopyTask_aroundBody136(final TopicIFImpl self, final TopicIFImpl target, final Company company, final TaskBase taskBase, final int parentType, final JoinPoint joinPoint) {
        target.pureCopyTask(company, taskBase, parentType);
    }

    /**
     * Unlike the three forwards above, this one and the next route any Throwable through rethrow$.
     */
    static final void logCopyTopic_aroundBody138(final TopicIFImpl self, final TopicIFImpl target, final Company company, final Project project, final TopicBase topicBase, final boolean isDocHolder, final JoinPoint joinPoint) {
        try {
            target.logCopyTopic(company, project, topicBase, isDocHolder);
        } catch (final Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Forwards all seven arguments in their original order to the target's instance method.
     */
    static final void copyRequiredFileUnderCopyTopic_aroundBody140(final TopicIFImpl self, final TopicIFImpl target, final Doc oldDoc, final Company company, final User currUser, final int newParentObjKey, final ProjectPath pp, final boolean onlyCopyNecessaryValue, final FormSetting fs, final JoinPoint joinPoint) {
        try {
            target.copyRequiredFileUnderCopyTopic(oldDoc, company, currUser, newParentObjKey, pp, onlyCopyNecessaryValue, fs);
        } catch (final Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

}
