/*
 * AroundClosure letting around advice on processData proceed into processData_aroundBody26, which
 * takes seventeen arguments all rebuilt from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure27 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure27(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot order must match the body's parameters exactly, since each cast is positional: 0
		// and 1 ProjTemplateIFImpl, 2 Company, 3 User, 4 unboxed int, 5 ProjUda, 6 ProjSda, 7
		// Element, 8 List, 9 ProjTemplate, 10 Element, 11 to 14 Lists, 15 Map, 16 JoinPoint; null
		// is returned.
		ProjTemplateIFImpl.processData_aroundBody26((ProjTemplateIFImpl)state[0], (ProjTemplateIFImpl)state[1], (Company)state[2], (User)state[3], Conversions.intValue(state[4]), (ProjUda)state[5], (ProjSda)state[6], (Element)state[7], (List)state[8], (ProjTemplate)state[9], (Element)state[10], (List)state[11], (List)state[12], (List)state[13], (List)state[14], (Map)state[15], (JoinPoint)state[16]);
		return null;
	}
}
