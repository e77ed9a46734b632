/*
 * Groups one state definition with its outgoing transitions, authorization conditions and
 * transition conditions. The two lookups scan the transition list in order and return the first
 * match, or null when none matches or the list is null.
 */
package com.fenmetia.tm.data;

import java.util.List;

public class State {
	private StateDef stateDef;
	private List<StateTransition> stateTrans;
	private List<AuthToCondition> authToConds;	
	private List<StateTransitionCond> stateTransCond;

	public State(StateDef stateDef, List<StateTransition> stateTrans,
				 List<AuthToCondition> authToConds, List<StateTransitionCond> stateTransCond) {
		this.stateDef = stateDef;
		this.stateTrans = stateTrans;
		this.authToConds = authToConds;
		this.stateTransCond = stateTransCond;
	}
	
	public StateTransition getStateTransition(int stateTransitionKey) {
		if (this.stateTrans != null) {
			for (StateTransition st : this.stateTrans) {
				if (st.getStateTransitionKey() == stateTransitionKey) {
					return st;
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches on both endpoint keys, so a transition from A to B is not found when asked for B to
	 * A.
	 */
	public StateTransition getStateTransition(int state1Key, int state2Key) {
		if (this.stateTrans != null) {
			for (StateTransition st : this.stateTrans) {
				if (st.getState1Key() == state1Key && st.getState2Key() == state2Key) {
					return st;
				}
			}
		}
		return null;
	}
	
	public int getStateKey() {
		// 0 marks a state with no definition attached.
		return (this.stateDef != null) ? this.stateDef.getStateKey() : 0;
	}

	public StateDef getStateDef() {
		return stateDef;
	}

	public void setStateDef(StateDef stateDef) {
		this.stateDef = stateDef;
	}

	public List<StateTransition> getStateTrans() {
		return stateTrans;
	}

	public void setStateTrans(List<StateTransition> stateTrans) {
		this.stateTrans = stateTrans;
	}

	public List<AuthToCondition> getAuthToConds() {
		return authToConds;
	}

	public void setAuthToConds(List<AuthToCondition> authToConds) {
		this.authToConds = authToConds;
	}

	public List<StateTransitionCond> getStateTransCond() {
		return stateTransCond;
	}

	public void setStateTransCond(List<StateTransitionCond> stateTransCond) {
		this.stateTransCond = stateTransCond;
	}

}
