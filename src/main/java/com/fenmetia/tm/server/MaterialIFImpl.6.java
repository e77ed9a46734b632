/*
 * Creates materials, updates material instances, re-points parent BOM items and publishes
 * instances for a company, working through the injected key generator and the material and BOM
 * DAOs. Each operation body is reached through a companion method that packs its arguments into an
 * Object[] closure and hands it to Spring's AnnotationTransactionAspect, so the body runs inside
 * that around advice. Inside a body, nested steps (instance creation, in-place update, BOM
 * rewiring, parent invalidation, log writing) each run through TransRetryAspect.annoteAboveMethod
 * with a closure and a JoinPoint made by Factory.makeJP. A body collects its change messages in
 * one StringBuilder, passes it to the nested steps and writes it to the log through createLog.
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
import com.fenmetia.tm.db.GenKey;

import java.text.MessageFormat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service whose three collaborators are field-injected, so the bodies below reach them
 * through the self parameter, never through a static.
 */
@Service
public class MaterialIFImpl implements MaterialIF {
	
	private static final Logger log = LoggerFactory.getLogger(MaterialIFImpl.class);

	/**
	 * Source of new material keys; createMaterial asks it for the next value under the name
	 * "material_key".
	 */
	@Autowired
	private GenKey genKey;

	/**
	 * DAO for material rows and instances: counting, creation, the is-current flag, status,
	 * publishing and loading instances.
	 */
	@Autowired
	private MaterialDaoIF materialDao;
	
	/**
	 * DAO that creates and deletes BOM items when a parent is re-pointed from an old sub-instance
	 * to a new one.
	 */
	@Autowired
	private BomDaoIF bomDao;

	/**
	 * Static join-point descriptors. Each is used at one call site: 32, 35, 40, 41 and 44 go to
	 * the transaction advice, and the rest go to Factory.makeJP for a nested retry step (33 and 36
	 * instance creation, 34, 39 and 42 logging, 37 BOM rewiring, 38 in-place update, 43 parent
	 * invalidation).
	 */
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;
	private static JoinPoint.StaticPart ajc$tjp_39;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;
	private static JoinPoint.StaticPart ajc$tjp_42;
	private static JoinPoint.StaticPart ajc$tjp_43;
	private static JoinPoint.StaticPart ajc$tjp_44;

