/*
 * Lets an around advice resume createDownloadAttachmentModLog_aroundBody56 from the state array
 * given to the constructor. run returns null since the body returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure57 extends AroundClosure {
	public DocDeliveryIFImpl$AjcClosure57(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Every value, including the instance at index 0, is read from state. The run argument is
		// not read, and index 3 is unboxed to int.
		DocDeliveryIFImpl.createDownloadAttachmentModLog_aroundBody56((DocDeliveryIFImpl)state[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), (DocDeliveryAttachment)state[4], (JoinPoint)state[5]);
		return null;
	}
}
