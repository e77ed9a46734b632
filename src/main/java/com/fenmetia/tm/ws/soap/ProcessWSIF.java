/*
 * Exposes read-only lookups of process definitions, process instances and their states as
 * web-service operations, each scoped by a company key. Every public method first passes the
 * caller's token to the inherited checkSecurity and treats a negative result as a rejection. It
 * then makes one load call on the injected StateDaoIF. Nothing propagates to the caller: a
 * rejected token or any exception is logged and becomes null for single objects, or an empty array
 * for the state lists. The project-category list is the exception and answers null in both cases.
 * List results are copied element by element into arrays of the same size.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessInstanceBase;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.dao.StateDaoIF;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ProcessWSIF extends WSIFBase {
    private Logger logger = LoggerFactory.getLogger(ProcessWSIF.class);
    /**
     * Filled by Spring autowiring; on an instance not wired by the container it stays null, so
     * each load below throws and ends in the catch branch.
     */
    @Autowired
    private StateDaoIF stateDao;

    /**
     * Null comes back both for a rejected token and for a failed load, so the return value alone
     * cannot tell the two apart.
     */
    public ProcessBase getProcess(String securityToken, int companyKey, int processKey) {
        if (checkSecurity(securityToken) < 0) {
            logger.warn("check Security is failed");
            return null;
        }
        try {
            return stateDao.loadProcess(companyKey, processKey);
        } catch (Exception ex) {
            logger.error("Fail to loadProcess", ex);
            return null;
        }

    }

    public ProcessInstanceBase getProcessInstance(String securityToken, int companyKey, int processInstanceKey) {
        if (checkSecurity(securityToken) < 0) {
            logger.warn("check Security is failed");
            return null;
        }
        try {
            return stateDao.loadProcessInstance(companyKey, processInstanceKey);
        } catch (Exception ex) {
            logger.error("Fail to loadProcessInstance", ex);
            return null;
        }
    }

    public StateDef[] getStateDefs(String securityToken, int companyKey, int processKey) {
        if (checkSecurity(securityToken) < 0) {
            logger.warn("check Security is failed");
            // An empty array rather than null on rejection, so callers can iterate the result
            // without a null check.
            return new StateDef[]{};
        }
        try {
            List<StateDef> states = stateDao.loadStateDefs(companyKey, processKey);
            // The array is sized from the list, e.g. three loaded definitions fill output[0] to
            // output[2].
            StateDef[] output = new StateDef[states.size()];
            for (int i = 0; i < states.size(); i++) {
                output[i] = (StateDef) states.get(i);
            }
            return output;
        } catch (Exception ex) {
            logger.error("Fail to loadStateDefs", ex);
            return new StateDef[]{};
        }
    }

    /**
     * The key here selects a process instance and returns all of its states, while
     * getStateInstance below takes the key of a single state instance.
     */
    public StateInstance[] getStateInstances(String securityToken, int companyKey, int processInstanceKey) {
        if (checkSecurity(securityToken) < 0) {
            logger.warn("check Security is failed");
            return new StateInstance[]{};
        }
        try {
            List<StateInstance> states = stateDao.loadStateInstances(companyKey, processInstanceKey);
            StateInstance[] output = new StateInstance[states.size()];
            for (int i = 0; i < states.size(); i++) {
                output[i] = (StateInstance) states.get(i);
            }
            return output;
        } catch (Exception ex) {
            logger.error("Fail to loadStateInstance", ex);
            return new StateInstance[]{};
        }
    }

    public StateInstance getStateInstance(String securityToken, int companyKey, int stateInstanceKey) {
        if (checkSecurity(securityToken) < 0) {
            logger.warn("check Security is failed");
            return null;
        }
        try {
            return stateDao.loadStateInstance(companyKey, stateInstanceKey);
        } catch (Exception ex) {
            logger.error("Fail to loadStateInstance", ex);
            return null;
        }
    }

    /**
     * Unlike the other array-returning methods here, both rejection and failure give null, not an
     * empty array.
     */
    public ProcessBase[] getProjectCategoryProcesses(String securityToken, int companyKey) {
        if (checkSecurity(securityToken) < 0) {
            logger.warn("check Security is failed");
            return null;
        }
        try {
            // 2 is the project process category
            List<ProcessBase> states = stateDao.loadProcesses(companyKey, 2);
            ProcessBase[] output = new ProcessBase[states.size()];
            for (int i = 0; i < states.size(); i++) {
                output[i] = (ProcessBase) states.get(i);
            }
            return output;
        } catch (Exception ex) {
            logger.error("Fail to loadStateInstance", ex);
            return null;
        }
    }
}
