/*
 * Packs one directUpdateProjNotes call into an AspectJ around-advice closure. It reads everything,
 * receiver included, from the captured state array when run is called.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure147 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure147(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Slot 0 holds the receiver and slots 1 to 6 hold the body arguments in declared order.
		// The run argument array is unused.
		TaskFlowIFImpl.directUpdateProjNotes_aroundBody146((TaskFlowIFImpl)state[0],(Project)state[1],(User)state[2],(Company)state[3],(Doc)state[4],(FormSetting)state[5],(JoinPoint)state[6]);
		// Null is returned because the body method returns nothing.
		return null;
	}
}
