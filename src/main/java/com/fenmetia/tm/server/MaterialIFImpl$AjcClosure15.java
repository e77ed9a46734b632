/*
 * Resumes a call to createCategories_aroundBody14 when around advice proceeds. It unpacks the tree
 * root, both maps and the join point from the captured state array and returns null, since the
 * body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialTreeRoot;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure15 extends AroundClosure {

	public MaterialIFImpl$AjcClosure15(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is read from the run arguments rather than from state[0], so whatever
		// instance proceed passes becomes the first argument.
		MaterialIFImpl ajc$this = (MaterialIFImpl) args[0];
		MaterialTreeRoot materialTreeRoot = (MaterialTreeRoot) state[1];
		Map treeNodeToCodeGroupMap = (Map) state[2];
		Map codeToTreeNodeMap = (Map) state[3];
		MaterialIFImpl.createCategories_aroundBody14(ajc$this, materialTreeRoot,
				treeNodeToCodeGroupMap, codeToTreeNodeMap, (JoinPoint) state[4]);
		return null;
	}
}
