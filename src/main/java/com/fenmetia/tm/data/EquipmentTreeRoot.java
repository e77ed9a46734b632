/*
 * Builds lookup indexes over a tree of equipment categories whose structure comes from the
 * TreeRoot superclass. The constructor hands the category list to TreeRoot, then init walks every
 * node once to collect all equipments and fill three maps: equipment key to category key,
 * equipment id to equipment key, and node serial number to category code. Category lookups go
 * through TreeRoot's node access, while an equipment lookup first finds its owning category
 * through the key map and then scans that category's equipments. The remaining methods combine
 * these into path building, membership checks and a case-insensitive text search.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.util.BSCode;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EquipmentTreeRoot<T extends EquipmentCategory> extends TreeRoot<EquipmentCategory> {

    /**
     * Its key set also decides whether a node key counts as an equipment in checkIsEquipment and
     * the check methods built on it.
     */
    private Map<Integer, Integer> equipmentKeyToCategoryKeyMap = new HashMap<Integer, Integer>();

    private List<Equipment> allEquipments = new ArrayList<Equipment>();

    /**
     * Keyed by the serial number TreeRoot gives each category node and valued with the category's
     * code, kept sorted with BSCode.ASCENDING.
     */
    private Map<String, String> categoryBSCodeToIdMap = Maps.newTreeMap(BSCode.ASCENDING);

    /**
     * If two equipments share an id, the one visited later overwrites the earlier key.
     */
    private Map<String, Integer> equipmentIdToKeyMap = new HashMap<String, Integer>();

    /**
     * Relies on the superclass having built the tree, which the constructor ensures by calling
     * this after super; allEquipments ends up grouped category by category in getAllNodesInOrder
     * order.
     */
    private void init() {
        for (final TreeNode<EquipmentCategory> treeNode : getAllNodesInOrder()) {
            EquipmentCategory category = treeNode.getValue();
            EquipmentCategoryBase categoryBase = category.getEquipmentCategoryBase();
            int categoryKey = categoryBase.getCategoryObjKey();
            //Init categoryBSCodeToIdMap.
            categoryBSCodeToIdMap.put(getSerialNumberByNodeKey(categoryKey), getCategory(categoryKey).getEquipmentCategoryBase().getCode());

            for (Equipment equipment : category.getEquipments()) {
                //init equipmentKeyToCategoryKeyMap.
                equipmentKeyToCategoryKeyMap.put(equipment.getEquipmentObjKey(), categoryBase.getCategoryObjKey());

                //Init equipmentIdToKeyMap
                equipmentIdToKeyMap.put(equipment.getId(), equipment.getEquipmentObjKey());

                //init Equipments.
                allEquipments.add(equipment);
            }
        }
    }

    private EquipmentCategory getParentCategory(final int equipmentKey) {
        Integer categoryObjKey = equipmentKeyToCategoryKeyMap.get(equipmentKey);
        if (categoryObjKey == null) {
            return null;
        }
        return getCategory(categoryObjKey);
    }

    private List<EquipmentCategory> getCategoryChain(final int categoryKey) {
        List<EquipmentCategory> categories = new ArrayList<EquipmentCategory>();
        for (TreeNode<EquipmentCategory> node : this.getTreeNodeChain(categoryKey)) {
            categories.add(node.getValue());
        }
        return categories;
    }


    public EquipmentTreeRoot(int companyKey, List<EquipmentCategory> nodeList) {
        super(companyKey, nodeList);
        init();
    }


    public List<EquipmentCategory> getAllEquipmentCategories() {
        List<EquipmentCategory> equipmentCategoryList = new LinkedList<EquipmentCategory>();

        List<TreeNode<EquipmentCategory>> tNodeList = getAllNodesInOrder();
        for (TreeNode<EquipmentCategory> node : tNodeList) {
            equipmentCategoryList.add(node.getValue());
        }
        return equipmentCategoryList;
    }

    public List<EquipmentCategoryBase> getAllEquipmentCategoryBases() {
        List<EquipmentCategoryBase> categoryBasesList = new LinkedList<EquipmentCategoryBase>();
        for (EquipmentCategory category : getAllEquipmentCategories()) {
            categoryBasesList.add(category.getEquipmentCategoryBase());
        }
        return categoryBasesList;
    }

    /**
     * Returns the list init filled, not a copy, so changes made through it also change what
     * hasEquipment and searchEqupments see.
     */
    public List<Equipment> getAllEquipments() {
        return allEquipments;
    }

    /**
     * getEquipment gives null for a key init never indexed, so only keys of equipments actually
     * held in the list match.
     */
    public boolean hasEquipment(int equipmentKey) {
        return allEquipments.contains(getEquipment(equipmentKey));
    }

    public EquipmentCategory getCategory(final int categoryKey) {
        TreeNode<EquipmentCategory> node = this.getTreeNode(categoryKey);
        if (node != null) {
            return node.getValue();
        }
        return null;
    }

    /**
     * categoryKey must name a node of this tree; otherwise getCategory returns null and reading
     * its sub-categories throws NullPointerException.
     */
    public List<EquipmentCategory> getSubLevelCategories(final int categoryKey) {
        EquipmentCategory category = getCategory(categoryKey);
        List<EquipmentCategory> subLevelCategories = new ArrayList<EquipmentCategory>();
        for (EquipmentCategoryBase categoryBase : category.getSubCategories()) {
            subLevelCategories.add(getCategory(categoryBase.getCategoryObjKey()));
        }
        return subLevelCategories;
    }

    /**
     * @param nodeKey
     * @return true if the nodeKey is a equipment.
     */
    public boolean checkIsEquipment(final int nodeKey) {
        return equipmentKeyToCategoryKeyMap.keySet().contains(nodeKey);
    }

    /**
     * @param nodeKey
     * @return true if the node has subCategory.
     */
    public boolean checkHasSubCategories(int nodeKey) {
        // A key that is neither an equipment nor a category node yields a null category and a
        // NullPointerException here.
        if (!checkIsEquipment(nodeKey)) {
            EquipmentCategory category = getCategory(nodeKey);
            return category.hasSubCategories();
        }
        return false;
    }


    /**
     * @param nodeKey
     * @return true if the node has subEquipment.
     */
    public boolean checkHasSubEquipments(int nodeKey) {
        if (!checkIsEquipment(nodeKey)) {
            EquipmentCategory category = getCategory(nodeKey);
            return category.hasEquipments();
        }
        return false;
    }

    /**
     * @param nodeKey
     * @return the names of the category chain of the nodeKey, followed by the equipment name if the nodeKey is an equipment.
     */
    public List<String> generateFullPath(int nodeKey) {
        // For an equipment "Pump A" filed under "Motors", the result is the names of that
        // category's chain, in getTreeNodeChain's order, followed by "Pump A".
        List<String> emFullPath = new ArrayList<String>();
        if (!checkIsEquipment(nodeKey)) {
            List<EquipmentCategory> categoryNodes = getCategoryChain(nodeKey);
            for (EquipmentCategory categoryNode : categoryNodes) {
                emFullPath.add(categoryNode.getEquipmentCategoryBase().getName());
            }
        } else {
            Equipment equipment = getEquipment(nodeKey);
            List<EquipmentCategory> categoryNodes = getCategoryChain(equipment.getCategoryObjKey());
            for (EquipmentCategory categoryNode : categoryNodes) {
                emFullPath.add(categoryNode.getEquipmentCategoryBase().getName());
            }
            emFullPath.add(getEquipment(nodeKey).getName());
        }
        return emFullPath;
    }

    //Return the Equipment object by it's objectKey, otherwise return null.
    public Equipment getEquipment(final int equipmentKey) {
        EquipmentCategory category = getParentCategory(equipmentKey);
        if (category == null) {
            return null;
        }
        // Scans only the owning category's equipments, so the cost grows with that category's size
        // rather than the whole tree.
        for (Equipment equipment : category.getEquipments()) {
            if (equipment.getEquipmentObjKey() == equipmentKey) {
                return equipment;
            }
        }
        return null;
    }

    public List<EquipmentCategoryBase> getCategoryBases(List<Integer> categoryKeys) {
        List<EquipmentCategoryBase> selectedCategoryBaseList = new ArrayList<EquipmentCategoryBase>();
        for (Integer categoryKey : categoryKeys) {
            selectedCategoryBaseList.add(getCategory(categoryKey).getEquipmentCategoryBase());
        }
        return selectedCategoryBaseList;
    }

    /**
     * Unknown keys are not skipped but added as null, so the result always has as many elements as
     * equipmentKeys.
     */
    public List<Equipment> getEquipments(List<Integer> equipmentKeys) {
        List<Equipment> selectedEquipmentList = new ArrayList<Equipment>();
        for (Integer equipmentKey : equipmentKeys) {
            selectedEquipmentList.add(getEquipment(equipmentKey));
        }
        return selectedEquipmentList;
    }

    /**
     * Matches when the upper-cased query occurs anywhere in the upper-cased name, id or memo, so
     * "pu" finds "Pump A"; an empty query matches every equipment, and results keep allEquipments
     * order.
     */
    public List<Equipment> searchEqupments(int companyKey, final String queryCod) throws ServerException {
        List<Equipment> queryEquipmentResult = new ArrayList<Equipment>();
        for (Equipment equipment : getAllEquipments()) {
            String queryCodUpperCase = queryCod.toUpperCase();
            if (equipment.getName().toUpperCase().contains(queryCodUpperCase)
                    || equipment.getId().toUpperCase().contains(queryCodUpperCase)
                    || equipment.getMemo().toUpperCase().contains(queryCodUpperCase)) {
                queryEquipmentResult.add(equipment);
            }
        }
        return queryEquipmentResult;
    }

    /**
     * @param code
     * @return the category node by its bscode.
     */
    public EquipmentCategory getCategoryByBSCode(final String code) {
        TreeNode<EquipmentCategory> node = getTreeNodeBySN(code);
        if (node != null) {
            return node.getValue();
        }
        return null;
    }

    public Map<String, String> getCategoryBSCodeToIdMap() {
        return categoryBSCodeToIdMap;
    }

    public Map<String, Integer> getEquipmentIdToKeyMap() {
        return equipmentIdToKeyMap;
    }

    /**
     * Checks the map's keys, which are node serial numbers, not the category codes stored as its
     * values.
     */
    public boolean existBSCode(String code) {
        return getCategoryBSCodeToIdMap().containsKey(code);
    }
}
