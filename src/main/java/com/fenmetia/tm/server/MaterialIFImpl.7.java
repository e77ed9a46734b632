/*
 * Publishes a material instance and pushes the change up through the materials that use it as a
 * BOM sub item. The publish body marks the instance published through materialDao, writes a
 * publish log entry, then hands the instance to the parent walk with isDisable false. For each
 * parent, the walk acts on that parent's current instance. If the parent is published, it retires
 * that instance, creates a new current one, reworks its BOM items and logs the change; then it
 * repeats the walk for that parent's own parents. Both bodies are entered through a transaction
 * wrapper, and each nested call is handed to TransRetryAspect as a closure paired with a join
 * point.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BomDaoIF;
import com.fenmetia.tm.data.dao.MaterialDaoIF;

import java.text.MessageFormat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Business Service Implementation for Material
 *
 */
@Service
public class MaterialIFImpl implements MaterialIF {
    private static final Logger log = LoggerFactory.getLogger(MaterialIFImpl.class);

    /**
     * Used for the publish call, for clearing the current flag and for setting the status of new
     * parent instances.
     */
    @Autowired
    private MaterialDaoIF materialDao;

    /**
     * Used only to delete and recreate BOM item rows linking a parent instance to a sub item
     * instance.
     */
    @Autowired
    private BomDaoIF bomDao;

    /**
     * Static join point descriptors, one per advised call site. Numbers 45 and 46 are used by the
     * publish body, 47 by its transaction wrapper, 48 to 54 by the parent walk body and 55 by its
     * transaction wrapper.
     */
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;

    // Body of publishMaterialInstance(MaterialInstance, User, CtuResourceBundle, int)
    static final void publishMaterialInstance_aroundBody124(MaterialIFImpl ajc$this, MaterialInstance instance,
            User user, CtuResourceBundle rb, int lastInstanceKey, JoinPoint joinPoint) {
        try {
            // Mark the instance as published
            ajc$this.materialDao.publishMaterialInstance(instance.getCompanyKey(), instance.getMaterialInstanceKey(),
                    user.getUserKey(), instance.getPublishedDesc(), instance.getRevision());

            // Create the log (Publish)
            StringBuilder logBuilder = new StringBuilder();
            // Builds the publish message from two resource labels and the revision. If rb returns
            // "Publish" and "Revision" and the revision is 3, the text is "Publish Revision: 3".
            // The empty last argument is passed through to LogUtil unchanged.
            LogUtil.addLogMsg(logBuilder,
                    MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.publish"),
                    rb.getString("wm.label.material.revision"), instance.getRevision()), "");
            // The key values and the message are read once, so the same values go into both the
            // join point arguments and the closure arguments.
            int userKey = user.getUserKey();
            int materialKey = instance.getMaterialKey();
            String logMsg = logBuilder.toString();
            // Join point arguments are boxed with Conversions.intObject because the array holds
            // Objects; their order is userKey, materialKey, message.
            JoinPoint createLogPoint = Factory.makeJP(ajc$tjp_45, ajc$this, ajc$this, new Object[] {
                    Conversions.intObject(userKey), Conversions.intObject(materialKey), logMsg });
            // The closure array starts with ajc$this twice, then the call arguments, then the join
            // point. The result of annoteAboveMethod is discarded because the logging call returns
            // nothing.
            TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure121(new Object[] {
                    ajc$this, ajc$this, Conversions.intObject(userKey), Conversions.intObject(materialKey), logMsg,
                    createLogPoint }).linkClosureAndJoinPoint(4112));