	// transactional wrapper of createMaterial(User, MaterialInstance)
	static final int createMaterial_aroundBody86(MaterialIFImpl self, User user, MaterialInstance instanceToCreate,
			JoinPoint joinPoint) {
		// The closure reads args by position, so the order self, user, instance, join point must
		// not change. The advice returns an Object that Conversions.intValue unboxes, so the
		// wrapped body must yield an int.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = self;
		args[1] = user;
		args[2] = instanceToCreate;
		args[3] = joinPoint;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure85(args), ajc$tjp_32));
	}

	/**
	 * Takes the same layout as the seven-element closure arrays built for instance creation (self,
	 * target, instance, user, log, flag, join point) and calls the instance method on target with
	 * them.
	 */
	static final int createMaterialInstance_aroundBody88(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instance, User user, StringBuilder log, boolean currentIsPublished, JoinPoint joinPoint) {
		return target.createMaterialInstance(instance, user, log, currentIsPublished);
	}

	/**
	 * Takes the same layout as the six-element log closure arrays and calls createLog on target.
	 */
	static final void createLog_aroundBody90(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String reason, JoinPoint joinPoint) {
		target.createLog(userKey, materialKey, reason);
	}

	static final int createMaterial_aroundBody92(MaterialIFImpl self, int companyKey, User user,
			CtuResourceBundle rb, MaterialInstance instanceToCreate, JoinPoint joinPoint) {
		try {
			StringBuilder log = new StringBuilder();
			// The key is generated and the material row is counted before anything is written, so
			// the ID is based on the rows that exist at this point.
			int materialKey = self.genKey.genKey("material_key");
			int count = self.materialDao.countAllMaterials(companyKey);
			// generate material ID 
			String materialId = self.genMaterialID(count + 1);
			self.materialDao.createMaterial(companyKey, materialKey, materialId, user.getUserKey());

			// The log opens with the "new" label, and createMaterialInstance then appends to this
			// same StringBuilder.
			LogUtil.addLogMsg(log, rb.getString("wm.label.new"), "");

			// create material instance
			instanceToCreate.setCompanyKey(companyKey);
			// The company, material key and ID are set on the caller's instance before it is
			// created, so the instance is stored under the material row created just above.
			instanceToCreate.setMaterialKey(materialKey);
			instanceToCreate.setMaterialId(materialId);
			Object[] instanceArgs = new Object[4];
			instanceArgs[0] = instanceToCreate;
			instanceArgs[1] = user;
			instanceArgs[2] = log;
			// false is passed as currentIsPublished here, while the update path passes true for a
			// copy of a published instance.
			instanceArgs[3] = Conversions.booleanObject(false);
			// Both the this and target slots of the join point are self, because the nested call
			// is made on this same bean.
			JoinPoint instanceJoinPoint = Factory.makeJP(ajc$tjp_33, self, self, instanceArgs);
			TransRetryAspect instanceRetry = TransRetryAspect.aspectOf();
			Object[] instanceClosureArgs = new Object[7];
			instanceClosureArgs[0] = self;
			instanceClosureArgs[1] = self;
			instanceClosureArgs[2] = instanceToCreate;
			instanceClosureArgs[3] = user;
			instanceClosureArgs[4] = log;
			instanceClosureArgs[5] = Conversions.booleanObject(false);
			instanceClosureArgs[6] = instanceJoinPoint;
			// The key returned by instance creation is unboxed and discarded, since this method
			// returns the material key.
			Conversions.intValue(instanceRetry.annoteAboveMethod(
					new MaterialIFImpl$AjcClosure89(instanceClosureArgs).linkClosureAndJoinPoint(4112)));

			// The log is written only after instance creation, so the record holds both the "new"
			// message and whatever createMaterialInstance appended.
			int userKey = user.getUserKey();
			String logText = log.toString();
			Object[] logArgs = new Object[3];
			logArgs[0] = Conversions.intObject(userKey);
			logArgs[1] = Conversions.intObject(materialKey);
			logArgs[2] = logText;
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_34, self, self, logArgs);
			TransRetryAspect logRetry = TransRetryAspect.aspectOf();
			Object[] logClosureArgs = new Object[6];
			logClosureArgs[0] = self;
			logClosureArgs[1] = self;
			logClosureArgs[2] = Conversions.intObject(userKey);
			logClosureArgs[3] = Conversions.intObject(materialKey);
			logClosureArgs[4] = logText;
			logClosureArgs[5] = logJoinPoint;
			logRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure91(logClosureArgs).linkClosureAndJoinPoint(4112));

			// The caller receives the material key, not the key of the instance created for it.
			return materialKey;
		} catch (Throwable undeclared$) {
			// Any Throwable from the steps above, checked or not, is handed to rethrow$ and the
			// value it returns is thrown, so the int signature needs no throws clause.
			throw rethrow$(undeclared$);
		}
	}

	// transactional wrapper of createMaterial(int, User, CtuResourceBundle, MaterialInstance)
	static final int createMaterial_aroundBody94(MaterialIFImpl self, int companyKey, User user, CtuResourceBundle rb,
			MaterialInstance instanceToCreate, JoinPoint joinPoint) {
		// companyKey is boxed because the closure array holds Objects; the six slots follow the
		// body's parameter order, ending with the join point.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = self;
		args[1] = Conversions.intObject(companyKey);
		args[2] = user;
		args[3] = rb;
		args[4] = instanceToCreate;
		args[5] = joinPoint;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure93(args), ajc$tjp_35));
	}

	/**
	 * Same argument layout as the instance-creation closure array in the published branch of the
	 * update body, which passes true as currentIsPublished.
	 */
	static final int createMaterialInstance_aroundBody96(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instance, User user, StringBuilder log, boolean currentIsPublished, JoinPoint joinPoint) {
		return target.createMaterialInstance(instance, user, log, currentIsPublished);
	}

	/**
	 * Takes the instance and the new instance key produced in the published branch, plus the join
	 * point, and calls the instance method on target.
	 */
	static final void updateBomItemRelationship_aroundBody98(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
		target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
	}

	/**
	 * Takes user, log and instance in that order, matching the in-place update closure array,
	 * which differs from the public method's order.
	 */
	static final void updateMaterialInstance_aroundBody100(MaterialIFImpl self, MaterialIFImpl target, User user,
			StringBuilder log, MaterialInstance instance, JoinPoint joinPoint) {
		target.updateMaterialInstance(user, log, instance);
	}

	/**
	 * Same layout as the log closure array at the end of the update body.
	 */
	static final void createLog_aroundBody102(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String reason, JoinPoint joinPoint) {
		target.createLog(userKey, materialKey, reason);
	}

	static final void updateMaterialInstance_aroundBody104(MaterialIFImpl self, User user,
			MaterialInstance instanceToUpdate, boolean updateStatusFlag, JoinPoint joinPoint) {
		try {
			// The user supplies the company key for every DAO call and the resource bundle for the
			// status messages.
			CtuResourceBundle rb = user.getResourceBundle();
			StringBuilder log = new StringBuilder();
			int companyKey = user.getCompanyKey();
			int instanceKey = instanceToUpdate.getMaterialInstanceKey();
			// if this is a published material instance, a new instance is created
			if (instanceToUpdate.isPublished()) {
				// mark the old instance as not current
				self.materialDao.updateIsCurrentFlag(companyKey, instanceKey, "N");
				// log
				MaterialInstance old = self.materialDao.loadMaterialInstance(companyKey, instanceKey);
				self.makeUpdateMaterialInstanceLog(user, log, old, instanceToUpdate);
				// The copy starts at status 0. If updateStatusFlag is set, the later status write
				// reads getStatus() from this same object.
				instanceToUpdate.setStatus(0);

				Object[] instanceArgs = new Object[4];
				instanceArgs[0] = instanceToUpdate;
				instanceArgs[1] = user;
				instanceArgs[2] = log;
				instanceArgs[3] = Conversions.booleanObject(true);
				JoinPoint instanceJoinPoint = Factory.makeJP(ajc$tjp_36, self, self, instanceArgs);
				TransRetryAspect instanceRetry = TransRetryAspect.aspectOf();
				Object[] instanceClosureArgs = new Object[7];
				instanceClosureArgs[0] = self;
				instanceClosureArgs[1] = self;
				instanceClosureArgs[2] = instanceToUpdate;
				instanceClosureArgs[3] = user;
				instanceClosureArgs[4] = log;
				instanceClosureArgs[5] = Conversions.booleanObject(true);
				instanceClosureArgs[6] = instanceJoinPoint;
				// The new instance key must exist before the BOM step, since parents are
				// re-pointed to exactly this key.
				int newInstanceKey = Conversions.intValue(instanceRetry.annoteAboveMethod(
						new MaterialIFImpl$AjcClosure97(instanceClosureArgs).linkClosureAndJoinPoint(4112)));

				// change the BOM relationship of parent instances
				JoinPoint bomJoinPoint = Factory.makeJP(ajc$tjp_37, self, self, instanceToUpdate,
						Conversions.intObject(newInstanceKey));
				// This join point is built from two direct arguments rather than an array; the
				// closure array still carries self twice, then the instance and the boxed key.
				TransRetryAspect bomRetry = TransRetryAspect.aspectOf();
				Object[] bomClosureArgs = new Object[5];
				bomClosureArgs[0] = self;
				bomClosureArgs[1] = self;
				bomClosureArgs[2] = instanceToUpdate;
				bomClosureArgs[3] = Conversions.intObject(newInstanceKey);
				bomClosureArgs[4] = bomJoinPoint;
				bomRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure99(bomClosureArgs).linkClosureAndJoinPoint(4112));
			} else {
				// An unpublished instance is edited in place, with no new key, so no BOM rewiring
				// is needed on this path.
				Object[] updateArgs = new Object[3];
				updateArgs[0] = user;
				updateArgs[1] = log;
				updateArgs[2] = instanceToUpdate;
				JoinPoint updateJoinPoint = Factory.makeJP(ajc$tjp_38, self, self, updateArgs);
				TransRetryAspect updateRetry = TransRetryAspect.aspectOf();
				Object[] updateClosureArgs = new Object[6];
				updateClosureArgs[0] = self;
				updateClosureArgs[1] = self;
				updateClosureArgs[2] = user;
				updateClosureArgs[3] = log;
				updateClosureArgs[4] = instanceToUpdate;
				updateClosureArgs[5] = updateJoinPoint;
				updateRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure101(updateClosureArgs).linkClosureAndJoinPoint(4112));
			}
			
			// The status is stored only on request. Status 3 logs the disable message, "<disable>
			// <material>: <batch create and update>", and any other status logs "<status>
			// <modified>".
			if (updateStatusFlag) {
				// The key is read from the object again, so it picks up any change the creation
				// step made to it.
				self.materialDao.updateMaterialInstanceStatus(companyKey, instanceToUpdate.getMaterialInstanceKey(),
						instanceToUpdate.getStatus());
				if (instanceToUpdate.getStatus() == 3) {
					LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.disable"), 
					rb.getString("wm.label.material.desc"), rb.getString("wm.label.batch.create.and.update.material")), "");
				} else {
					LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}", rb.getString("wm.label.material.status"),
							rb.getString("wm.label.modified")), "");
				}
			}

			// The log is written last, so it also holds the status message from the block above.
			// It is filed under the material key, which is shared by the old and new instances.
			int userKey = user.getUserKey();
			int materialKey = instanceToUpdate.getMaterialKey();
			String logText = log.toString();
			Object[] logArgs = new Object[3];
			logArgs[0] = Conversions.intObject(userKey);
			logArgs[1] = Conversions.intObject(materialKey);
			logArgs[2] = logText;
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_39, self, self, logArgs);
			TransRetryAspect logRetry = TransRetryAspect.aspectOf();
			Object[] logClosureArgs = new Object[6];
			logClosureArgs[0] = self;
			logClosureArgs[1] = self;
			logClosureArgs[2] = Conversions.intObject(userKey);
			logClosureArgs[3] = Conversions.intObject(materialKey);
			logClosureArgs[4] = logText;
			logClosureArgs[5] = logJoinPoint;
			logRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure103(logClosureArgs).linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// transactional wrapper of updateMaterialInstance(User, MaterialInstance, boolean)
	static final void updateMaterialInstance_aroundBody106(MaterialIFImpl self, User user, MaterialInstance instanceToUpdate,
			boolean updateStatusFlag, JoinPoint joinPoint) {
		// For a void body the advice result is ignored; only the transaction boundary and
		// exception propagation matter.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = self;
		args[1] = user;
		args[2] = instanceToUpdate;
		args[3] = Conversions.booleanObject(updateStatusFlag);
		args[4] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure105(args), ajc$tjp_40);
	}

	/**
	 * For each parent reference, the current parent is reloaded and its BOM item is found by this
	 * material's key, not by instance key. A copy pointing at newInstanceKey is created with the
	 * same quantity, description and note, then the old row is deleted by parent key and old
	 * subitem key. An empty parent list changes nothing.
	 */
	static final void updateBomItemRelationship_aroundBody108(MaterialIFImpl self,
			MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
		int companyKey = instanceToUpdate.getCompanyKey();
		int materialKey = instanceToUpdate.getMaterialKey();
		
		for (MaterialInstance parentInstanceRef : instanceToUpdate.getParentInstances()) {
			MaterialInstance currentParentInstance = self.getMaterialInstance(companyKey, parentInstanceRef.getMaterialInstanceKey());
			BomItem item = currentParentInstance.getBom().getBomItem(materialKey);
			// create new
			self.bomDao.createBomItem(item.getMaterialInstanceKey(), newInstanceKey, item.getQuantity(), item.getDescription(), item.getNote());
			// delete old
			self.bomDao.deleteBomItem(item.getMaterialInstanceKey(), item.getSubitemInstanceKey());
		}
	}

	// transactional wrapper of updateBomItemRelationship(MaterialInstance, int)
	static final void updateBomItemRelationship_aroundBody110(MaterialIFImpl self, MaterialInstance instanceToUpdate,
			int newInstanceKey, JoinPoint joinPoint) {
		// The new key is boxed into slot 2 so the closure can pass it back to the body as an int.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = self;
		args[1] = instanceToUpdate;
		args[2] = Conversions.intObject(newInstanceKey);
		args[3] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure109(args), ajc$tjp_41);
	}

	/**
	 * Same layout as the log closure array in the publish body.
	 */
	static final void createLog_aroundBody112(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String reason, JoinPoint joinPoint) {
		target.createLog(userKey, materialKey, reason);
	}

	/**
	 * Takes nine slots: self, target, user, instance, last instance key, bundle, log, disable flag
	 * and join point, matching the invalidation closure array.
	 */
	static final void updateParentToInvalid_aroundBody114(MaterialIFImpl self, MaterialIFImpl target, User user,
			MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder log, boolean isDisable,
			JoinPoint joinPoint) {
		target.updateParentToInvalid(user, instance, lastInstanceKey, rb, log, isDisable);
	}

	static final void publishMaterialInstance_aroundBody116(MaterialIFImpl self, User user,
			MaterialInstance instance, int lastInstanceKey, JoinPoint joinPoint) {
		try {
			// The DAO marks the instance published with the user key, the published description
			// and the revision, and the log line reads "<publish> <revision>: <revision value>".
			CtuResourceBundle rb = user.getResourceBundle();
			self.materialDao.publishMaterialInstance(instance.getCompanyKey(), instance.getMaterialInstanceKey(),
					user.getUserKey(), instance.getPublishedDesc(), instance.getRevision());
			StringBuilder log = new StringBuilder();
			LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.publish"), 
					rb.getString("wm.label.material.revision"), instance.getRevision()), "");

			int userKey = user.getUserKey();
			int materialKey = instance.getMaterialKey();
			// The log text is taken here, before parent invalidation runs, so messages that
			// updateParentToInvalid appends to the same StringBuilder do not appear in this
			// record.
			String logText = log.toString();
			Object[] logArgs = new Object[3];
			logArgs[0] = Conversions.intObject(userKey);
			logArgs[1] = Conversions.intObject(materialKey);
			logArgs[2] = logText;
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_42, self, self, logArgs);
			TransRetryAspect logRetry = TransRetryAspect.aspectOf();
			Object[] logClosureArgs = new Object[6];
			logClosureArgs[0] = self;
			logClosureArgs[1] = self;
			logClosureArgs[2] = Conversions.intObject(userKey);
			logClosureArgs[3] = Conversions.intObject(materialKey);
			logClosureArgs[4] = logText;
			logClosureArgs[5] = logJoinPoint;
			logRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure113(logClosureArgs).linkClosureAndJoinPoint(4112));

			// update all related bom items to invalid
			Object[] invalidArgs = new Object[6];
			invalidArgs[0] = user;
			invalidArgs[1] = instance;
			invalidArgs[2] = Conversions.intObject(lastInstanceKey);
			invalidArgs[3] = rb;
			invalidArgs[4] = log;
			invalidArgs[5] = Conversions.booleanObject(false);
			JoinPoint invalidJoinPoint = Factory.makeJP(ajc$tjp_43, self, self, invalidArgs);
			TransRetryAspect invalidRetry = TransRetryAspect.aspectOf();
			Object[] invalidClosureArgs = new Object[9];
			invalidClosureArgs[0] = self;
			invalidClosureArgs[1] = self;
			invalidClosureArgs[2] = user;
			invalidClosureArgs[3] = instance;
			invalidClosureArgs[4] = Conversions.intObject(lastInstanceKey);
			invalidClosureArgs[5] = rb;
			invalidClosureArgs[6] = log;
			invalidClosureArgs[7] = Conversions.booleanObject(false);
			invalidClosureArgs[8] = invalidJoinPoint;
			invalidRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure115(invalidClosureArgs).linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// transactional wrapper of publishMaterialInstance(User, MaterialInstance, int)
	static final void publishMaterialInstance_aroundBody118(MaterialIFImpl self, User user, MaterialInstance instance,
			int lastInstanceKey, JoinPoint joinPoint) {
		// lastInstanceKey is boxed into slot 3; the order self, user, instance, key, join point
		// must match what the closure reads.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = self;
		args[1] = user;
		args[2] = instance;
		args[3] = Conversions.intObject(lastInstanceKey);
		args[4] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure117(args), ajc$tjp_44);
	}

	/**
	 * Same layout as the log closure arrays; it forwards the three values to createLog on target.
	 */
	static final void createLog_aroundBody120(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String reason, JoinPoint joinPoint) {
		target.createLog(userKey, materialKey, reason);
	}

	/**
	 * Same nine-slot layout as the invalidation closure array built in the publish body; it
	 * forwards everything but self and the join point.
	 */
	static final void updateParentToInvalid_aroundBody122(MaterialIFImpl self, MaterialIFImpl target, User user,
			MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder log, boolean isDisable,
			JoinPoint joinPoint) {
		target.updateParentToInvalid(user, instance, lastInstanceKey, rb, log, isDisable);
	}
}
