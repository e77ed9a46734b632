/*
 * Resumes createCategories_aroundBody16 when around advice proceeds, passing the instance, tree
 * root, two maps and join point held in state slots 0 to 4. The run arguments are ignored, and
 * null is returned.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialTreeRoot;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure17 extends AroundClosure {

	public MaterialIFImpl$AjcClosure17(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl ajc$this = (MaterialIFImpl) state[0];

		MaterialTreeRoot materialTreeRoot = (MaterialTreeRoot) state[1];
		Map treeNodeToCodeGroupMap = (Map) state[2];
		Map codeToTreeNodeMap = (Map) state[3];

		MaterialIFImpl.createCategories_aroundBody16(ajc$this, materialTreeRoot,
				treeNodeToCodeGroupMap, codeToTreeNodeMap, (JoinPoint) state[4]);
		return null;
	}
}
