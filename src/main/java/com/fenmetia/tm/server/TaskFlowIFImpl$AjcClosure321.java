/*
 * Replays a stored TaskFlowIFImpl.executeProcessAction_aroundBody320 call, the form taking a Map
 * and a JSONObject but no UploadedFile, for AspectJ around advice, boxing the int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.json.JSONObject;

public class TaskFlowIFImpl$AjcClosure321 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure321(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slot 0 comes from the args given to run. Slots 7 and 8 unbox to int, and slots 9 and 10
		// are the Map and the JSONObject.
		return Conversions.intObject(TaskFlowIFImpl.executeProcessAction_aroundBody320(((TaskFlowIFImpl)args[0]), (((FormSetting)state[1])), (((Company)state[2])), (((User)state[3])), (((Project)state[4])), (state[5]), (((Integer)state[6])), (Conversions.intValue(state[7])), (Conversions.intValue(state[8])), (((Map)state[9])), (((JSONObject)state[10])), (((JoinPoint)state[11]))));
	}
}
