/*
 * Copies material categories between FormSetting fields and MaterialCategory objects, either one
 * category at a time or as indexed quick-update rows. The update paths load the stored category
 * through materialIF and overwrite its editable fields.
 */
package com.fenmetia.tm.server.converter;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.server.MaterialIF;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class MaterialCategoryConverter {

    @Autowired
    private MaterialIF materialIF;

    /**
     * Only name, note and category_id come from the form, plus categoryKey as the third argument.
     * The other arguments are fixed at -1 and "".
     */
    public MaterialCategory convertCategoryFromFsForCreate(int companyKey, FormSetting fs){

        return new MaterialCategory(companyKey, -1, fs.getInt("categoryKey", -1), fs.getValue("category_name"),
                fs.getValue("category_note"), "", -1, fs.getValue("category_id"));
    }

    public MaterialCategory convertCategoryFromFsForUpdate(int categoryKey, FormSetting fs) throws ServerException{

        // Returns null without a lookup for key 0, and also returns null when materialIF finds no
        // category.
        if(categoryKey == 0) return null;

        MaterialCategory category = materialIF.getCategory(categoryKey);
        if(category != null){

            category.setName(fs.getValue("category_name"));
            category.setNote(fs.getValue("category_note"));
            category.setCategoryId(fs.getValue("category_id"));
        }
        return category;
    }

    public void convertCategoryToFsForUpdate(MaterialCategory category, FormSetting fs){

        // For a root category the form fields are left unset.
        if(!category.isRoot()){

            fs.putIfUndefined("category_name", category.getName());
            fs.putIfUndefined("category_note", category.getNote());
            fs.putIfUndefined("category_id", category.getCategoryId());
        }
    }

    /**
     * Every index goes into row_indexes, including a root category's. A root row just gets no
     * category_key_, name, note or id fields, so on submit its key falls back to -1.
     */
    public void convertCategoriesToFsForQuickUpdate(List<MaterialCategory> categories, FormSetting<?> fs){

        List<Integer> rowIndex = Lists.newArrayList();
        for(int i = 0; i < categories.size(); i++){

            rowIndex.add(Integer.valueOf(i));
            MaterialCategory category = categories.get(i);

            if(!category.isRoot()){
                fs.putIfUndefined("category_key_" + i, String.valueOf(category.getCategoryKey()));
                fs.putIfUndefined("category_name_" + i, category.getName());
                fs.putIfUndefined("category_note_" + i, category.getNote());
                fs.putIfUndefined("category_id_" + i, category.getCategoryId());
            }
        }

        fs.putIfUndefined("row_indexes", Joiner.on(',').join(rowIndex));
    }

    /**
     * For each listed row, the category is loaded by category_key_i and its name, note and
     * category_id are overwritten from that row.
     */
    public List<MaterialCategory> convertCategoriesFromFsForQuickUpdate(FormSetting<?> fs) throws ServerException{

        List<Integer> rowIndex = fs.getIntegers("row_indexes");
        List<MaterialCategory> updatedBases = Lists.newArrayList();

        for(Integer row: rowIndex){

            int key = fs.getInt("category_key_" + row, -1);
            MaterialCategory base = materialIF.getCategory(key);
            base.setName(fs.getValue("category_name_" + row));
            base.setNote(fs.getValue("category_note_" + row));
            base.setCategoryId(fs.getValue("category_id_" + row));

            updatedBases.add(base);
        }
        return updatedBases;
    }

}
