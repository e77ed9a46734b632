/*
 * Builds a MaterialTreeRoot from a flat category list by grouping categories under their parent
 * key, then handing each category its direct children. Categories whose parent key is 0 become
 * children of a newly made root, which is kept out of the list passed to the tree.
 */
package com.fenmetia.tm.data;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;

public class MaterialTreeRootBuilder {
	private int companyKey;
	private Multimap<Integer, MaterialCategory> parentKeyToBases;
	
	public MaterialTreeRootBuilder(int companyKey, List<MaterialCategory> allBases) {
	      this.companyKey = companyKey;
	      this.parentKeyToBases = createBasesMap(allBases);
	}
	
	public MaterialTreeRoot build() {	
		
		List<MaterialCategory> categories = new ArrayList<MaterialCategory>();
		
		MaterialCategory rootCategory = new MaterialCategory();
		rootCategory.createRoot(getChildBases(0));
		// values() yields each input category once for each time it was listed, so every one gets
		// its children and joins the list.
		for(MaterialCategory base : parentKeyToBases.values()){	
			base.create(getChildBases(base.getCategoryKey()));
			categories.add(base);
		}
		
		MaterialTreeRoot tree = new MaterialTreeRoot(companyKey, rootCategory, categories);
		tree.getNodeTree();
		
		return tree;
	}

	private List<MaterialCategory> getChildBases(int categoryKey) {
		return new ArrayList(parentKeyToBases.get(categoryKey));
	}

	private Multimap<Integer, MaterialCategory> createBasesMap(List<MaterialCategory> allBases) {
		Multimap<Integer, MaterialCategory> multimap = ArrayListMultimap.create();
		for(MaterialCategory base : allBases) {
			multimap.put(base.getParentObjKey(), base);
		}
		return multimap;
	}

}
