/*
 * Invokes updateParentToInvalid_aroundBody154 when around advice proceeds. It takes the
 * MaterialIFImpl from the run arguments and the user, entry, type code, resource bundle, buffer
 * and join point from state slots 1 to 6.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure155 extends AroundClosure {

	public MaterialIFImpl$AjcClosure155(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;

		// state[0] is never read here, so the instance given to proceed becomes the first
		// argument.
		MaterialIFImpl parent = (MaterialIFImpl) args[0];
		User user = (User) state[1];

		MaterialInstance entry = (MaterialInstance) state[2];
		int type = Conversions.intValue(state[3]);

		CtuResourceBundle ctuResourceBundle = (CtuResourceBundle) state[4];
		StringBuilder buf = (StringBuilder) state[5];
		MaterialIFImpl.updateParentToInvalid_aroundBody154(parent, user, entry, type,
				ctuResourceBundle, buf, (JoinPoint) state[6]);
		return null;
	}
}
