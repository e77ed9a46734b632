/*
 * Resumes updateParentToInvalid_aroundBody200 when around advice proceeds and returns null. It
 * reads all nine values from the captured state array and none from the run arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure201 extends AroundClosure {

	public MaterialIFImpl$AjcClosure201(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl ajc$this = (MaterialIFImpl) state[0];
		MaterialIFImpl parent = (MaterialIFImpl) state[1];
		User user = (User) state[2];
		MaterialInstance entry = (MaterialInstance) state[3];
		// The type code is held boxed in state[4] and is unboxed to an int here.
		int type = Conversions.intValue(state[4]);
		CtuResourceBundle ctuResourceBundle = (CtuResourceBundle) state[5];
		StringBuilder buf = (StringBuilder) state[6];
		// The designation flag sits at state[7], which pushes the join point to state[8], and it
		// is unboxed from its Boolean wrapper here.
		boolean includeDesignation = Conversions.booleanValue(state[7]);
		MaterialIFImpl.updateParentToInvalid_aroundBody200(ajc$this, parent, user, entry,
				type, ctuResourceBundle, buf, includeDesignation,
				(JoinPoint) state[8]);
		return null;
	}
}
