package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MaterialDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.batchprocess.MaterialCategoryBatchCreator;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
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
 * <pre>
 * This class can deal with material service - (like material tree,
 * material category tree, update material, publish material and etc.)
 * </pre>
 *
 */
@Service
public class MaterialIFImpl implements MaterialIF {

	private static final Logger log;

	@Autowired
	private GenKey genKey;

	@Autowired
	private MaterialDaoIF materialDao;

	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;

	// body of createCategory
	static final void createCategory_aroundBody8(MaterialIFImpl self, MaterialCategory base, JoinPoint joinPoint) {
		// The category key is drawn from the "material_key" sequence before the row is inserted.
		int categoryKey = self.genKey.genKey("material_key");
		// The new category goes last among its siblings. For example, a parent with 3 categories
		// gives seqNo 4, and an empty parent gives 1.
		int seqNo = self.materialDao.countCategory(base.getCompanyKey(), base.getParentObjKey())  + 1;
		self.materialDao.createCategory(base.getCompanyKey(), categoryKey, base.getParentObjKey(), base.getName(), base.getNote(),seqNo, base.getCategoryId());
	}

	// runs createCategory inside the transaction advice
	static final void createCategory_aroundBody10(MaterialIFImpl self, MaterialCategory base, JoinPoint joinPoint) {
		// The whole createCategory body runs inside a single transaction advice.
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { self, base, joinPoint };
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure9(args), ajc$tjp_2);
	}

	static final void create_aroundBody12(MaterialIFImpl self, MaterialCategoryBatchCreator creator, JoinPoint joinPoint) {
		try {
			creator.create();
		} catch (Throwable thrown) {
			// Any Throwable from the batch creator is passed to rethrow$ rather than declared on
			// this method.
			throw rethrow$(thrown);
		}
	}

	// body of createCategories: the batch creation runs through the retry advice
	static final void createCategories_aroundBody14(MaterialIFImpl self, MaterialTreeRoot tree, Map parsedCategories,
			Map newMaterialCategoryParentIds, JoinPoint joinPoint) {
		try {
			// Both maps go to the batch creator as given. This method only starts it under the
			// retry advice.
			MaterialCategoryBatchCreator creator = new MaterialCategoryBatchCreator(parsedCategories, newMaterialCategoryParentIds);
			JoinPoint createPoint = Factory.makeJP(ajc$tjp_3, self, creator);
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			Object[] args = new Object[] { self, creator, createPoint };
			retryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure13(args).linkClosureAndJoinPoint(4112));
		} catch (Throwable thrown) {
			// Any Throwable from building or advising the batch is passed to rethrow$.
			throw rethrow$(thrown);
		}
	}

	// runs createCategories inside the transaction advice
	static final void createCategories_aroundBody16(MaterialIFImpl self, MaterialTreeRoot tree, Map parsedCategories,
			Map newMaterialCategoryParentIds, JoinPoint joinPoint) {
		// The transaction advice wraps the whole batch, and the batch creation runs under the
		// retry advice inside it.
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { self, tree, parsedCategories, newMaterialCategoryParentIds, joinPoint };
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure15(args), ajc$tjp_4);
	}

	static final int createMaterial_aroundBody18(MaterialIFImpl self, MaterialIFImpl target, int company, User user,
			CtuResourceBundle rb, MaterialInstance instanceToCreate, JoinPoint joinPoint) {
		// The call goes through target, so the createMaterial method itself does the work.
		return target.createMaterial(company, user, rb, instanceToCreate);
	}

	static final void publishMaterialInstance_aroundBody20(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instance, User user, CtuResourceBundle resourceBundle, int lastInstanceKey, JoinPoint joinPoint) {
		// The call goes through target, so publishMaterialInstance itself does the work.
		target.publishMaterialInstance(instance, user, resourceBundle, lastInstanceKey);
	}

	// body of createMaterials: creates every material, then publishes the released ones
	static final void createMaterials_aroundBody22(MaterialIFImpl self, User user, List materials, JoinPoint joinPoint) {
		try {
			CtuResourceBundle resourceBundle = user.getResourceBundle();
			int company = user.getCompanyKey();
			List<Integer> publish = Lists.newLinkedList();
			// Each element must be a MaterialInstance, or the cast throws ClassCastException. An
			// empty list creates and publishes nothing.
			for (MaterialInstance instanceToCreate : (List<MaterialInstance>) materials) {
				// These are the arguments the advice sees for createMaterial. The closure array
				// below adds self, target and the join point, in the same order as the parameters
				// of createMaterial_aroundBody18.
				Object[] jpArgs = new Object[] { Conversions.intObject(company), user, resourceBundle, instanceToCreate };
				JoinPoint createPoint = Factory.makeJP(ajc$tjp_5, self, self, jpArgs);
				TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
				Object[] args = new Object[] { self, self, Conversions.intObject(company), user, resourceBundle,
						instanceToCreate, createPoint };
				// The advice returns the created material's key boxed, so it is unboxed here.
				int materialKey = Conversions.intValue(retryAspect.annoteAboveMethod(
						new MaterialIFImpl$AjcClosure19(args).linkClosureAndJoinPoint(4112)));

				// Only instances with status 1 are queued for publishing. Publishing waits until
				// every material in the list has been created, so no publish runs between two
				// creates.
				if (instanceToCreate.getStatus() == 1) {
					publish.add(Integer.valueOf(materialKey));
				}
			}
			for (Integer key : publish) {
				// The material is reloaded to get its current instance. That instance's own key
				// becomes lastInstanceKey for the publish call.
				MaterialInstance instance = self.getMaterial(company, key).getCurrentInstance();
				int lastInstanceKey = instance.getMaterialInstanceKey();
				Object[] jpArgs = new Object[] { instance, user, resourceBundle, Conversions.intObject(lastInstanceKey) };
				JoinPoint publishPoint = Factory.makeJP(ajc$tjp_6, self, self, jpArgs);
				TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
				Object[] args = new Object[] { self, self, instance, user, resourceBundle,
						Conversions.intObject(lastInstanceKey), publishPoint };
				retryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure21(args).linkClosureAndJoinPoint(4112));
			}
		} catch (Throwable thrown) {
			// Any Throwable from a create or publish step is passed to rethrow$.
			throw rethrow$(thrown);
		}
	}

	// runs createMaterials inside the transaction advice
	static final void createMaterials_aroundBody24(MaterialIFImpl self, User user, List materials, JoinPoint joinPoint) {
		// One transaction covers every create and publish in the list. Each single step inside it
		// goes through the retry advice on its own.
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { self, user, materials, joinPoint };
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure23(args), ajc$tjp_7);
	}

	static final int createMaterialInstance_aroundBody26(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instanceToCreate, User user, StringBuilder sb, boolean currentIsPublished, JoinPoint joinPoint) {
		// The call goes through target, so createMaterialInstance itself does the work.
		return target.createMaterialInstance(instanceToCreate, user, sb, currentIsPublished);
	}

	static final void updateBomItemRelationship_aroundBody28(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
		// The call goes through target, so updateBomItemRelationship itself does the work.
		target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
	}

	static final void createLog_aroundBody30(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String note, JoinPoint joinPoint) {
		// The call goes through target, so createLog itself does the work.
		target.createLog(userKey, materialKey, note);
	}

	// body of createMaterialInstances
	static final void createMaterialInstances_aroundBody32(MaterialIFImpl self, User user, List materialInstances,
			JoinPoint joinPoint) {
		try {
			// Each element must be a MaterialInstance. An empty list leaves the transaction with
			// no work.
			for (MaterialInstance instanceToCreate : (List<MaterialInstance>) materialInstances) {
				// A fresh builder for each instance keeps log notes from carrying over to the next
				// instance.
				StringBuilder sb = new StringBuilder();

				// The old instance loses its current flag before the replacement is created with
				// currentIsPublished true. Only the new instance should end up current.
				self.materialDao.updateIsCurrentFlag(user.getCompanyKey(), instanceToCreate.getMaterialInstanceKey(), "N");
				LogUtil.addLogMsg(sb, user.getResourceBundle()
						.getString("wm.label.material.btn.edit"), "");

				Object[] createJpArgs = new Object[] { instanceToCreate, user, sb, Conversions.booleanObject(true) };
				JoinPoint createPoint = Factory.makeJP(ajc$tjp_8, self, self, createJpArgs);
				TransRetryAspect createRetryAspect = TransRetryAspect.aspectOf();
				Object[] createArgs = new Object[] { self, self, instanceToCreate, user, sb,
						Conversions.booleanObject(true), createPoint };
				// The returned key is the new instance. The BOM update below needs it to re-point
				// the items.
				int instanceKey = Conversions.intValue(createRetryAspect.annoteAboveMethod(
						new MaterialIFImpl$AjcClosure27(createArgs).linkClosureAndJoinPoint(4112)));

				JoinPoint bomPoint = Factory.makeJP(ajc$tjp_9, self, self, instanceToCreate, Conversions.intObject(instanceKey));
				TransRetryAspect bomRetryAspect = TransRetryAspect.aspectOf();
				Object[] bomArgs = new Object[] { self, self, instanceToCreate, Conversions.intObject(instanceKey), bomPoint };
				bomRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure29(bomArgs).linkClosureAndJoinPoint(4112));

				// The log entry uses the material key, not an instance key, so it stays with the
				// material across instances.
				int userKey = user.getUserKey();
				int materialKey = instanceToCreate.getMaterialKey();
				String note = sb.toString();
				Object[] logJpArgs = new Object[] { Conversions.intObject(userKey), Conversions.intObject(materialKey), note };
				JoinPoint logPoint = Factory.makeJP(ajc$tjp_10, self, self, logJpArgs);
				TransRetryAspect logRetryAspect = TransRetryAspect.aspectOf();
				Object[] logArgs = new Object[] { self, self, Conversions.intObject(userKey), Conversions.intObject(materialKey),
						note, logPoint };
				logRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure31(logArgs).linkClosureAndJoinPoint(4112));
			}
		} catch (Throwable thrown) {
			// Any Throwable from a create, BOM or log step is passed to rethrow$.
			throw rethrow$(thrown);
		}
	}

	// runs createMaterialInstances inside the transaction advice
	static final void createMaterialInstances_aroundBody34(MaterialIFImpl self, User user, List materialInstances,
			JoinPoint joinPoint) {
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { self, user, materialInstances, joinPoint };
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure33(args), ajc$tjp_11);
	}

	static final int createMaterialInstance_aroundBody36(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instanceToCreate, User user, StringBuilder sb, boolean currentIsPublished, JoinPoint joinPoint) {
		return target.createMaterialInstance(instanceToCreate, user, sb, currentIsPublished);
	}

	static final void updateBomItemRelationship_aroundBody38(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
		target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
	}

	static final void updateMaterialInstance_aroundBody40(MaterialIFImpl self, MaterialIFImpl target, User user,
			StringBuilder sb, MaterialInstance instanceToUpdate, JoinPoint joinPoint) {
		target.updateMaterialInstance(user, sb, instanceToUpdate);
	}

	static final void updateParentToInvalid_aroundBody42(MaterialIFImpl self, MaterialIFImpl target, User user,
			MaterialInstance instanceToUpdate, int lastInstanceKey, CtuResourceBundle rb, StringBuilder sb, boolean isDisable,
			JoinPoint joinPoint) {
		target.updateParentToInvalid(user, instanceToUpdate, lastInstanceKey, rb, sb, isDisable);
	}

	static final void createLog_aroundBody44(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String note, JoinPoint joinPoint) {
		target.createLog(userKey, materialKey, note);
	}

	// body of updateMaterialInstances: a published instance gets a new instance, an unpublished one is updated in place
	static final void updateMaterialInstances_aroundBody46(MaterialIFImpl self, User user, List materialInstances,
			boolean updateStatusFlag, JoinPoint joinPoint) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			for (MaterialInstance instanceToUpdate : (List<MaterialInstance>) materialInstances) {
				// Notes for this instance collect here from the create, update and status steps,
				// and are written once at the end of the loop.
				StringBuilder sb = new StringBuilder();
				int materialKey = instanceToUpdate.getMaterialKey();
				int companyKey = instanceToUpdate.getCompanyKey();
				int instanceKey = instanceToUpdate.getMaterialInstanceKey();
				MaterialInstance currentInstance = self.materialDao.loadMaterialInstance(companyKey, instanceKey);
				// A published instance is never edited in place. It is marked not current, a
				// replacement instance is created, and its BOM items are moved to the new key.
				// Only an unpublished instance is updated directly.
				if (currentInstance.isPublished()) {
					self.materialDao.updateIsCurrentFlag(user.getCompanyKey(), instanceKey, "N");

					Object[] createJpArgs = new Object[] { instanceToUpdate, user, sb, Conversions.booleanObject(true) };
					JoinPoint createPoint = Factory.makeJP(ajc$tjp_12, self, self, createJpArgs);
					TransRetryAspect createRetryAspect = TransRetryAspect.aspectOf();
					Object[] createArgs = new Object[] { self, self, instanceToUpdate, user, sb,
							Conversions.booleanObject(true), createPoint };
					int newInstanceKey = Conversions.intValue(createRetryAspect.annoteAboveMethod(
							new MaterialIFImpl$AjcClosure37(createArgs).linkClosureAndJoinPoint(4112)));

					JoinPoint bomPoint = Factory.makeJP(ajc$tjp_13, self, self, instanceToUpdate, Conversions.intObject(newInstanceKey));
					TransRetryAspect bomRetryAspect = TransRetryAspect.aspectOf();
					Object[] bomArgs = new Object[] { self, self, instanceToUpdate, Conversions.intObject(newInstanceKey), bomPoint };
					bomRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure39(bomArgs).linkClosureAndJoinPoint(4112));
				} else {
					Object[] updateJpArgs = new Object[] { user, sb, instanceToUpdate };
					JoinPoint updatePoint = Factory.makeJP(ajc$tjp_14, self, self, updateJpArgs);
					TransRetryAspect updateRetryAspect = TransRetryAspect.aspectOf();
					Object[] updateArgs = new Object[] { self, self, user, sb, instanceToUpdate, updatePoint };
					updateRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure41(updateArgs).linkClosureAndJoinPoint(4112));
				}
				if (updateStatusFlag) {
					// The stored status is set from the incoming instance only when
					// updateStatusFlag is true. Otherwise the status is left as loaded.
					self.materialDao.updateMaterialInstanceStatus(instanceToUpdate.getCompanyKey(), instanceToUpdate.getMaterialInstanceKey(), instanceToUpdate.getStatus());
					// Status 3 disables the material: a disable note is logged and
					// updateParentToInvalid runs with isDisable true. Any other status only logs
					// that the status was modified.
					if (instanceToUpdate.getStatus() == 3) {
						LogUtil.addLogMsg(sb, MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.disable"), rb.getString("wm.label.material.desc"), rb.getString("wm.label.batch.create.and.update.material")), "");

						// The key passed as lastInstanceKey is the one read at the top of the
						// loop, before any new instance is created. In the published branch it is
						// therefore the replaced instance, not newInstanceKey.
						Object[] invalidJpArgs = new Object[] { user, instanceToUpdate, Conversions.intObject(instanceKey), rb, sb,
								Conversions.booleanObject(true) };
						JoinPoint invalidPoint = Factory.makeJP(ajc$tjp_15, self, self, invalidJpArgs);
						TransRetryAspect invalidRetryAspect = TransRetryAspect.aspectOf();
						Object[] invalidArgs = new Object[] { self, self, user, instanceToUpdate, Conversions.intObject(instanceKey),
								rb, sb, Conversions.booleanObject(true), invalidPoint };
						invalidRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure43(invalidArgs).linkClosureAndJoinPoint(4112));
					} else {
						LogUtil.addLogMsg(sb, MessageFormat.format("{0} {1}", rb.getString("wm.label.material.status"), rb.getString("wm.label.modified")), "");
					}
				}
				// Each material gets one log entry that holds every note gathered in sb during
				// this pass.
				int userKey = user.getUserKey();
				String note = sb.toString();
				Object[] logJpArgs = new Object[] { Conversions.intObject(userKey), Conversions.intObject(materialKey), note };
				JoinPoint logPoint = Factory.makeJP(ajc$tjp_16, self, self, logJpArgs);
				TransRetryAspect logRetryAspect = TransRetryAspect.aspectOf();
				Object[] logArgs = new Object[] { self, self, Conversions.intObject(userKey), Conversions.intObject(materialKey),
						note, logPoint };
				logRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure45(logArgs).linkClosureAndJoinPoint(4112));
			}
		} catch (Throwable thrown) {
			// Any Throwable from an update, status or log step is passed to rethrow$.
			throw rethrow$(thrown);
		}
	}
}
