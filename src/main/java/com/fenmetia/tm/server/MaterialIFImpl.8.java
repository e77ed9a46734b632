package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Bom;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BomDaoIF;
import com.fenmetia.tm.data.dao.MaterialDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Service methods here run inside Spring's annotation transaction aspect, and each call into a
 * persisting step goes through TransRetryAspect.aspectOf().annoteAboveMethod with its own closure
 * and join point.
 */
@Service
public class MaterialIFImpl implements MaterialIF {

  @Autowired
  private GenKey genKey;

  @Autowired
  private MaterialDaoIF materialDao;
  
  @Autowired
  private BomDaoIF bomDao;

  /**
   * Each ajc$tjp_ field identifies the join point handed to an aspect for one call site below, so
   * a call must keep using its own field.
   */
  private static JoinPoint.StaticPart ajc$tjp_56;
  private static JoinPoint.StaticPart ajc$tjp_57;
  private static JoinPoint.StaticPart ajc$tjp_58;
  private static JoinPoint.StaticPart ajc$tjp_59;
  private static JoinPoint.StaticPart ajc$tjp_60;
  private static JoinPoint.StaticPart ajc$tjp_61;
  private static JoinPoint.StaticPart ajc$tjp_62;
  private static JoinPoint.StaticPart ajc$tjp_63;
  private static JoinPoint.StaticPart ajc$tjp_64;
  private static JoinPoint.StaticPart ajc$tjp_65;
  private static JoinPoint.StaticPart ajc$tjp_66;
  private static JoinPoint.StaticPart ajc$tjp_67;
  private static JoinPoint.StaticPart ajc$tjp_68;
  private static JoinPoint.StaticPart ajc$tjp_69;

