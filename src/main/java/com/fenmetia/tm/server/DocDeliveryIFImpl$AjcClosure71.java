/*
 * Resumes updateDocDeliveryIn_aroundBody70 from the state array alone. The body returns nothing,
 * so run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocDeliveryIFImpl$AjcClosure71 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure71(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Every value, including the instance at index 0, comes from state, so it must hold eight
		// entries in this order. The array passed to run is not read.
		DocDeliveryIFImpl.updateDocDeliveryIn_aroundBody70((DocDeliveryIFImpl)state[0], (Company)state[1], (DocDelivery)state[2], (User)state[3], (FormSetting)state[4], (List)state[5], (ValidationException)state[6], (JoinPoint)state[7]);
		return null;
	}
}