            // Update the parent instances without disabling them
            boolean isDisable = false;
            // lastInstanceKey is forwarded unchanged. The same logBuilder, already holding the
            // publish message, is passed on. isDisable is fixed at false, so parents are moved to
            // a new published instance rather than having the item removed.
            JoinPoint updateParentPoint = Factory.makeJP(ajc$tjp_46, ajc$this, ajc$this, new Object[] {
                    user, instance, Conversions.intObject(lastInstanceKey), rb, logBuilder,
                    Conversions.booleanObject(isDisable) });
            TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure123(new Object[] {
                    ajc$this, ajc$this, user, instance, Conversions.intObject(lastInstanceKey), rb, logBuilder,
                    Conversions.booleanObject(isDisable), updateParentPoint }).linkClosureAndJoinPoint(4112));
        } catch (Throwable thrown) {
            // Any Throwable from the steps above is passed to rethrow$, and whatever that returns
            // is thrown, so checked exceptions leave this void method too.
            throw rethrow$(thrown);
        }
    }

    // Runs publishMaterialInstance_aroundBody124 inside a transaction
    static final void publishMaterialInstance_aroundBody126(MaterialIFImpl ajc$this, MaterialInstance instance,
            User user, CtuResourceBundle rb, int lastInstanceKey, JoinPoint joinPoint) {
        // AnnotationTransactionAspect is the Spring aspect that applies @Transactional semantics.
        // Its around advice receives the closure carrying the body arguments, the incoming
        // joinPoint and the static part ajc$tjp_47.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new MaterialIFImpl$AjcClosure125(new Object[] {
                        ajc$this, instance, user, rb, Conversions.intObject(lastInstanceKey), joinPoint }),
                ajc$tjp_47);
    }

    /**
     * Forwards to target.createMaterialInstance and returns the new instance key it produces;
     * ajc$this and joinPoint are not read here.
     */
    static final int createMaterialInstance_aroundBody128(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instance, User user, StringBuilder logBuilder, boolean currentIsPublished,
            JoinPoint joinPoint) {
        return target.createMaterialInstance(instance, user, logBuilder, currentIsPublished);
    }

    /**
     * Forwards to target.updateBomItemRelationship with the instance and the new key; nothing else
     * is done.
     */
    static final void updateBomItemRelationship_aroundBody130(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
        target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
    }

    /**
     * Forwards the user key, material key and message text to target.createLog.
     */
    static final void createLog_aroundBody132(MaterialIFImpl ajc$this, MaterialIFImpl target, int userKey,
            int materialKey, String reason, JoinPoint joinPoint) {
        target.createLog(userKey, materialKey, reason);
    }

    static final int createMaterialInstance_aroundBody134(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instance, User user, StringBuilder logBuilder, boolean currentIsPublished,
            JoinPoint joinPoint) {
        return target.createMaterialInstance(instance, user, logBuilder, currentIsPublished);
    }

    static final void updateBomItemRelationship_aroundBody136(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
        target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
    }

    static final void createLog_aroundBody138(MaterialIFImpl ajc$this, MaterialIFImpl target, int userKey,
            int materialKey, String reason, JoinPoint joinPoint) {
        target.createLog(userKey, materialKey, reason);
    }

    /**
     * Forwards to the five-argument updateParentToInvalid, which takes no isDisable flag.
     */
    static final void updateParentToInvalid_aroundBody140(MaterialIFImpl ajc$this, MaterialIFImpl target, User user,
            MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder logBuilder,
            JoinPoint joinPoint) {
        target.updateParentToInvalid(user, instance, lastInstanceKey, rb, logBuilder);
    }

    // Body of updateParentToInvalid(User, MaterialInstance, int, CtuResourceBundle, StringBuilder, boolean)
    static final void updateParentToInvalid_aroundBody142(MaterialIFImpl ajc$this, User user, MaterialInstance instance,
            int lastInstanceKey, CtuResourceBundle rb, StringBuilder logBuilder, boolean isDisable,
            JoinPoint joinPoint) {
        try {
            // companyKey and materialKey belong to the child instance. materialKey is the key used
            // to find and remove the child's item in each parent BOM. If getParentInstances is
            // empty, the loop does nothing.
            int companyKey = instance.getCompanyKey();
            int materialKey = instance.getMaterialKey();
            for (MaterialInstance mi : instance.getParentInstances()) {
                // Each parent is reloaded through getMaterial and its current instance is used, so
                // the work acts on the latest instance rather than the entry held in the parent
                // list.
                MaterialInstance parent = ajc$this.getMaterial(companyKey, mi.getMaterialKey()).getCurrentInstance();
                // Captured before any new instance is created. It is used for the BOM rows in the
                // publish path and becomes lastInstanceKey for the recursive step below.
                int oldInstanceKey = parent.getMaterialInstanceKey();
                // Unpublished parents never get a new instance; only the disable path touches
                // them, by dropping the BOM item.
                if (parent.isPublished()) {
                    if (isDisable) {
                        // Change the current flag
                        ajc$this.materialDao.updateIsCurrentFlag(companyKey, parent.getMaterialInstanceKey(), "N");

                        // Create a new instance and make it as current
                        JoinPoint createPoint = Factory.makeJP(ajc$tjp_48, ajc$this, ajc$this, new Object[] {
                                parent, user, logBuilder, Conversions.booleanObject(true) });
                        // The join point passes true as currentIsPublished. The boxed result is
                        // unboxed with Conversions.intValue to give the key of the parent's new
                        // current instance.
                        int parentNewInstanceKey = Conversions.intValue(TransRetryAspect.aspectOf()
                                .annoteAboveMethod(new MaterialIFImpl$AjcClosure129(new Object[] {
                                        ajc$this, ajc$this, parent, user, logBuilder,
                                        Conversions.booleanObject(true), createPoint })
                                        .linkClosureAndJoinPoint(4112)));
                        // The new parent instance is given status code 2 right after creation.
                        ajc$this.materialDao.updateMaterialInstanceStatus(companyKey, parentNewInstanceKey, 2);

                        // Remove this parent Bom Item
                        int subitemInstanceKey = lastInstanceKey > 0 ? lastInstanceKey
                                : instance.getMaterialInstanceKey();
                        // Removes the child's row from the new parent instance. If lastInstanceKey
                        // is 0 the sub item key is the instance's own key; if it is 57, row 57 is
                        // removed instead.
                        ajc$this.bomDao.deleteBomItem(parentNewInstanceKey, subitemInstanceKey);
                        // The in-memory BOM is updated as well, so the parent object matches the
                        // database before updateBomItemRelationship reads it.
                        parent.getBom().removeItem(materialKey);
                        // This join point takes its two arguments directly rather than as an
                        // Object array.
                        JoinPoint updateBomPoint = Factory.makeJP(ajc$tjp_49, ajc$this, ajc$this, parent,
                                Conversions.intObject(parentNewInstanceKey));
                        TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure131(new Object[] {
                                ajc$this, ajc$this, parent, Conversions.intObject(parentNewInstanceKey),
                                updateBomPoint }).linkClosureAndJoinPoint(4112));

                        // Create the log (Disable)
                        logBuilder = new StringBuilder();
                        // logBuilder is replaced by a new builder, so this disable message is not
                        // appended to the caller's text. The new builder is also what the
                        // recursive call below receives. The message fills six placeholders:
                        // changed label, sub item label, child material id, disabled label,
                        // revision label and revision.
                        LogUtil.addLogMsg(logBuilder,
                                MessageFormat.format("{0} {1} {2} {3} {4}: {5}", rb.getString("log.changed"),
                                rb.getString("wm.label.bom_sub_item"), instance.getMaterialId(),
                                rb.getString("wm.label.material.status.disabled"),
                                rb.getString("wm.label.material.revision"), instance.getRevision()), "");
                        // The parent's material key is used here, so the log entry is recorded
                        // against the parent rather than the child.
                        int userKey = user.getUserKey();
                        int parentMaterialKey = parent.getMaterialKey();
                        String logMsg = logBuilder.toString();
                        JoinPoint createLogPoint = Factory.makeJP(ajc$tjp_50, ajc$this, ajc$this, new Object[] {
                                Conversions.intObject(userKey), Conversions.intObject(parentMaterialKey), logMsg });
                        TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure133(new Object[] {
                                ajc$this, ajc$this, Conversions.intObject(userKey),
                                Conversions.intObject(parentMaterialKey), logMsg, createLogPoint })
                                .linkClosureAndJoinPoint(4112));
                    } else {
                        // Change the current flag
                        ajc$this.materialDao.updateIsCurrentFlag(companyKey, parent.getMaterialInstanceKey(), "N");

                        // Create a new instance and make it as current
                        JoinPoint createPoint = Factory.makeJP(ajc$tjp_51, ajc$this, ajc$this, new Object[] {
                                parent, user, logBuilder, Conversions.booleanObject(true) });
                        int parentNewInstanceKey = Conversions.intValue(TransRetryAspect.aspectOf()
                                .annoteAboveMethod(new MaterialIFImpl$AjcClosure135(new Object[] {
                                        ajc$this, ajc$this, parent, user, logBuilder,
                                        Conversions.booleanObject(true), createPoint })
                                        .linkClosureAndJoinPoint(4112)));
                        // Same status code as in the disable path, applied to the newly created
                        // parent instance.
                        ajc$this.materialDao.updateMaterialInstanceStatus(companyKey, parentNewInstanceKey, 2);

                        // Update this parent Bom Item
                        if (lastInstanceKey > 0) {
                            // Runs only when lastInstanceKey is positive, that is, when the caller
                            // supplied a newer sub item instance. The item is looked up by the
                            // child's material key.
                            BomItem item = parent.getBom().getBomItem(materialKey);
                            // The row is deleted and recreated under the parent's old instance
                            // key, pointing at lastInstanceKey and keeping quantity, description
                            // and note. With old key 10, item sub key 40 and lastInstanceKey 41,
                            // row (10, 40) becomes (10, 41).
                            ajc$this.bomDao.deleteBomItem(oldInstanceKey, item.getSubitemInstanceKey());
                            ajc$this.bomDao.createBomItem(oldInstanceKey, lastInstanceKey, item.getQuantity(),
                                    item.getDescription(), item.getNote());
                        }
                        JoinPoint updateBomPoint = Factory.makeJP(ajc$tjp_52, ajc$this, ajc$this, parent,
                                Conversions.intObject(parentNewInstanceKey));
                        // After the row swap, updateBomItemRelationship runs with the parent's new
                        // instance key.
                        TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure137(new Object[] {
                                ajc$this, ajc$this, parent, Conversions.intObject(parentNewInstanceKey),
                                updateBomPoint }).linkClosureAndJoinPoint(4112));

                        // Create the log (Publish)
                        logBuilder = new StringBuilder();
                        // A fresh builder again replaces the caller's, this time with the
                        // published status label in the fourth slot.
                        LogUtil.addLogMsg(logBuilder,
                                MessageFormat.format("{0} {1} {2} {3} {4}: {5}", rb.getString("log.changed"),
                                rb.getString("wm.label.bom_sub_item"), instance.getMaterialId(),
                                rb.getString("wm.label.material.status.published"),
                                rb.getString("wm.label.material.revision"), instance.getRevision()), "");
                        int userKey = user.getUserKey();
                        int parentMaterialKey = parent.getMaterialKey();
                        String logMsg = logBuilder.toString();
                        JoinPoint createLogPoint = Factory.makeJP(ajc$tjp_53, ajc$this, ajc$this, new Object[] {
                                Conversions.intObject(userKey), Conversions.intObject(parentMaterialKey), logMsg });
                        TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure139(new Object[] {
                                ajc$this, ajc$this, Conversions.intObject(userKey),
                                Conversions.intObject(parentMaterialKey), logMsg, createLogPoint })
                                .linkClosureAndJoinPoint(4112));
                    }
                } else if (isDisable) {
                    // Unpublished parent: only remove the Bom Item
                    int subitemInstanceKey = lastInstanceKey > 0 ? lastInstanceKey : instance.getMaterialInstanceKey();
                    // No new instance exists for an unpublished parent, so the row is deleted from
                    // its current instance. The same rule applies for choosing lastInstanceKey or
                    // the instance's own key.
                    ajc$this.bomDao.deleteBomItem(parent.getMaterialInstanceKey(), subitemInstanceKey);
                    // Keeps the in-memory BOM in step with the deleted row.
                    parent.getBom().removeItem(materialKey);
                }

                // Continue with the parents of this parent
                JoinPoint updateParentPoint = Factory.makeJP(ajc$tjp_54, ajc$this, ajc$this, new Object[] {
                        user, parent, Conversions.intObject(oldInstanceKey), rb, logBuilder });
                // Runs for every parent, whichever branch ran above, including an unpublished
                // parent on the publish path where nothing else changed. The parent becomes the
                // child, its old instance key becomes lastInstanceKey, and the five-argument form
                // is called without isDisable.
                TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure141(new Object[] {
                        ajc$this, ajc$this, user, parent, Conversions.intObject(oldInstanceKey), rb, logBuilder,
                        updateParentPoint }).linkClosureAndJoinPoint(4112));
            }
        } catch (Throwable thrown) {
            // Same rethrow$ handling as the publish body, so failures anywhere in the loop leave
            // through this throw.
            throw rethrow$(thrown);
        }
    }

    // Runs updateParentToInvalid_aroundBody142 inside a transaction
    static final void updateParentToInvalid_aroundBody144(MaterialIFImpl ajc$this, User user,
            MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder logBuilder,
            boolean isDisable, JoinPoint joinPoint) {
        // Same transaction wrapping as the publish entry, here carrying all seven body arguments
        // and the static part ajc$tjp_55.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new MaterialIFImpl$AjcClosure143(new Object[] {
                        ajc$this, user, instance, Conversions.intObject(lastInstanceKey), rb, logBuilder,
                        Conversions.booleanObject(isDisable), joinPoint }),
                ajc$tjp_55);
    }

    /**
     * Forwards to target.createMaterialInstance and returns the resulting key unchanged.
     */
    static final int createMaterialInstance_aroundBody146(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instance, User user, StringBuilder logBuilder, boolean currentIsPublished,
            JoinPoint joinPoint) {
        return target.createMaterialInstance(instance, user, logBuilder, currentIsPublished);
    }

    /**
     * Forwards to target.updateBomItemRelationship without reading ajc$this or joinPoint.
     */
    static final void updateBomItemRelationship_aroundBody148(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
        target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
    }

    /**
     * Forwards the log call to target.createLog with the same three values.
     */
    static final void createLog_aroundBody150(MaterialIFImpl ajc$this, MaterialIFImpl target, int userKey,
            int materialKey, String reason, JoinPoint joinPoint) {
        target.createLog(userKey, materialKey, reason);
    }

    /**
     * Forwards to the five-argument updateParentToInvalid on target, passing logBuilder through as
     * given.
     */
    static final void updateParentToInvalid_aroundBody152(MaterialIFImpl ajc$this, MaterialIFImpl target, User user,
            MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder logBuilder,
            JoinPoint joinPoint) {
        target.updateParentToInvalid(user, instance, lastInstanceKey, rb, logBuilder);
    }
}
