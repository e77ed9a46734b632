/*
 * Invokes updateParentToInvalid_aroundBody152 with eight values from the captured state array when
 * around advice proceeds. It ignores the run arguments entirely and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure153 extends AroundClosure {

	public MaterialIFImpl$AjcClosure153(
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
		// The type code is stored boxed in state[4], so Conversions.intValue unboxes it to an int
		// before the call.
		int type = Conversions.intValue(state[4]);
		CtuResourceBundle ctuResourceBundle = (CtuResourceBundle) state[5];
		StringBuilder buf = (StringBuilder) state[6];
		// The argument order must mirror state indices 0 to 7, with the join point last at
		// state[7].
		MaterialIFImpl.updateParentToInvalid_aroundBody152(ajc$this, parent, user, entry,
				type, ctuResourceBundle, buf, (JoinPoint) state[7]);
		return null;
	}
}
