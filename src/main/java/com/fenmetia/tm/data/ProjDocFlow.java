/*
 * Builds a lookup of workflow states by key and answers which states a document may move to from a
 * given state. The constructor indexes the supplied list by the decimal string of each state key.
 * getNextStates follows a state's transitions through that index, and getNextStatesAndNowStates
 * puts the current state ahead of those results.
 */
package com.fenmetia.tm.data;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjDocFlow {

   private static final Logger _cat = LoggerFactory.getLogger(ProjDocFlow.class);

   private List<State> states;
   /**
    * Keyed by Integer.toString of the state key; if two states share a key, the later one in the
    * list replaces the earlier here.
    */
   private Map<String, State> stateTable = new HashMap<String, State>();

   public ProjDocFlow(List<State> _states) {
      this.states = _states;

      // Iterating the list means the constructor needs a non-null list.
      for (State state : this.states) {
         this.stateTable.put(Integer.toString(state.getStateKey()), state);
      }
   }

   public List<State> getNextStates(int projObjKey, int stateKey) {
      List<State> nextStates = new LinkedList<State>();

      State state = this.stateTable.get(Integer.toString(stateKey));
      if (state == null) return nextStates;

      // 如果傳進來的 statekey 為 0，表示為文件流程的開始
      // 所以即使 stateDef 設為非納入外部連結，我們還是列出其的 state transition
      StateDef stateDef = state.getStateDef();
      List<StateTransition> trans = null;
      // For any non-zero state whose definition is null or not flagged, trans stays empty, so the
      // caller gets an empty list.
      if (stateKey == 0 || (stateDef != null && stateDef.isUsedAsExternalWorkflowNew())) {
         trans = state.getStateTrans();

      } else {
         trans = new LinkedList<StateTransition>();
      }

      for (StateTransition tran : trans) {
         state = this.stateTable.get(Integer.toString(tran.getState2Key()));
         nextStates.add(state);
      }

      return nextStates;
   }

   public List<State> getNextStatesAndNowStates(int projObjKey, int stateKey) {
      List<State> nextSteps = new LinkedList<State>();

      // Key 0 adds no current entry, so only its transitions appear; every state in the list with
      // a matching key is added, in list order.
      if (this.states != null && stateKey > 0) {
         for (State s : this.states) {
            if (s.getStateKey() == stateKey) {
               nextSteps.add(s);
            }
         }
      }
      nextSteps.addAll(this.getNextStates(projObjKey, stateKey));
      return nextSteps;
   }

   public List<State> getStates() {
      return this.states;
   }
}
