/*
 * Pairs a process instance's base record with the list of its state instances. The state list
 * serves lookups by state instance key. Every other method forwards to the base record, so the
 * base must be non-null before any of them are called.
 */
package com.fenmetia.tm.data;

import java.util.List;

/**
 * 组合类：流程实例和它的全部状态实例
 */
public class ProcessInstance
{
	private final ProcessInstanceBase processInstanceBase;
	private final List<RuntimeState> states;
	
	public ProcessInstance(ProcessInstanceBase processInstanceBase, 
			List<RuntimeState> states)
	{
		this.processInstanceBase = processInstanceBase;
		// Both references are kept as given, not copied, so changes the caller makes to the list
		// show up here.
		this.states = states;
	}
	
	public RuntimeState getRuntimeState(int stateInstanceKey)
	{
		// Linear scan returning the first state with a matching key, or null when none matches; a
		// null states list throws here.
		for (RuntimeState st : states)
		{
			if (st.getStateInstanceKey() == stateInstanceKey)
			{
				return st;
			}
		}
		return null;
	}
	
	//Forward methods
	public boolean isExternalProcess()
	{
		return processInstanceBase.isExternalProcess();
	}

	public boolean isOrganizationalProcess() 
	{
		return processInstanceBase.isOrganizationalProcess();
	}

	public boolean isCustomizedProcess() 
	{
		return processInstanceBase.isCustomizedProcess();
	}

	public int getCompanyKey()
	{
		return processInstanceBase.getCompanyKey();
	}
	
	public int getCategoryKey()
	{
		return processInstanceBase.getCategoryKey();
	}
	
	public String getCategoryName()
	{
		return processInstanceBase.getCategoryName();
	}
	
	public int getProcessKey()
	{
		return processInstanceBase.getProcessKey();
	}
	
	public int getProcessInstanceKey()
	{
		return processInstanceBase.getProcessInstanceKey();
	}
	
	public int getObjKey()
	{
		return processInstanceBase.getObjKey();
	}
	
	public int getCreatedBy()
	{
		return processInstanceBase.getCreatedBy();
	}
	
	public String getCreatedAt()
	{
		return processInstanceBase.getCreatedAt();
	}
	
	public String getCreatedByID()
	{
		return processInstanceBase.getCreatedByID();
	}
	
	public String getCreatedByName()
	{
		return processInstanceBase.getCreatedByName();
	}
	
	public String getProcessID()
	{
		return processInstanceBase.getProcessID();
	}
	
	public String getProcessName()
	{
		return processInstanceBase.getProcessName();
	}
	
	public String getProcessType()
	{
		return processInstanceBase.getProcessType();
	}

	public String getIsAppliedForFlag()
	{
		return processInstanceBase.getIsAppliedForFlag();
	}

	public String getIsActivatedFlag()
	{
		return processInstanceBase.getIsActivatedFlag();
	}

	public String getIsSuspendedFlag()
	{
		return processInstanceBase.getIsSuspendedFlag();
	}

	public String getIsAppliedSignatureFlag()
	{
		return processInstanceBase.getIsAppliedSignatureFlag();
	}
	
	public boolean isSuspended()
	{
		return processInstanceBase.isSuspended();
	}

	public boolean isActivated()
	{
		return processInstanceBase.isActivated();
	}

	public boolean isAppliedForDoc()
	{
		return processInstanceBase.isAppliedForDoc();
	}
	
	public boolean isAppliedSignature()
	{
		return processInstanceBase.isAppliedSignature();
	}
	

	public ProcessInstanceBase getProcessInstanceBase()
	{
		return processInstanceBase;
	}

	/**
	 * Returns the same list held here, so edits through it change what getRuntimeState searches.
	 */
	public List<RuntimeState> getStates()
	{
		return states;
	}
}
