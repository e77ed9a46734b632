/*
 * Declares storage operations for to-dos and their owners: loading by key, project, user or
 * worksheet; creating; updating fields or owners; and deleting to-dos and their owner rows.
 * Several operations are overloads that differ only in scope, such as deleteToDo with and without
 * projObjKey, and loadToDo with a deprecated project-scoped form.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TodoOwner;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorksheetIssueToDo;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ToDoDaoIF {

    /**
     * Marked deprecated; the overload below takes only the to-do key.
     */
    @Deprecated
    public ToDo loadToDo(int projObjKey, int toDoObjKey);
    
    public ToDo loadToDo(int toDoObjKey);

    public List<ToDo> loadProjectToDoList(int projObjKey);
    
    public List<ToDo> findToDosByOwnerKey(int projObjKey, int companyKey, Literal ownerKeyLiteral);
    
    public List<UserBrief> loadTodoOwnersByObjKey(int companyKey, int projObjKey, int toDoObjKey);

    /**
     * Takes a Set of to-do keys, so duplicates collapse before the call; projObjKey comes first
     * here, unlike loadTodoOwnersByObjKey.
     */
    public List<TodoOwner> loadTodoOwnersByObjKeys(int projObjKey, Set<Integer> todoObjKey, int companyKey);

    public List<ToDo> loadUserToDoList(int userKey, int companyKey);
    
    public List<ToDo> loadUserPersonalToDoList(int userKey, int companyKey);

    public void deleteToDo(int toDoObjKey, int companyKey);
    
    public void deleteToDo(int projObjKey, int toDoObjKey, int companyKey);

    /**
     * Each of these three ObjKey deletes targets one of the to-do, its owners or its owner
     * mapping, and returns an int, unlike deleteToDo.
     */
    public int deleteToDoByObjKey(int toDoObjKey);
    
    public int deleteToDoOwnerByObjKey(int toDoObjKey);

    public int deleteToDoOwnerMappingByObjKey(int toDoObjKey);

    public void createToDo(int toDoObjKey, int companyKey, int projObjKey,
                           int ownerKey, int parentIndicator, int projOwnerKey, int priority,
                           String summary, String description,  Timestamp dueDate);

    public void updateToDo(int toDoObjKey, String summary,  String description, Timestamp dueDate);

    public void updateToDo(Company company, ToDo toDo);

    public void updateToDoCreatedAt(int toDoKey, Timestamp createdAt);

    public void updateToDoSummary(int toDoObjKey, String summary);

    /** Renames every to-do of one object in one project. */
    public void updateSummary(int projObjKey, int objKey, String summary);

    public void updateToDoOwnerMapping(int toDoObjKey, int ownerKey, int companyKey,int projObjKey, int taskNo);

    public void updateToDoOwner(int toDoObjKey, int ownerKey, int projOwnerKey, String ownerId);
    
    public List<Integer> loadToDoOwnerKeys(int toDoObjKey, int companyKey);
    
    public List<Integer> loadToDoOwnerKeysOfStateInstance(int toDoObjKey, int companyKey, int projObjKey, int processState);

    public List<String> loadToDoOwnerIds(int userKey, int companyKey, int projObjKey);
    
    public List<WorksheetIssueToDo> loadUserWorksheetToDoList(int userKey, int companyKey);
    
    public List<Integer> loadUserWorksheetToDoIssueObjKeys(int userKey, int companyKey);
    
    public List<Integer> loadUserWorksheetToDoCounterSignKeys(int userKey, int companyKey);
    
    public int updateNonProjectIssueTodoWorksheetObjKey(Set<Integer> toDoObjKeys, int worksheetObjKey);
    
    /**
     * Finds one to-do by project, owner, object type and object id rather than by to-do key.
     */
    public ToDo getToDoByProjObj(int projObjKey, int companyKey, int ownerKey, int objType, String objId);

    public Map<String, Object> getToDoOwnerByObj(int toDoObjKey, int companyKey, int projObjKey);
    
    /**
     * Answers yes or no against a caller-supplied limit instead of returning a count.
     */
    public boolean checkUserToDoOverLimit(int userKey, int companyKey, int projObjKey, int limit);
    
    public List<UserBrief> loadOriginTodoOwnersByConditions(int toDoObjKey, int companyKey, int otherOwnerKeys);

    public int getTodoOwnerKeyByOriginOwnerKey(int toDoObjKey, int companyKey, int ownerKey);
}
