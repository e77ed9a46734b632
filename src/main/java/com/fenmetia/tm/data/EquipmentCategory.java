/*
 * Wraps a category base record together with its subcategory and equipment lists, and presents it
 * as a tree node whose key, parent key and name come from the base record.
 */
package com.fenmetia.tm.data;

import java.util.ArrayList;
import java.util.List;

public class EquipmentCategory implements TreeNodeElement {

  private final EquipmentCategoryBase equipmentCategoryBase;
  private final List<EquipmentCategoryBase> subCategories;
  private final List<Equipment> equipments;

  public EquipmentCategory(EquipmentCategoryBase equipmentCategoryBase, List<EquipmentCategoryBase> subCategories, List<Equipment> equipments) {
    this.equipmentCategoryBase = equipmentCategoryBase;
    this.subCategories = subCategories;
    this.equipments = equipments;
  }

  /**
   * Answers from the base record's own flag, not from the size of the list held here.
   */
  public boolean hasSubCategories() {
    return equipmentCategoryBase.hasSubCategories();
  }

  public boolean hasEquipments() {
    return equipmentCategoryBase.hasEquipments();
  }

  public String getDefaultUnit() {
    // Takes the unit of the first equipment, archived or not. It needs both the base flag and a
    // non-empty list; otherwise it returns an empty string.
    return (hasEquipments() && !equipments.isEmpty())? equipments.get(0).getUnit(): "";
  }

  public List<Equipment> getActiveEquipments() {
    // Builds a new list on each call, holding the equipment whose archive flag is not "Y", in list
    // order.
    List<Equipment> activedEquipments = new ArrayList<>();
    for (final Equipment equipment : getEquipments()) {
      if (!equipment.isArchived()) {
        activedEquipments.add(equipment);
      }
    }
    return activedEquipments;
  }

  public boolean hasActiveEquipments() {
    return !getActiveEquipments().isEmpty();
  }
  
  // TreeNodeElement Overridden Methods

  @Override
  public int getTreeParentObjKey() {
    return equipmentCategoryBase.getParentObjKey();
  }

  @Override
  public int getKey() {
    return equipmentCategoryBase.getCategoryObjKey();
  }

  @Override
  public String getName() {
    return equipmentCategoryBase.getName();
  }

  @Override
  public int getObjType() {
    return -1;
  }
  
  // Accessors

  public EquipmentCategoryBase getEquipmentCategoryBase() {
    return equipmentCategoryBase;
  }

  public List<EquipmentCategoryBase> getSubCategories() {
    return subCategories;
  }

  public List<Equipment> getEquipments() {
    return equipments;
  }
}
