package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.BomItem;

import java.util.List;

/**
 * A BOM item is identified by its parent instance key and subitem instance key together. Update
 * and delete need both keys.
 */
public interface BomDaoIF {

    /**
     * Load bom items.
     * 
     * @param materialInstanceKey material instance key.
     * @return bom items.
     */
    List<BomItem> loadBomItems(int materialInstanceKey);

    /**
     * Create bom item.
     * 
     * @param materialInstanceKey material instance key.
     * @param subitemInstanceKey subitem instance key.
     * @param quantity quantity.
     * @param description description.
     * @param note note.
     */
    void createBomItem(int materialInstanceKey, int subitemInstanceKey,
            float quantity, String description, String note);

    /**
     * Update bom item.
     * 
     * @param materialInstanceKey material instance key.
     * @param subitemInstanceKey subitem instance key.
     * @param quantity quantity.
     * @param description description.
     * @param note note.
     */
    void updateBomItem(int materialInstanceKey, int subitemInstanceKey,
            float quantity, String description, String note);

    /**
     * Delete bom item.
     * 
     * @param materialInstanceKey material instance key.
     * @param subitemInstanceKey subitem instance key.
     */
    void deleteBomItem(int materialInstanceKey, int subitemInstanceKey);

}
