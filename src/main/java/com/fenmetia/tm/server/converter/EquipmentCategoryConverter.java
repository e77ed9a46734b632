/*
 * Copies equipment categories and equipment between indexed FormSetting fields and data objects.
 * The create methods build new objects from form rows. The ForUpdate methods write stored objects
 * into rows and record the row numbers in "row_indexes". The ForDoUpdate methods read those rows
 * back onto clones of the objects held by the EquipmentTreeRoot, and the ForDoMove methods clone
 * the selected items and give them the target parent. userIF is used only to resolve equipment
 * owners.
 */
package com.fenmetia.tm.server.converter;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Equipment;
import com.fenmetia.tm.data.EquipmentCategoryBase;
import com.fenmetia.tm.data.EquipmentTreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.UserIF;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class EquipmentCategoryConverter {

    @Autowired
    private UserIF userIF = null;

    /**
     * The loop is inclusive, so row_index is the highest row number, not a count. A row_index of 2
     * reads rows 0, 1 and 2, and a missing row_index still reads row 0. Every category gets the
     * form's categoryKey and -1 for the two keys that follow it.
     */
    public List<EquipmentCategoryBase> convertMultiCategoryBaseForCreateFromFs(int companyKey, FormSetting fs){

        List<EquipmentCategoryBase> categoryBases = new ArrayList<EquipmentCategoryBase>();
        int categoryKey = fs.getInt("categoryKey", -1);
        int rowCounts = fs.getInt("row_index", 0);

        for(int i = 0; i <= rowCounts; i++){

            categoryBases.add(new EquipmentCategoryBase(companyKey, categoryKey, -1, -1,
                    fs.getValue("category_name_" + i), fs.getValue("category_code_" + i),
                    fs.getValue("category_memo_" + i), "N", "N", "N"));
        }

        return categoryBases;
    }

    /**
     * Reads only the rows listed in row_indexes, so the row numbers need not be contiguous. Owner,
     * price and purchase date are read with 0 as the fallback, and cost per hour with 0.0f.
     */
    public List<Equipment> convertMultiEquipmentsForCreateFromFs(int companyKey, FormSetting fs) throws ServerException{

        List<Equipment> equipments = new ArrayList<Equipment>();
        int categoryKey = fs.getInt("categoryKey", -1);
        List<Integer> rowIndexs = fs.getIntegers("row_indexes");

        for(Integer rowIndex: rowIndexs){

            equipments.add(new Equipment(companyKey, categoryKey, "", "", -1, -1,
                    fs.getValue("equipment_name_" + rowIndex), fs.getValue("equipment_id_" + rowIndex),
                    fs.getInt("equipment_owner_hidden_" + rowIndex, 0), "", "",
                    fs.getFloat("equipment_cost_per_hour_" + rowIndex, 0.0f),
                    fs.getInt("equipment_purchase_price_" + rowIndex, 0),
                    fs.getCtuDateValue("equipment_purchase_at_" + rowIndex,0),
                    fs.getValue("equipment_memo_" + rowIndex),
                    fs.getValue("equipment_archive_" + rowIndex),
                    fs.getValue("equipment_unit_" + rowIndex)));
        }
        return equipments;
    }

    /**
     * Item i becomes row i, and its key goes into category_key_i so the submit step can find the
     * stored category. Two categories give row_indexes "0,1", which
     * convertSelectedCategoriesToFsForDoUpdate reads back.
     */
    public void convertSelectedCategoriesToFsForUpdate(List<EquipmentCategoryBase> baseList, FormSetting fs){

        List<String> rowIndexes = Lists.newArrayList();
        for(int i = 0; i < baseList.size(); i++){

            EquipmentCategoryBase emCategoryBase = baseList.get(i);
            rowIndexes.add(String.valueOf(i));
            fs.putIfUndefined("category_key_" + i, String.valueOf(emCategoryBase.getCategoryObjKey()));
            fs.putIfUndefined("category_name_" + i, emCategoryBase.getName());
            fs.putIfUndefined("category_code_" + i, emCategoryBase.getCode());
            fs.putIfUndefined("category_memo_" + i, emCategoryBase.getMemo());
        }
        fs.putIfUndefined("row_indexes", Joiner.on(',').join(rowIndexes));
    }

    /**
     * Writes the owner both as the hidden key and as a display name. Only the hidden key is read
     * back on submit.
     */
    public void convertSelectedEquipmentsToFsForUpdate(List<Equipment> equipmentsList, FormSetting<?> fs){

        List<String> rowIndexes = Lists.newArrayList();
        for(int i = 0; i < equipmentsList.size(); i++){

            Equipment equipment = equipmentsList.get(i);
            rowIndexes.add(String.valueOf(i));
            fs.putIfUndefined("equipment_key_" + i, String.valueOf(equipment.getEquipmentObjKey()));
            fs.putIfUndefined("equipment_name_" + i, equipment.getName());
            fs.putIfUndefined("equipment_id_" + i, equipment.getId());
            fs.putIfUndefined("equipment_owner_hidden_" + i, String.valueOf(equipment.getOwnerKey()));
            fs.putIfUndefined("equipment_owner_" + i, equipment.getOwnerDisplayName());
            fs.putIfUndefined("equipment_cost_per_hour_" + i, String.valueOf(equipment.getCostPerHour()));
            fs.putIfUndefined("equipment_purchase_price_" + i, String.valueOf(equipment.getPurchasePrice()));
            // Formatted with FormSetting.formatDate and read back through getCtuDateValue.
            fs.putIfUndefined("equipment_purchase_at_" + i, FormSetting.formatDate(equipment.getPurchasedAt()));
            fs.putIfUndefined("equipment_memo_" + i, equipment.getMemo());
            fs.putIfUndefined("equipment_archive_" + i, equipment.getIsArchivedFlag());
            fs.putIfUndefined("equipment_unit_" + i, equipment.getUnit());
        }
        fs.putIfUndefined("row_indexes", Joiner.on(',').join(rowIndexes));
    }

    /**
     * For each row listed in row_indexes, the category is found in the tree by category_key_i. A
     * clone of its base then receives the form's name, code and memo.
     */
    public List<EquipmentCategoryBase> convertSelectedCategoriesToFsForDoUpdate(FormSetting<?> fs, EquipmentTreeRoot emTreeRoot) throws ServerException{

        List<Integer> rowIndexes = fs.getIntegers("row_indexes");
        List<EquipmentCategoryBase> newBases = Lists.newArrayList();

        for(Integer i: rowIndexes){

            int categoryKey = fs.getInt("category_key_" + i, -1);
            EquipmentCategoryBase toBeUpdateCategoryBase = (EquipmentCategoryBase) emTreeRoot.getCategory(categoryKey).getEquipmentCategoryBase().clone();

            updateCategoryBaseData(fs, i, toBeUpdateCategoryBase);
            newBases.add(toBeUpdateCategoryBase);
        }
        return newBases;
    }

    /**
     * Same row loop as for categories, but driven by equipment_key_i. Owner lookups go through
     * updateEquipmentData, so each row can call userIF once.
     */
    public List<Equipment> convertSelectedEquipmentsToFsForDoUpdate(Company company, FormSetting<?> fs, EquipmentTreeRoot emTreeRoot) throws ServerException{

        List<Integer> rowIndexes = fs.getIntegers("row_indexes");
        List<Equipment> newEquipments = Lists.newArrayList();

        for(Integer i: rowIndexes){

            int equipmentKey = fs.getInt("equipment_key_" + i, -1);
            Equipment toBeUpdateEquipment = (Equipment) emTreeRoot.getEquipment(equipmentKey).clone();

            updateEquipmentData(company, fs, i, toBeUpdateEquipment);
            newEquipments.add(toBeUpdateEquipment);
        }
        return newEquipments;
    }

    /**
     * selectedCategory holds category keys, not row numbers. Every selected clone gets the same
     * new parent from targetKey, and a non-numeric targetKey makes Integer.valueOf throw
     * NumberFormatException.
     */
    public List<EquipmentCategoryBase> convertSelectedCategoriesToFsForDoMove(FormSetting<?> fs, EquipmentTreeRoot emTreeRoot) throws ServerException{

        List<Integer> willRemovedCategoryKeys = fs.getIntegers("selectedCategory");
        List<EquipmentCategoryBase> newBases = Lists.newArrayList();

        for(Integer willRemovedCategoryKey: willRemovedCategoryKeys){

            EquipmentCategoryBase base = (EquipmentCategoryBase) emTreeRoot.getCategory(willRemovedCategoryKey).getEquipmentCategoryBase().clone();

            base.setParentObjKey(Integer.valueOf(fs.getValue("targetKey")));
            newBases.add(base);
        }
        return newBases;
    }

    public List<Equipment> convertSelectedEquipmentsToFsForDoMove(FormSetting<?> fs, EquipmentTreeRoot emTreeRoot) throws ServerException{

        List<Integer> selectedEquipments = fs.getIntegers("selectedEquipment");
        List<Equipment> newEquipments = Lists.newArrayList();

        for(Integer toBeMovedEquipmentKey: selectedEquipments){

            Equipment target = (Equipment) emTreeRoot.getEquipment(toBeMovedEquipmentKey).clone();
            // The equipment's current category is passed to getInt as the fallback for targetKey.
            target.setCategoryObjKey(fs.getInt("targetKey", target.getCategoryObjKey()));
            newEquipments.add(target);
        }
        return newEquipments;
    }

    /**
     * Only name, code and memo are set, so the clone keeps its other stored values.
     */
    private void updateCategoryBaseData(FormSetting<?> fs, int index, EquipmentCategoryBase toBeUpdateCategoryBase){
        toBeUpdateCategoryBase.setName(fs.getValue("category_name_" + index));
        toBeUpdateCategoryBase.setCode(fs.getValue("category_code_" + index));
        toBeUpdateCategoryBase.setMemo(fs.getValue("category_memo_" + index));
    }

    /**
     * When userIF returns a user for the hidden owner key, the key, user ID and user name are
     * copied. When it returns null, the owner is set to key 0 with an empty ID and name.
     */
    private void updateEquipmentData(Company company, FormSetting<?> fs, int index, Equipment toBeUpdateEquipment) throws ServerException{
        int newOwnerKey = fs.getInt("equipment_owner_hidden_" + index, 0);
        User newUser = userIF.getUserByUserKey(company, newOwnerKey);
        toBeUpdateEquipment.setName(fs.getValue("equipment_name_" + index));
        toBeUpdateEquipment.setId(fs.getValue("equipment_id_" + index));
        if(newUser != null){

            toBeUpdateEquipment.setOwnerKey(newOwnerKey);
            toBeUpdateEquipment.setOwnerId(newUser.getUserID());
            toBeUpdateEquipment.setOwnerName(newUser.getUserName());
        }else{

            toBeUpdateEquipment.setOwnerKey(0);
            toBeUpdateEquipment.setOwnerId("");
            toBeUpdateEquipment.setOwnerName("");
        }
        toBeUpdateEquipment.setCostPerHour(fs.getFloat("equipment_cost_per_hour_" + index, 0.0f));
        toBeUpdateEquipment.setPurchasePrice(fs.getInt("equipment_purchase_price_" + index, 0));
        toBeUpdateEquipment.setPurchasedAt(fs.getCtuDateValue("equipment_purchase_at_" + index, 0));
        toBeUpdateEquipment.setMemo(fs.getValue("equipment_memo_" + index));
        toBeUpdateEquipment.setIsArchivedFlag(fs.getValue("equipment_archive_" + index));
        toBeUpdateEquipment.setUnit(fs.getValue("equipment_unit_" + index));
    }
}
