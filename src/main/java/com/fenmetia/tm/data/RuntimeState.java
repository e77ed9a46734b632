/*
 * Bundles one state instance with the transition, authorization-condition and transition-condition
 * lists handed to the constructor, storing the references as passed. Both transition lookups scan
 * stateTrans in list order and return the first match. They return null when nothing matches or
 * the list is null.
 */
package com.fenmetia.tm.data;

import java.util.List;

public class RuntimeState {
	private final StateInstance stateInstance;

	private final List<StateTransitionInstance> stateTrans;
	private final List<AuthToConditionInstance> authToConds;
	private final List<StateTransitionCondInstance> stateTransCond;

	public RuntimeState(StateInstance stateInstance,
			List<StateTransitionInstance> stateTrans,
			List<AuthToConditionInstance> authToConds,
			List<StateTransitionCondInstance> stateTransCond) {
		this.stateInstance = stateInstance;
		this.stateTrans = stateTrans;
		this.authToConds = authToConds;
		this.stateTransCond = stateTransCond;
	}

	/**
	 * A linear scan over stateTrans that returns the first transition with this key.
	 */
	public StateTransitionInstance getStateTransitionInstance(int stateTransitionInstanceKey) {
		if (stateTrans != null)
			for (StateTransitionInstance st : stateTrans)
				if (st.getStateTransitionInstanceKey() == stateTransitionInstanceKey)
					return st;
		return null;
	}

	/**
	 * Matches the ordered pair, so asking for (1, 2) will not find a transition stored as (2, 1).
	 */
	public StateTransitionInstance getStateTransitionInstance(int stateInstance1Key,
			int stateInstance2Key) {
		if (stateTrans != null)
			for (StateTransitionInstance st : stateTrans)
				if (st.getStateInstance1Key() == stateInstance1Key
						&& st.getStateInstance2Key() == stateInstance2Key)
					return st;
		return null;
	}

	/**
	 * Throws NullPointerException if the constructor got a null stateInstance.
	 */
	public int getStateInstanceKey() {
		return stateInstance.getStateInstanceKey();
	}

	public StateInstance getStateInstance() {
		return stateInstance;
	}

	public List<StateTransitionInstance> getStateTrans() {
		return stateTrans;
	}

	public List<AuthToConditionInstance> getAuthToConds() {
		return authToConds;
	}

	public List<StateTransitionCondInstance> getStateTransCond() {
		return stateTransCond;
	}
}
