/*
 * Replays a stored TaskFlowIFImpl.executeProcessAction_aroundBody310 call for AspectJ around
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

public class TaskFlowIFImpl$AjcClosure311 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure311(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// All slots, including the instance, come from stored state. Slot 5 stays a plain Object
		// and slot 6 a boxed Integer, slots 7 and 8 unbox to int and slot 9 to boolean, and slots
		// 10 to 13 carry the String, UploadedFile, Map and JSONObject.
		return Conversions.intObject(TaskFlowIFImpl.executeProcessAction_aroundBody310(((TaskFlowIFImpl)state[0]), (((FormSetting)state[1])), (((Company)state[2])), (((User)state[3])), (((Project)state[4])), (state[5]), (((Integer)state[6])), (Conversions.intValue(state[7])), (Conversions.intValue(state[8])), (Conversions.booleanValue(state[9])), (((String)state[10])), (((UploadedFile)state[11])), (((Map)state[12])), (((JSONObject)state[13])), (((JoinPoint)state[14]))));
	}
}
