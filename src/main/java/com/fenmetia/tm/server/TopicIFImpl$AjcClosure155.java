/*
 * Runs the captured aggregatedByTopicAggregateUdaMain call for AspectJ around advice, reading all
 * nine arguments from saved state, and returns null because the body returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.server.aggregate.AggregateTopicUda;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure155 extends AroundClosure {
	public TopicIFImpl$AjcClosure155(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 5 is unboxed to int and slots 6 and 7 to boolean; the slot order must match the
		// body's parameter list exactly.
		TopicIFImpl.aggregatedByTopicAggregateUdaMain_aroundBody154((TopicIFImpl) state[0], (AggregateTopicUda) state[1], (Project) state[2], (TopicBase) state[3], (Company) state[4], Conversions.intValue(state[5]), Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), (JoinPoint) state[8]);
		return null;
	}
}
