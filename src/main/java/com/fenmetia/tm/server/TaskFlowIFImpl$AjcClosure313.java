/*
 * Replays a stored TaskFlowIFImpl.executeProcessAction_aroundBody312 call for AspectJ around
 * advice, boxing the int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.json.JSONObject;

public class TaskFlowIFImpl$AjcClosure313 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure313(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slots 0 and 1 are both cast to TaskFlowIFImpl, which moves every later argument up one
		// place compared with the closures for bodies 308 and 310. So slot 6 is the plain Object,
		// slot 7 the boxed Integer, slots 8 and 9 the ints, slot 10 the boolean and slot 15 the
		// JoinPoint.
		return Conversions.intObject(TaskFlowIFImpl.executeProcessAction_aroundBody312(((TaskFlowIFImpl)state[0]), (((TaskFlowIFImpl)state[1])), (((FormSetting)state[2])), (((Company)state[3])), (((User)state[4])), (((Project)state[5])), (state[6]), (((Integer)state[7])), (Conversions.intValue(state[8])), (Conversions.intValue(state[9])), (Conversions.booleanValue(state[10])), (((String)state[11])), (((UploadedFile)state[12])), (((Map)state[13])), (((JSONObject)state[14])), (((JoinPoint)state[15]))));
	}
}
