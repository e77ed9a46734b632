package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Bom;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BomDaoIF;
import com.fenmetia.tm.data.dao.MaterialDaoIF;

import java.text.MessageFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>Purpose: material interface imp</p>
 */
@Service
public class MaterialIFImpl implements MaterialIF {
    private static final Logger log = LoggerFactory.getLogger(MaterialIFImpl.class);

    @Autowired
    private MaterialDaoIF materialDao;

    @Autowired
    private BomDaoIF bomDao;

    @Transactional
    public void deleteMaterial(User user, MaterialInstance instance, int lastInstanceKey) {
        int companyKey = user.getCompanyKey();
        CtuResourceBundle rb = user.getResourceBundle();
        // A lastInstanceKey of zero or less means there is no earlier instance to fall back to, so
        // the instance is only given status 4 and its rows are kept.
        boolean singleInstance = lastInstanceKey <= 0;

        if (singleInstance) {
            materialDao.updateMaterialInstanceStatus(companyKey, instance.getMaterialInstanceKey(), 4);
        } else {
            // The earlier instance is flagged current again before this one is deleted.
            materialDao.updateIsCurrentFlag(user.getCompanyKey(), lastInstanceKey, "Y");
            materialDao.deleteMaterialInstance(companyKey, instance.getMaterialInstanceKey());
            // Each parent's BOM item for this material is moved to the earlier instance: a new
            // item is created with the same quantity, description and note, then the old one is
            // removed.
            for (MaterialInstance mi : instance.getParentInstances()) {
                MaterialInstance parent = getMaterialInstance(companyKey, mi.getMaterialInstanceKey());
                BomItem item = parent.getBom().getBomItem(instance.getMaterialKey());
                bomDao.createBomItem(item.getMaterialInstanceKey(), lastInstanceKey, item.getQuantity(), item.getDescription(), item.getNote());
                // delete the old subitem.
                bomDao.deleteBomItem(item.getMaterialInstanceKey(), item.getSubitemInstanceKey());
            }
        }

        // This runs in both branches, so the instance's own BOM rows are removed whether it was
        // deleted or only given status 4.
        deleteBOMSubItemsOfMaterialInstance(instance);

        // This local builder shadows the class logger inside the method.
        StringBuilder log = new StringBuilder();
        LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}: {2}",
                rb.getString("wm.label.material.btn.delete"),
                rb.getString("wm.label.material.revision"),
                instance.getRevision()),
                "");
        createLog(user.getUserKey(), instance.getMaterialKey(), log.toString());
    }

    @Transactional
    private void deleteBOMSubItemsOfMaterialInstance(MaterialInstance instance) {
        int instanceKey = instance.getMaterialInstanceKey();
        Bom bom = instance.getBom();
        for (BomItem bomItem : bom.getAllItems()) {
            bomDao.deleteBomItem(instanceKey, bomItem.getSubitemInstanceKey());
        }
    }

    @Transactional
    public void disableMaterialInstance(User user, MaterialInstance instance, String desc) {
        CtuResourceBundle rb = user.getResourceBundle();
        int instanceKey = instance.getMaterialInstanceKey();

        materialDao.updateMaterialInstanceStatus(user.getCompanyKey(), instanceKey, 3);

        StringBuilder log = new StringBuilder();
        LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}: {2}",
                rb.getString("wm.label.material.btn.disable"),
                rb.getString("wm.label.material.desc"),
                desc),
                "");
        createLog(user.getUserKey(), instance.getMaterialKey(), log.toString());

        this.updateParentToInvalid(user, instance,-1,rb,log,true);
    }
}
