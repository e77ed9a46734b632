/*
 * Packs one directUpdateProjCodoc call into an AspectJ around-advice closure. Calling run reads
 * every value from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure151 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure151(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver is in slot 0 and the String is in slot 4, ahead of doc, form setting and
		// join point in slots 5 to 7. The run argument array is not read.
		TaskFlowIFImpl.directUpdateProjCodoc_aroundBody150((TaskFlowIFImpl)state[0],(Project)state[1],(User)state[2],(Company)state[3],(String)state[4],(Doc)state[5],(FormSetting)state[6],(JoinPoint)state[7]);
		// Null is returned because the body method is void.
		return null;
	}
}
