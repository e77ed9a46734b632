/*
 * Resumes updateReceptors_aroundBody60 with values stored at construction. The body has no result,
 * so run yields null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocDeliveryIFImpl$AjcClosure61 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure61(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Indexes 0 and 1 are both cast to DocDeliveryIFImpl, followed by the company, the
		// delivery and the join point.
		DocDeliveryIFImpl.updateReceptors_aroundBody60((DocDeliveryIFImpl)state[0], (DocDeliveryIFImpl)state[1], (Company)state[2], (DocDelivery)state[3], (JoinPoint)state[4]);
		return null;
	}
}
