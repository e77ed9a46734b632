/*
 * Replays a stored TaskFlowIFImpl.executeProcessAction_aroundBody308 call for AspectJ around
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

public class TaskFlowIFImpl$AjcClosure309 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure309(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slot 0 comes from the args given to run rather than from stored state. Slot 5 passes as
		// a plain Object, slot 6 as a boxed Integer that may be null, slots 7 and 8 unbox to int
		// and slot 9 to boolean.
		return Conversions.intObject(TaskFlowIFImpl.executeProcessAction_aroundBody308(((TaskFlowIFImpl)args[0]), (((FormSetting)state[1])), (((Company)state[2])), (((User)state[3])), (((Project)state[4])), (state[5]), (((Integer)state[6])), (Conversions.intValue(state[7])), (Conversions.intValue(state[8])), (Conversions.booleanValue(state[9])), (((String)state[10])), (((UploadedFile)state[11])), (((Map)state[12])), (((JSONObject)state[13])), (((JoinPoint)state[14]))));
	}
}
