/*
 * Inserts a batch of material categories. Each entry gets a fresh key, and a negative placeholder
 * parent key is replaced by the key of the loaded category whose id matches. Each entry also gets
 * a sequence number after its siblings. The category objects held in the passed map are modified
 * in place.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.dao.MaterialDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire=Autowire.BY_TYPE)
public class MaterialCategoryBatchCreator {
	
	@Autowired
	private DBUtil dbUtil;
	@Autowired
	private GenKey genKey;
	@Autowired
	private MaterialDaoIF materialDao;
	private Map<Integer, MaterialCategory> parsedResult;
	private Map<Integer, String> newMaterialCategoryParentIds;

	public MaterialCategoryBatchCreator(Map<Integer, MaterialCategory> parsedResult, Map<Integer, String> newMaterialCategoryParentIds) {
		this.parsedResult = parsedResult;
		this.newMaterialCategoryParentIds = newMaterialCategoryParentIds;
	}

	/**
	 * Every entry, including one whose map key is positive, gets a freshly generated key and is
	 * passed to createCategory.
	 */
	@Transactional
	@TransRetry
	private void createInternally() throws Exception { 
		for(Entry<Integer, MaterialCategory> e: parsedResult.entrySet()) {
			MaterialCategory category = e.getValue();
			List<MaterialCategory> allClass = materialDao.loadAllCategories(category.getCompanyKey());
			// gen real objKey for new category
			int objKey = genKey.genKey("material_key");
			int parentObjKey = category.getParentObjKey();

			// A negative parent key must be present in newMaterialCategoryParentIds, or the lookup
			// below throws; if no loaded category has that id, the negative key is kept.
			if(parentObjKey < 0) { // parent is new category created at same time
				for(MaterialCategory temp : allClass) {
					// find real parent objKey
					if(newMaterialCategoryParentIds.get(parentObjKey).equals(temp.getCategoryId())) {
						parentObjKey = temp.getCategoryKey();
						break;
					}
				}
			}

			// set real objKey and parentObjKey
			int seqNo = materialDao.countCategory(category.getCompanyKey(), parentObjKey)+1;
			category.setCategoryKey(objKey);
			category.setParentObjKey(parentObjKey);
			category.setSeqNo(seqNo);
			
			materialDao.createCategory(category.getCompanyKey(), category.getCategoryKey(), category.getParentObjKey(), 
											category.getName(), category.getNote(), category.getSeqNo(), category.getCategoryId());
		}
	}

	@Transactional
	@TransRetry
	public void create() throws Exception {
		this.createInternally();
	}
}
