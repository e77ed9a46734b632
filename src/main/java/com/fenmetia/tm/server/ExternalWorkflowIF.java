package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.ExternalWorkflowProcess;
import com.fenmetia.tm.data.ToDo;

import java.util.List;

/**
 * Every operation except getExternalWorkflowProcess declares the checked ServerException, so
 * callers must catch or rethrow it.
 */
public interface ExternalWorkflowIF extends IFServer {

    /**
     * Retrieve worklist from backend workflow system.
     * @param processId
     * @param name
     * @return List of ToDo object
     * @throws ServerException
     */
    public List<ToDo> getWorkList(int processId, String name) throws ServerException;

    /**
     * Retrieve category list for external workflow process
     *
     * @return List of type name with string type.
     * @throws ServerException
     */
    public List<String> getExternalWorkflowProcessCategoryNames() throws ServerException;

    /**
     * Retrieve ExternalWorkflowProcess list.
     *
     * @return A list of ExternalWorkflowProcess
     * @throws ServerException
     */
    public List<ExternalWorkflowProcess> getExternalWorkflowProcessList() throws ServerException;

    /**
     * Retrieve ExternalWorkflowProcess list by category
     * @param category category name
     * @return List of ExternalWorkflowProcess object
     * @throws ServerException
     */
    public List<ExternalWorkflowProcess> getExternalWorkflowProcessList(String category) throws ServerException;

    /**
     * Looks up one process by string id; it declares no checked exception, so failures here can
     * only surface unchecked.
     */
    public ExternalWorkflowProcess getExternalWorkflowProcess(String id);

    /**
     * Send start process command to process engine
     * @param schemaId
     * @param title
     * @param category
     * @param performerId
     * @param priority
     * @param duration
     * @param reminderSetting
     * @param businessType
     * @param attachmentIds
     * @param content
     * @throws ServerException
     */
    public void startProcess(String schemaId, String title, int category, String performerId,
                             int priority, int duration, int reminderSetting, int businessType,
                             String[] attachmentIds, String content) throws ServerException;

    /**
     * Check-in external workflow process document.
     * @throws ServerException
     */
    public void checkIn() throws ServerException;

    /**
     * Takes no arguments and returns nothing; any failure is reported only through
     * ServerException.
     */
    public void syncOBS() throws ServerException;

    public void registerProcess() throws ServerException;
}
