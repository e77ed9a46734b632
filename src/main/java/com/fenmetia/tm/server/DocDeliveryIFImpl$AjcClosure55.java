/*
 * Lets an around advice resume createDownloadAttachmentModLog_aroundBody54 by replaying the stored
 * arguments of the call. The constructor's array becomes the inherited state field, and run
 * returns null because the body returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure55 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure55(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The instance comes from args[0] passed to run, and the other values come from state,
		// with state[3] unboxed to int.
		DocDeliveryIFImpl.createDownloadAttachmentModLog_aroundBody54((DocDeliveryIFImpl)args[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), (DocDeliveryAttachment)state[4], (JoinPoint)state[5]);
		return null;
	}
}