  // Marks every published parent of the instance as invalid; each woven call below runs through the retry aspect.
  static final void updateParentToInvalid_aroundBody154(MaterialIFImpl ajc$this, User user, MaterialInstance instance,
      int lastInstanceKey, CtuResourceBundle rb, StringBuilder log, JoinPoint point) {
    try {
      int companyKey = user.getCompanyKey();
      final int materialKey = instance.getMaterialKey();
      for (MaterialInstance parentMiOri : instance.getParentInstances()) {
        // The parent is re-read through getMaterial(...).getCurrentInstance(), so the published
        // flag and keys come from the current stored instance, not from the copy in
        // getParentInstances().
        MaterialInstance parentMi = ajc$this.getMaterial(companyKey, parentMiOri.getMaterialKey()).getCurrentInstance();
        // Captured before a new instance is created. It is the key of the instance that keeps the
        // old BOM and is handed to the recursive call as its lastInstanceKey.
        int oldParentKey = parentMi.getMaterialInstanceKey();
        if (parentMi.isPublished()) {
          // The old parent instance stops being current before the replacement is created, so only
          // one instance of the material is left flagged current.
          ajc$this.materialDao.updateIsCurrentFlag(companyKey, parentMi.getMaterialInstanceKey(), "N");
          StringBuilder noLog = null;
          boolean currentIsPublished = true;
          JoinPoint createPoint = Factory.makeJP(ajc$tjp_56, ajc$this, ajc$this,
              new Object[] {parentMi, user, noLog, Conversions.booleanObject(currentIsPublished)});
          // Passing true makes createMaterialInstance copy the parent's old BOM items onto the new
          // key. Passing a null log means no differences are collected.
          int newKey = Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
              new MaterialIFImpl$AjcClosure147(new Object[] {ajc$this, ajc$this, parentMi, user, noLog,
                  Conversions.booleanObject(currentIsPublished), createPoint}).linkClosureAndJoinPoint(4112)));
          ajc$this.materialDao.updateMaterialInstanceStatus(companyKey, newKey, 2); // 2 invalid
          // Only when a newer child instance key was passed in. The old parent instance's item for
          // this material is deleted and recreated against lastInstanceKey with the same quantity,
          // description and note. The delete comes first so the old parent keeps one entry for the
          // sub-item.
          if (lastInstanceKey > 0) {
            BomItem item = parentMi.getBom().getBomItem(materialKey);
            ajc$this.bomDao.deleteBomItem(oldParentKey, item.getSubitemInstanceKey());
            ajc$this.bomDao.createBomItem(oldParentKey, lastInstanceKey, item.getQuantity(),
                item.getDescription(), item.getNote());
          }
          JoinPoint newKeyPoint = Factory.makeJP(ajc$tjp_57, ajc$this, ajc$this, parentMi,
              Conversions.intObject(newKey));
          TransRetryAspect.aspectOf().annoteAboveMethod(
              new MaterialIFImpl$AjcClosure149(new Object[] {ajc$this, ajc$this, parentMi,
                  Conversions.intObject(newKey), newKeyPoint}).linkClosureAndJoinPoint(4112));
          // A fresh builder replaces the caller's log, so the message below is not added to the
          // caller's text. This builder is also what the recursive call receives.
          log = new StringBuilder();
          LogUtil.addLogMsg(log, MessageFormat.format("{0} {1} {2} {3} {4}: {5}", 
              rb.getString("log.changed"),
              rb.getString("wm.label.bom_sub_item"),
              instance.getMaterialId(),
              rb.getString("wm.label.material.status.invalid"),
              rb.getString("wm.label.material.revision"),
              instance.getRevision()), "");
          int userKey = user.getUserKey();
          int parentMaterialKey = parentMi.getMaterialKey();
          String reason = log.toString();
          // The message is stored against the parent material, not against the changed sub-item.
          JoinPoint logPoint = Factory.makeJP(ajc$tjp_58, ajc$this, ajc$this,
              new Object[] {Conversions.intObject(userKey), Conversions.intObject(parentMaterialKey), reason});
          TransRetryAspect.aspectOf().annoteAboveMethod(
              new MaterialIFImpl$AjcClosure151(new Object[] {ajc$this, ajc$this, Conversions.intObject(userKey),
                  Conversions.intObject(parentMaterialKey), reason, logPoint}).linkClosureAndJoinPoint(4112));
        }
        // continue with the parent's own parents
        JoinPoint parentPoint = Factory.makeJP(ajc$tjp_59, ajc$this, ajc$this,
            new Object[] {user, parentMi, Conversions.intObject(oldParentKey), rb, log});
        TransRetryAspect.aspectOf().annoteAboveMethod(
            new MaterialIFImpl$AjcClosure153(new Object[] {ajc$this, ajc$this, user, parentMi,
                Conversions.intObject(oldParentKey), rb, log, parentPoint}).linkClosureAndJoinPoint(4112));
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Runs updateParentToInvalid_aroundBody154 inside the transaction aspect. All changes made
   * during one walk up the parent chain belong to that transaction.
   */
  static final void updateParentToInvalid_aroundBody156(MaterialIFImpl ajc$this, User user, MaterialInstance instance,
      int lastInstanceKey, CtuResourceBundle rb, StringBuilder log, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, user, instance, Conversions.intObject(lastInstanceKey), rb, log, point};
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure155(args), ajc$tjp_60);
  }

  static final void persist_aroundBody158(MaterialIFImpl ajc$this, Bom bom, JoinPoint point) {
    bom.persist();
  }

  /**
   * Gives the instance a new key and writes it. Note that setMaterialInstanceKey changes the
   * caller's object. With currentIsPublished, the old BOM items are written under the new key
   * before the BOM is persisted.
   */
  static final int createMaterialInstance_aroundBody160(MaterialIFImpl ajc$this, MaterialInstance instance, User user,
      StringBuilder log, boolean currentIsPublished, JoinPoint point) {
    try {
      // The "material_key" sequence supplies both instance keys and log keys (see createLog).
      int newKey = ajc$this.genKey.genKey("material_key");
      instance.setMaterialInstanceKey(newKey);
      ajc$this.materialDao.createMaterialInstance(
          instance.getCompanyKey(),
          newKey,
          instance.getMaterialKey(),
          instance.getCategoryKey(),
          instance.getCategoryName(),
          instance.getMaterialNo(),
          instance.getName(),
          instance.getRevision(),
          instance.getStatus(),
          instance.getNameOnInvoice(),
          instance.getModel(),
          instance.getManufacturer(),
          instance.getManufacturingLocation(),
          instance.getUnit(),
          instance.getPricePerUnit(),
          instance.getUnitPerPackage(),
          instance.getBasicQuantity(),
          instance.getLeadTime(),
          instance.getWarrantyDuration(),
          instance.getMaintenanceCycle(),
          instance.getNote(),
          instance.getUda0(), instance.getUda1(), instance.getUda2(), instance.getUda3(), instance.getUda4(), 
          instance.getUda5(), instance.getUda6(), instance.getUda7(), instance.getUda8(), instance.getUda9(), 
          instance.getUda10(), instance.getUda11(), instance.getUda12(), instance.getUda13(), instance.getUda14(), 
          instance.getUda15(), instance.getUda16(), instance.getUda17(), instance.getUda18(), instance.getUda19()
          );

      Bom bom = instance.getBom();
      if (currentIsPublished) {
        for (BomItem item : bom.getOldItems()) {
          ajc$this.bomDao.createBomItem(newKey, item.getSubitemInstanceKey(), item.getQuantity(), item.getDescription(), item.getNote());
        }
      }
      // Every item is re-stamped with the new key and material before diff and persist, so nothing
      // is saved against the previous instance.
      for (BomItem item : bom.getAllItems()) {
        item.setMaterialKey(instance.getMaterialKey());
        item.setMaterialInstanceKey(newKey);
        item.setMaterialId(instance.getMaterialId());
      }
      // Diffs against null because the new instance has no earlier stored BOM.
      bom.diff(null, user.getResourceBundle());
      JoinPoint persistPoint = Factory.makeJP(ajc$tjp_61, ajc$this, bom);
      TransRetryAspect.aspectOf().annoteAboveMethod(
          new MaterialIFImpl$AjcClosure159(new Object[] {ajc$this, bom, persistPoint}).linkClosureAndJoinPoint(4112));
      // Log is optional here. Difference lines are joined with '\n', and none is added before the
      // first line when the log starts empty.
      if (log != null) {
        for (String item : bom.getDifferences()) {
          if (log.length() > 0) {
            log.append('\n');
          }
          log.append(item);
        }
      }
      
      return newKey;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  static final int createMaterialInstance_aroundBody162(MaterialIFImpl ajc$this, MaterialInstance instance, User user,
      StringBuilder log, boolean currentIsPublished, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, instance, user, log, Conversions.booleanObject(currentIsPublished), point};
    return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure161(args), ajc$tjp_62));
  }

  static final void persist_aroundBody164(MaterialIFImpl ajc$this, Bom bom, JoinPoint point) {
    bom.persist();
  }

  static final void updateMaterialInstance_aroundBody166(MaterialIFImpl ajc$this, User user, StringBuilder log,
      MaterialInstance instance, JoinPoint point) {
    try {
      // The old instance and BOM are loaded before the update so the log and diff compare the old
      // state with the new one. Loading them after the update would compare the new values with
      // themselves.
      MaterialInstance oldInstance = ajc$this.materialDao.loadMaterialInstance(instance.getCompanyKey(), instance.getMaterialInstanceKey());
      Bom oldBom = new Bom(oldInstance, ajc$this.bomDao.loadBomItems(oldInstance.getMaterialInstanceKey()));
      ajc$this.materialDao.updateMaterialInstance(
          instance.getMaterialInstanceKey(),
          instance.getCategoryKey(),
          instance.getCategoryName(),
          instance.getMaterialNo(),
          instance.getName(),
          instance.getRevision(),
          instance.getNameOnInvoice(),
          instance.getModel(),
          instance.getManufacturer(),
          instance.getManufacturingLocation(),
          instance.getUnit(),
          instance.getPricePerUnit(),
          instance.getUnitPerPackage(),
          instance.getBasicQuantity(),
          instance.getLeadTime(),
          instance.getWarrantyDuration(),
          instance.getMaintenanceCycle(),
          instance.getNote(),
          instance.getUda0(), instance.getUda1(), instance.getUda2(), instance.getUda3(), instance.getUda4(), 
          instance.getUda5(), instance.getUda6(), instance.getUda7(), instance.getUda8(), instance.getUda9(), 
          instance.getUda10(), instance.getUda11(), instance.getUda12(), instance.getUda13(), instance.getUda14(), 
          instance.getUda15(), instance.getUda16(), instance.getUda17(), instance.getUda18(), instance.getUda19()
          );
      
      ajc$this.makeUpdateMaterialInstanceLog(user, log, oldInstance, instance);
      
      Bom bom = instance.getBom();
      bom.diff(oldBom, user.getResourceBundle());
      JoinPoint persistPoint = Factory.makeJP(ajc$tjp_63, ajc$this, bom);
      TransRetryAspect.aspectOf().annoteAboveMethod(
          new MaterialIFImpl$AjcClosure165(new Object[] {ajc$this, bom, persistPoint}).linkClosureAndJoinPoint(4112));
      // Unlike createMaterialInstance, log is used without a null check here, so callers must pass
      // a builder.
      for (String item : bom.getDifferences()) {
        if (log.length() > 0) {
          log.append('\n');
        }
        log.append(item);
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  static final void updateMaterialInstance_aroundBody168(MaterialIFImpl ajc$this, User user, StringBuilder log,
      MaterialInstance instance, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, user, log, instance, point};
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure167(args), ajc$tjp_64);
  }

  static final void createLog_aroundBody170(MaterialIFImpl ajc$this, int userKey, int materialKey, String reason,
      JoinPoint point) {
    // An empty reason writes nothing and uses no key. A null reason throws.
    if (reason.isEmpty()) {
      return;
    }
    int modLogKey = ajc$this.genKey.genKey("material_key");
    ajc$this.materialDao.createLog(modLogKey, materialKey, userKey, reason);
  }

  static final void createLog_aroundBody172(MaterialIFImpl ajc$this, int userKey, int materialKey, String reason,
      JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, Conversions.intObject(userKey), Conversions.intObject(materialKey), reason, point};
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure171(args), ajc$tjp_65);
  }

  static final void persist_aroundBody174(MaterialIFImpl ajc$this, Bom bom, JoinPoint point) {
    bom.persist();
  }

  static final void addBomItems_aroundBody176(MaterialIFImpl ajc$this, User user, List<BomItem> list, JoinPoint point) {
    try {
      CtuResourceBundle rb = user.getResourceBundle();
      int companyKey = user.getCompanyKey();
      // Items are grouped by parent instance key. Each parent is loaded once and persisted once,
      // after all of its items have been applied. For example, three items for parents 7, 7 and 9
      // cause two loads and two persists.
      Map<Integer, MaterialInstance> map = new HashMap<>();
      for (BomItem item : list) {
        int key = item.getMaterialInstanceKey();
        MaterialInstance parentMi = null;
        if (map.containsKey(key)) {
          parentMi = map.get(key);
        } else {
          parentMi = ajc$this.getMaterialInstance(companyKey, key);
        }

        Bom bom = parentMi.getBom();
        bom.addItem(item);
        // The put is repeated for parents already in the map, which leaves the same instance in
        // place.
        map.put(key, parentMi);
      }
      // HashMap iteration order is unspecified, so the order in which parents are persisted is not
      // fixed.
      for (MaterialInstance parentMi : map.values()) {
        // The stored BOM is reloaded for the diff because newBom already contains the added items.
        Bom oldBom = new Bom(parentMi, ajc$this.bomDao.loadBomItems(parentMi.getMaterialInstanceKey()));
        Bom newBom = parentMi.getBom();
        newBom.diff(oldBom, rb);
        JoinPoint persistPoint = Factory.makeJP(ajc$tjp_66, ajc$this, newBom);
        TransRetryAspect.aspectOf().annoteAboveMethod(
            new MaterialIFImpl$AjcClosure175(new Object[] {ajc$this, newBom, persistPoint}).linkClosureAndJoinPoint(4112));
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  static final void addBomItems_aroundBody178(MaterialIFImpl ajc$this, User user, List<BomItem> list, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, user, list, point};
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure177(args), ajc$tjp_67);
  }

  static final void persist_aroundBody180(MaterialIFImpl ajc$this, Bom bom, JoinPoint point) {
    bom.persist();
  }

  static final void updateBomItems_aroundBody182(MaterialIFImpl ajc$this, User user, List<BomItem> list, JoinPoint point) {
    try {
      CtuResourceBundle rb = user.getResourceBundle();
      int companyKey = user.getCompanyKey();
      Map<Integer, MaterialInstance> map = new HashMap<>();
      for (BomItem item : list) {
        int key = item.getMaterialInstanceKey();
        MaterialInstance parentMi = null;
        if (map.containsKey(key)) {
          parentMi = map.get(key);
        } else {
          parentMi = ajc$this.getMaterialInstance(companyKey, key);
        }

        Bom bom = parentMi.getBom();
        // Items are matched by getSubitemKey, and all three fields are overwritten from the
        // incoming item.
        bom.updateItemQuantity(item.getSubitemKey(), item.getQuantity());
        bom.updateItemDesc(item.getSubitemKey(), item.getDescription());
        bom.updateItemNote(item.getSubitemKey(), item.getNote());

        map.put(key, parentMi);
      }
      for (MaterialInstance parentMi : map.values()) {
        Bom oldBom = new Bom(parentMi, ajc$this.bomDao.loadBomItems(parentMi.getMaterialInstanceKey()));
        Bom newBom = parentMi.getBom();
        newBom.diff(oldBom, rb);
        JoinPoint persistPoint = Factory.makeJP(ajc$tjp_68, ajc$this, newBom);
        TransRetryAspect.aspectOf().annoteAboveMethod(
            new MaterialIFImpl$AjcClosure181(new Object[] {ajc$this, newBom, persistPoint}).linkClosureAndJoinPoint(4112));
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  static final void updateBomItems_aroundBody184(MaterialIFImpl ajc$this, User user, List<BomItem> list, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, user, list, point};
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure183(args), ajc$tjp_69);
  }

  /**
   * Calls through owner, so that instance's own woven advice applies to the call.
   */
  static final void deleteBOMSubItemsOfMaterialInstance_aroundBody186(MaterialIFImpl ajc$this, MaterialIFImpl owner,
      MaterialInstance instance, JoinPoint point) {
    owner.deleteBOMSubItemsOfMaterialInstance(instance);
  }

  static final void createLog_aroundBody188(MaterialIFImpl ajc$this, MaterialIFImpl owner, int userKey, int materialKey,
      String reason, JoinPoint point) {
    owner.createLog(userKey, materialKey, reason);
  }
}
