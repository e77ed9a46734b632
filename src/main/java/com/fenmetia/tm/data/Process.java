/*
 * Joins a process's base record with its list of states. Every scalar getter forwards to the
 * wrapped ProcessBase, so null strings there come back as empty strings. getState searches the
 * list, and isCategoryChangeable asks ProcessCategory about the category key. Both fields are
 * final and set once from the constructor arguments.
 */
package com.fenmetia.tm.data;

import java.util.List;

public class Process {

    private final ProcessBase processBase;
    private final List<State> states;

    /**
     * Stores the list reference as given, so later changes the caller makes to it show through
     * getStates and getState.
     */
    public Process(ProcessBase processBase, List<State> states) {
        this.processBase = processBase;
        this.states = states;
    }

    /**
     * Linear scan that returns the first state whose key matches, or null when none does; with
     * duplicate keys the earlier entry wins.
     */
    public State getState(int stateKey) {
        for (State st : states) {
            if (st.getStateKey() == stateKey) {
                return st;
            }
        }
        return null;
    }

    public int getCompanyKey() {
        return this.processBase.getCompanyKey();
    }

    public int getCategoryKey() {
        return this.processBase.getCategoryKey();
    }

    public String getCategoryName() {
        return this.processBase.getCategoryName();
    }

    public int getProcessKey() {
        return this.processBase.getProcessKey();
    }

    public String getProcessID() {
        return this.processBase.getProcessID();
    }

    public String getProcessName() {
        return this.processBase.getProcessName();
    }

    public String getProcessType() {
        return this.processBase.getProcessType();
    }

    public String getIsAppliedForFlag() {
        return this.processBase.getIsAppliedForFlag();
    }

    public String getIsActivatedFlag() {
        return this.processBase.getIsActivatedFlag();
    }

    public String getIsSuspendedFlag() {
        return this.processBase.getIsSuspendedFlag();
    }

    public String getIsAppliedSignatureFlag() {
        return this.processBase.getIsAppliedSignatureFlag();
    }

    public boolean isSuspended() {
        return this.processBase.isSuspended();
    }

    public boolean isActivated() {
        return this.processBase.isActivated();
    }

    public boolean isExternalProcess() {
        return this.processBase.isExternalProcess();
    }

    public boolean isOrganizationalProcess() {
        return this.processBase.isOrganizationalProcess();
    }

    public boolean isCustomizedProcess() {
        return this.processBase.isCustomizedProcess();
    }

    public boolean isAppliedForDoc() {
        return this.processBase.isAppliedForDoc();
    }

    /**
     * Category key 3, 6, 7 or 8 gives false; any other key gives true.
     */
    public boolean isCategoryChangeable() {
        return ProcessCategory.isExchangeable(this.getCategoryKey());
    }

    public boolean isAppliedSignature() {
        return this.processBase.isAppliedSignature();
    }

    public ProcessBase getProcessBase() {
        return processBase;
    }

    public List<State> getStates() {
        return states;
    }
}
