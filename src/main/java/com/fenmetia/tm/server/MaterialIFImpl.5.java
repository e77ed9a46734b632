package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Material;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MaterialDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Material service. Each public operation runs inside transaction advice, and each inner step also
 * goes through TransRetryAspect advice.
 */
@Service
public class MaterialIFImpl implements MaterialIF {
	private static final Logger log;
	@Autowired
	private GenKey genKey;
	@Autowired
	private MaterialDaoIF materialDao;
	/**
	 * One join point static part per advised call site. Each is passed to the advice for the call
	 * site it describes.
	 */
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	
	// runs the update body inside the transaction advice
	static final void updateMaterialInstances_aroundBody48(MaterialIFImpl ajc$this, User user, List<MaterialInstance> bases, boolean updateStatusFlag, JoinPoint joinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MaterialIFImpl$AjcClosure47(new Object[] {ajc$this, user, bases, updateStatusFlag, joinPoint}), ajc$tjp_17);
	}
	/**
	 * Closure targets like this one invoke the instance method on `ajc$target`, so the advice
	 * wrapped around the call runs before the method itself.
	 */
	static final void updateMaterialInstance_aroundBody50(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, User user, StringBuilder log, MaterialInstance base, JoinPoint joinPoint) {
		ajc$target.updateMaterialInstance(user, log, base);
	}

	static final void createLog_aroundBody52(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, int userKey, int materialKey, String log, JoinPoint joinPoint) {
		ajc$target.createLog(userKey, materialKey, log);
	}

	static final void publishMaterialInstance_aroundBody54(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance instance, User user, CtuResourceBundle rb, int materialInstanceKey, JoinPoint joinPoint) {
		ajc$target.publishMaterialInstance(instance, user, rb, materialInstanceKey);
	}

	static final int createMaterialInstance_aroundBody56(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance instance, User user, StringBuilder log, boolean currentIsPublished, JoinPoint joinPoint) {
		return ajc$target.createMaterialInstance(instance, user, log, currentIsPublished);
	}

	static final void updateBomItemRelationship_aroundBody58(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance instance, int nextInstanceKey, JoinPoint joinPoint) {
		ajc$target.updateBomItemRelationship(instance, nextInstanceKey);
	}

	static final void publishMaterialInstance_aroundBody60(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance instance, User user, CtuResourceBundle rb, int materialInstanceKey, JoinPoint joinPoint) {
		ajc$target.publishMaterialInstance(instance, user, rb, materialInstanceKey);
	}

	static final void updateMaterialInstance_aroundBody62(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, User user, StringBuilder log, MaterialInstance instance, JoinPoint joinPoint) {
		ajc$target.updateMaterialInstance(user, log, instance);
	}

	static final void createLog_aroundBody64(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, int userKey, int materialKey, String log, JoinPoint joinPoint) {
		ajc$target.createLog(userKey, materialKey, log);
	}

	static final void publishMaterialInstance_aroundBody66(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance instance, User user, CtuResourceBundle rb, int materialInstanceKey, JoinPoint joinPoint) {
		ajc$target.publishMaterialInstance(instance, user, rb, materialInstanceKey);
	}

	static final void publishMaterialInstances_aroundBody68(MaterialIFImpl ajc$this, User user, List<MaterialInstance> bases, JoinPoint ajc$thisJoinPoint) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			StringBuilder log;
			Material material;
			JoinPoint joinPoint;
			// An empty list does nothing. A null list throws, and the exception is rethrown below.
			for(MaterialInstance base: bases) {
				// Each base gets a fresh builder, so messages from one material never end up in
				// another material's log entry.
				log = new StringBuilder();
				material = ajc$this.getMaterial(user.getCompanyKey(), base.getMaterialKey()); 
				//check if the revision is new
				if(!ajc$this.containsRevisionInMaterial(base.getCompanyKey(), base.getMaterialKey(), base.getRevision())) {
					// A material with a single instance is updated in place, logged and published
					// under its own key. No second instance is created for it.
					if(material.getInstances().size() == 1) {
						joinPoint = Factory.makeJP(ajc$tjp_18, ajc$this, ajc$this, new Object[] {user, log, base});
						// Each step goes through TransRetryAspect advice instead of calling the
						// method directly, so every step is its own advised unit.
						TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure51(new Object[] {ajc$this, ajc$this, user, log, base, joinPoint}).linkClosureAndJoinPoint(4112));
						int userKey = user.getUserKey();
						int materialKey = base.getMaterialKey();
						// The log text is read only after the update has had its chance to append
						// to the shared builder. Reading it earlier would record an empty reason.
						String reason = log.toString();
						joinPoint = Factory.makeJP(ajc$tjp_19, ajc$this, ajc$this, new Object[] {userKey, materialKey, reason});
						TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure53(new Object[] {ajc$this, ajc$this, userKey, materialKey, reason, joinPoint}).linkClosureAndJoinPoint(4112));
						int lastInstanceKey = base.getMaterialInstanceKey();
						joinPoint = Factory.makeJP(ajc$tjp_20, ajc$this, ajc$this, new Object[] {base, user, rb, lastInstanceKey});
						TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure55(new Object[] {ajc$this, ajc$this, base, user, rb, lastInstanceKey, joinPoint}).linkClosureAndJoinPoint(4112));
					} else {
						// revise the existing instance
						int oldInstanceKey = base.getMaterialInstanceKey();
						// The old instance stops being current before its successor is created, so
						// the new instance is not created while the old one is still marked
						// current.
						ajc$this.materialDao.updateIsCurrentFlag(user.getCompanyKey(), oldInstanceKey, "N");
						joinPoint = Factory.makeJP(ajc$tjp_21, ajc$this, ajc$this, new Object[] {base, user, log, false});
						// The key of the new instance comes back boxed through the advice and is
						// unboxed here. Later steps rely on it to link BOM items and to reload the
						// instance.
						int nextInstanceKey = Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure57(new Object[] {ajc$this, ajc$this, base, user, log, false, joinPoint}).linkClosureAndJoinPoint(4112)));
						joinPoint = Factory.makeJP(ajc$tjp_22, ajc$this, ajc$this, base, nextInstanceKey);
						TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure59(new Object[] {ajc$this, ajc$this, base, nextInstanceKey, joinPoint}).linkClosureAndJoinPoint(4112));
						// The new instance is read back after the BOM relationship update, so
						// publishing works on its stored state rather than on `base`. The old
						// instance key is what gets passed as the key argument.
						MaterialInstance nextMaterialInstance = ajc$this.getMaterialInstance(base.getCompanyKey(), nextInstanceKey);
						joinPoint = Factory.makeJP(ajc$tjp_23, ajc$this, ajc$this, new Object[] {nextMaterialInstance, user, rb, oldInstanceKey});
						TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure61(new Object[] {ajc$this, ajc$this, nextMaterialInstance, user, rb, oldInstanceKey, joinPoint}).linkClosureAndJoinPoint(4112));
					}
				} else {
					// The current instance is taken from the material loaded before the update.
					// The published check below therefore sees the state as it was before this
					// pass.
					MaterialInstance currentInstance = material.getCurrentInstance();
					joinPoint = Factory.makeJP(ajc$tjp_24, ajc$this, ajc$this, new Object[] {user, log, base});
					TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure63(new Object[] {ajc$this, ajc$this, user, log, base, joinPoint}).linkClosureAndJoinPoint(4112));
					int userKey = user.getUserKey();
					int materialKey = base.getMaterialKey();
					String reason = log.toString();
					joinPoint = Factory.makeJP(ajc$tjp_25, ajc$this, ajc$this, new Object[] {userKey, materialKey, reason});
					TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure65(new Object[] {ajc$this, ajc$this, userKey, materialKey, reason, joinPoint}).linkClosureAndJoinPoint(4112));
					//check if the current instance is published
					if(!currentInstance.isPublished()) {
						if(material.getInstances().size() == 1) {
							int lastInstanceKey = base.getMaterialInstanceKey();
							joinPoint = Factory.makeJP(ajc$tjp_26, ajc$this, ajc$this, new Object[] {base, user, rb, lastInstanceKey});
							TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure67(new Object[] {ajc$this, ajc$this, base, user, rb, lastInstanceKey, joinPoint}).linkClosureAndJoinPoint(4112));
						}
					}
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	// runs the publish body inside the transaction advice
	static final void publishMaterialInstances_aroundBody70(MaterialIFImpl ajc$this, User user, List<MaterialInstance> bases, JoinPoint joinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MaterialIFImpl$AjcClosure69(new Object[] {ajc$this, user, bases, joinPoint}), ajc$tjp_27);
	}


	static final void updateCategory_aroundBody72(MaterialIFImpl ajc$this, int companyKey, MaterialCategory category, JoinPoint ajc$thisJoinPoint) {
		// A null category is ignored. Company and category keys come from the category object, not
		// from `companyKey`.
		if(category != null)
			ajc$this.materialDao.updateCategory(category.getCompanyKey(), category.getCategoryKey(), category.getName(), category.getNote(), category.getCategoryId()); 
	}
	// runs the category update inside the transaction advice
	static final void updateCategory_aroundBody74(MaterialIFImpl ajc$this, int companyKey, MaterialCategory category, JoinPoint joinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MaterialIFImpl$AjcClosure73(new Object[] {ajc$this, companyKey, category, joinPoint}), ajc$tjp_28);
	}

	static final void updateCategories_aroundBody76(MaterialIFImpl ajc$this, int companyKey, List<MaterialCategory> categories, JoinPoint ajc$thisJoinPoint) {
		// Each category is written with its own company key. A null element throws and aborts the
		// loop.
		for(MaterialCategory category: categories)
			ajc$this.materialDao.updateCategory(category.getCompanyKey(), category.getCategoryKey(), category.getName(), category.getNote(), category.getCategoryId());
	}
	// runs the categories update inside the transaction advice
	static final void updateCategories_aroundBody78(MaterialIFImpl ajc$this, int companyKey, List<MaterialCategory> categories, JoinPoint joinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MaterialIFImpl$AjcClosure77(new Object[] {ajc$this, companyKey, categories, joinPoint}), ajc$tjp_29);
	}


	static final int createMaterialInstance_aroundBody80(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance initialMaterialInstance, User user, StringBuilder log, boolean currentIsPublished, JoinPoint joinPoint) {
		return ajc$target.createMaterialInstance(initialMaterialInstance, user, log, currentIsPublished);
	}

	static final void createLog_aroundBody82(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, int userKey, int materialKey, String log, JoinPoint joinPoint) {
		ajc$target.createLog(userKey, materialKey, log);
	}

	static final int createMaterial_aroundBody84(MaterialIFImpl ajc$this, User user, MaterialInstance initialMaterialInstance, JoinPoint ajc$thisJoinPoint) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			int companyKey = user.getCompanyKey();
			int userKey = user.getUserKey();
			StringBuilder log = new StringBuilder();
			//create a new material
			int materialKey = ajc$this.genKey.genKey("material_key");
			int materialNumber = ajc$this.materialDao.countAllMaterials(companyKey);
			// The id is derived from the number of existing materials plus one. For example, 5
			// existing materials give genMaterialID(6).
			String materialId = ajc$this.genMaterialID(materialNumber + 1);
			ajc$this.materialDao.createMaterial(companyKey, materialKey, materialId, userKey);
			// The "new" label is appended before the instance is created, so it comes first in the
			// material's log entry.
			LogUtil.addLogMsg(log, rb.getString("wm.label.new"), "");
			//create the initial material instance
			initialMaterialInstance.setCompanyKey(companyKey);
			initialMaterialInstance.setMaterialKey(materialKey);
			initialMaterialInstance.setMaterialId(materialId);
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, ajc$this, ajc$this, new Object[] {initialMaterialInstance, user, log, false});
			// The new instance key is discarded. Callers receive only the material key.
			Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure81(new Object[] {ajc$this, ajc$this, initialMaterialInstance, user, log, false, joinPoint}).linkClosureAndJoinPoint(4112)));
			int logUserKey = user.getUserKey();
			String reason = log.toString();
			joinPoint = Factory.makeJP(ajc$tjp_31, ajc$this, ajc$this, new Object[] {logUserKey, materialKey, reason});
			TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure83(new Object[] {ajc$this, ajc$this, logUserKey, materialKey, reason, joinPoint}).linkClosureAndJoinPoint(4112));
			return materialKey;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
