/*
 * Narrows a list of tasks to those matching one project filter attribute and its value. The
 * constructor copies the attribute number, type and value from the ProjFilter and runs findTasks
 * at once. findTasks picks one search method, first by attribute number and then by attribute
 * type. getFindTasks returns the stored result. The search methods share _attrValue, and several
 * rewrite it by wrapping it in commas or replacing it with a member list, so each instance does a
 * single search. An empty filter value usually returns the raw list object itself rather than a
 * filtered copy.
 */
package com.fenmetia.tm.server.filter;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("squid:S3776")
public class ProjFilterHelperForTask {
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    private final ProjFilter _projectFilter;
    private final int _attrRefNo;
    private final int _attrRefType;
    /**
     * Not final, because search methods overwrite it before matching.
     */
    private String _attrValue;

    private Company _company = null;
    private ProjectBase _projBase = null;
    private User _user = null;

    /**
     * Set once by the constructor from findTasks; the initial empty lists are replaced.
     */
    private List<TaskBase> _findTasks = new ArrayList<TaskBase>();
    private List<TaskBase> _rawTasks = new ArrayList<TaskBase>();

    private UserIF userIF;
    private ProjectIF projectIF;

    /**
     * The user and project services are fetched from the application context before filtering,
     * because the user-key and member-based searches call them during construction.
     */
    public ProjFilterHelperForTask(Company company, User user, ProjectBase projBase, ProjFilter projectFilter, List<TaskBase> rawTasks) throws ServerException {
        this.userIF = AppUtil.getApplicationContext().getBean(UserIF.class);
        this.projectIF = AppUtil.getApplicationContext().getBean(ProjectIF.class);

        this._projectFilter = projectFilter;
        this._attrRefNo = projectFilter.getAttrRefNo();
        this._attrRefType = projectFilter.getAttrRefType();
        this._attrValue = projectFilter.getAttrValue();

        this._company = company;
        this._projBase = projBase;
        this._user = user;

        this._rawTasks = rawTasks;

        // Must stay last: every search method reads the fields assigned above.
        this._findTasks = findTasks(this._attrRefNo, this._attrRefType);
    }
    
    /**
     * Fixed attribute numbers are tested before the type checks. For example, 1003 always goes to
     * searchByCreatedBy whatever attrRefType holds. A BIA selection number with no listed branch,
     * or an attribute that matches nothing, yields the empty list.
     */
    @SuppressWarnings("squid:S3776")
	private List<TaskBase> findTasks(int attrRefNo, int attrRefType) throws ServerException {
        List<TaskBase> findedTasksList = new ArrayList<TaskBase>();

        if( attrRefNo == 21004 ) {
            // process executer
            return searchByProcessExecuterId(findedTasksList);
        }
        else if( attrRefNo == 21005 ) {
            // creator
            return searchByCreatedByUserkey(findedTasksList);
        }
        else if ( attrRefNo == 21006 ||
                 (attrRefNo == 1007) ) {
            // owner
            return searchByOwnerKey(findedTasksList);
        }
        else if(attrRefNo == 1003) {
            return searchByCreatedBy(findedTasksList);
        }

        // Checked only after the fixed numbers above, so a number handled there never reaches
        // these groups.
        if( AppUtil.isTaskBiaSelectionType(attrRefNo) ) {
        	if( attrRefNo == 1057) {
                return searchByAccessList(findedTasksList);
            }
            else if( attrRefNo == 1058 ) {
                return searchByKnowledge(findedTasksList);
            }
            else if( attrRefNo == 1011 ) {
                return searchByMilestone(findedTasksList);
            }
            else if( attrRefNo == 1056) {
                return searchByLocked(findedTasksList);
            }
            else if(attrRefNo == 1006) {
                return searchByArchivedFlag(findedTasksList);
            }
            else if(attrRefNo == 1046) {
                return searchByCritical(findedTasksList);
            }
            else if(attrRefNo == 1042) {
                return searchByConstraintType(findedTasksList);
            }
            else if(attrRefNo == 1035) {
                return searchByPerformanceCaculationType(findedTasksList);
            }
            else {
                return findedTasksList;
            }
         }
        else if( AppUtil.isTaskBiaDateType(attrRefNo) ) {
            if(attrRefNo == 1043) {
                return searchByConstraintDate(findedTasksList);
            }
            else {
                return searchByOtherDateTypeFieldsInBia(findedTasksList);
            }
        }
        else if( attrRefType == 4 )
        {
            // user id field in SDA/UDA
            return searchByUserIdTypeFieldInSdaUda(findedTasksList);
        }
        else if( attrRefType == 5 )
        {
            // selection field in SDA/UDA
            return searchBySelectionTypeFieldInSdaUda(findedTasksList);
        }
        else if( attrRefType == 3 )
        {
            // date field in SDA/UDA
            return searchByDateTypeFieldInSdaUda(findedTasksList);
        }

        // unsupported filter attribute: no task matches
        return findedTasksList;
    }

    /**
     * Keeps tasks whose BIA string for this attribute equals the filter date as rendered by
     * toYYYYMMDD. An empty value keeps everything by returning _rawTasks itself.
     */
    private List<TaskBase> searchByOtherDateTypeFieldsInBia(List<TaskBase> findedTasksList) {
        if( _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        String dateValue = "";

        CtuDate ctuDate = new CtuDate(_attrValue);
        dateValue = ctuDate.toYYYYMMDD();

        for(TaskBase rawTask : _rawTasks) {
            String rawTaskValue = rawTask.getBiaValue(_attrRefNo);
            if( rawTaskValue != null && rawTaskValue.equals(dateValue) ) {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * Same date match as the BIA search, but against the task constraint's day.
     */
    private List<TaskBase> searchByConstraintDate(List<TaskBase> findedTasksList) {
        if( _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        String dateValue = "";

        CtuDate ctuDate = new CtuDate(_attrValue);
        dateValue = ctuDate.toYYYYMMDD();

        for(TaskBase rawTask : _rawTasks) {
            TaskConstraint tc = rawTask.getTaskConstraint();
            // A task without a constraint can never match a date, so it is skipped.
            if( tc == null ) {
                continue;
            }

            String rawTaskValue = tc.getConstraintDay().toYYYYMMDD();

            if( ( rawTaskValue != null && rawTaskValue.equals(dateValue) ) ) {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * Date match on an SDA or UDA field. Unlike the other searches, a value of only spaces also
     * counts as empty here, because it is trimmed first.
     */
    private List<TaskBase> searchByDateTypeFieldInSdaUda(List<TaskBase> findedTasksList) {
        if( _attrValue.trim().length() == 0 ) {
            return this._rawTasks;
        }

        String dateValue = "";

        CtuDate ctuDate = new CtuDate(_attrValue);
        dateValue = ctuDate.toYYYYMMDD();

        for(TaskBase rawTask : _rawTasks) {
            String rawTaskValue = null;

            // Numbers from 10000 up address SDA fields by offset. For example, 10003 reads SDA
            // field 3, while 3 reads UDA field 3.
            if( _attrRefNo >= 10000 ) {
                rawTaskValue = rawTask.getSdaValue(_attrRefNo - 10000);
            }
            else {
                rawTaskValue = rawTask.getUdaValue(_attrRefNo);
            }

            if( rawTaskValue != null && rawTaskValue.equals(dateValue) ) {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * Matches comma-wrapped selection entries by substring on the SDA or UDA string. The wrapped
     * value replaces _attrValue for the rest of this instance.
     */
    private List<TaskBase> searchBySelectionTypeFieldInSdaUda(List<TaskBase> findedTasksList) {
        if( _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        // Wrapping in commas matches whole entries only. ",5," is found in ",3,5,9," but not in
        // ",15,", so stored values must carry leading and trailing commas.
        _attrValue = "," + _attrValue + ",";
        for(TaskBase rawTask : _rawTasks) {
            String rawTaskValue = null;
            if( _attrRefNo >= 10000 ) {
                rawTaskValue = rawTask.getSdaValue(_attrRefNo - 10000);
            }
            else {
                rawTaskValue = rawTask.getUdaValue(_attrRefNo);
            }

            // With the filter "5" and a stored ",3,5,9,", the test ",3,5,9,".contains(",5,") is
            // true and the task is kept.
            if( rawTaskValue != null && rawTaskValue.contains(_attrValue) ) {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * The filter value is taken as a user key, with 0 when it is not a number. The field is then
     * matched against ",userID," of that user.
     */
    private List<TaskBase> searchByUserIdTypeFieldInSdaUda(List<TaskBase> findedTasksList) throws ServerException {
        int iQueryUserKey = getIntFilterValue(_projectFilter, 0);
        User queryUser = this.userIF.getUserByUserKey(_company, iQueryUserKey);
        if(queryUser != null) {
            _attrValue = queryUser.getUserID();
            _attrValue = "," + _attrValue + ",";
        }
        else if( !_attrValue.isEmpty() ) {
            return findedTasksList;
        }

        for(TaskBase rawTask : _rawTasks) {
            String rawTaskValue = null;
            if( _attrRefNo >= 10000 ) {
                rawTaskValue = rawTask.getSdaValue(_attrRefNo - 10000);
            }
            else {
                rawTaskValue = rawTask.getUdaValue(_attrRefNo);
            }

            if( rawTaskValue != null && rawTaskValue.contains(_attrValue) ) {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * Keeps tasks whose percentage estimation method equals the filter number.
     */
    private List<TaskBase> searchByPerformanceCaculationType(List<TaskBase> findedTasksList) {
        if( _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        // A non-numeric value becomes 0, so "abc" keeps tasks whose method is 0.
        int iPercentageEstMethod = getIntFilterValue(_projectFilter, 0);

        for(TaskBase rawTask : _rawTasks) {
            int taskPercentageEstMethod = rawTask.getPercentageEstMethod();

            if( taskPercentageEstMethod == iPercentageEstMethod ) {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * Keeps tasks whose constraint type equals the filter number. Type 0 also covers tasks with no
     * constraint at all.
     */
    private List<TaskBase> searchByConstraintType(List<TaskBase> findedTasksList) {
        if( _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        int iConstraintType = getIntFilterValue(_projectFilter, 0);

        for(TaskBase rawTask : _rawTasks) {
            TaskConstraint tc = rawTask.getTaskConstraint();

            // With the filter "0", a task without a constraint is added here and then skipped
            // below. A task whose constraint type is 0 is added by the later test.
            if( iConstraintType == 0 && tc == null ) {
                findedTasksList.add(rawTask);
            }

            if( tc == null ) {
                continue;
            }

            int taskConstraintType = tc.getConstraintType();

            if( (taskConstraintType == iConstraintType) ) {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * "Y" in any case means true, and any other non-empty value means false. For example, "N" or
     * "x" keeps the tasks not on the critical path.
     */
    private List<TaskBase> searchByCritical(List<TaskBase> findedTasksList) {
        if( _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        boolean onCP = _attrValue.equalsIgnoreCase("Y");

        for(TaskBase rawTask : _rawTasks) {
            if( (rawTask.isOnTheCriticalPath() == onCP) ) {
                findedTasksList.add(rawTask);
            }
        }
        return findedTasksList;
    }

    /**
     * Same "Y" rule as searchByCritical, tested against isArchived.
     */
    private List<TaskBase> searchByArchivedFlag(List<TaskBase> findedTasksList) {
        if( _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        boolean onArchived = _attrValue.equalsIgnoreCase("Y");

        for(TaskBase rawTask : _rawTasks) {
            if( (rawTask.isArchived() == onArchived) ) {
                findedTasksList.add(rawTask);
            }
        }
        return findedTasksList;
    }

    /**
     * Same "Y" rule as searchByCritical, tested against isLocked.
     */
    private List<TaskBase> searchByLocked(List<TaskBase> findedTasksList) {
        if( _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        boolean onLocked = _attrValue.equalsIgnoreCase("Y");

        for(TaskBase rawTask : _rawTasks) {
            if( (rawTask.isLocked() == onLocked) ) {
                findedTasksList.add(rawTask);
            }
        }
        return findedTasksList;
    }

    /**
     * Same "Y" rule as searchByCritical, tested against isMilestone.
     */
    private List<TaskBase> searchByMilestone(List<TaskBase> findedTasksList) {
        if( _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        boolean onBeMilestone = _attrValue.equalsIgnoreCase("Y");

        for(TaskBase rawTask : _rawTasks) {
            if( (rawTask.isMilestone() == onBeMilestone) ) {
                findedTasksList.add(rawTask);
            }
        }
        return findedTasksList;
    }

    /**
     * Comma-wrapped substring match on the BIA value, as in the SDA/UDA selection search. It also
     * rewrites _attrValue.
     */
    private List<TaskBase> searchByKnowledge(List<TaskBase> findedTasksList) {
        if( _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        _attrValue = "," + _attrValue + ",";
        for(TaskBase rawTask : _rawTasks) {
            String rawTaskValue = rawTask.getBiaValue(_attrRefNo);
            if( rawTaskValue != null && rawTaskValue.contains(_attrValue) ) {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * Keeps tasks whose access list includes the user with the filter's numeric key.
     */
    private List<TaskBase> searchByAccessList(List<TaskBase> findedTasksList) throws ServerException {
        int attrValue = getIntFilterValue(_projectFilter, -1);

        // A non-numeric value parses to -1, so it keeps every task, as an empty value does.
        if( attrValue == -1 || _attrValue.isEmpty() ) {
            return this._rawTasks;
        }
        User queryUser = this.userIF.getUserByUserKey(_company, attrValue);

        // An unknown user key returns the empty list rather than all tasks.
        if(queryUser != null) {
            for(TaskBase rawTask : _rawTasks) {
                if( rawTask.inAccessList(queryUser) ) {
                    findedTasksList.add(rawTask);
                }
            }
        }

        return findedTasksList;
    }

    /**
     * Compares the creator key directly with the filter number. A non-numeric or empty value keeps
     * all tasks.
     */
    private List<TaskBase> searchByCreatedBy(List<TaskBase> findedTasksList) {
        int iCreatedBy = getIntFilterValue(_projectFilter, -1);

        if(iCreatedBy == -1 || _attrValue.isEmpty() ) {
            return this._rawTasks;
        }

        for(TaskBase rawTask : _rawTasks) {
            if( rawTask.getCreatedBy() == iCreatedBy ) {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * The value is a comma list of owner keys, for example "12,15" keeps tasks owned by 12 or 15.
     * Containing "-999" inverts the search: the list is replaced by the project member keys from
     * each option's "VALUE", and tasks owned by none of them are kept.
     */
    private List<TaskBase> searchByOwnerKey(List<TaskBase> findedTasksList) throws ServerException {
        // This is a substring test, so "12,-999" also triggers member mode, and the 12 is dropped
        // when the value is replaced.
        boolean lookForOtherAuthor = (_attrValue.indexOf("-999") >= 0);

        if( lookForOtherAuthor )
        {
            StringBuilder memberBuffer = new StringBuilder();
            List<HashMap<String,String>> memberOptions = this.projectIF.getProjMemberOptions(_company, _projBase, _user, false, false);
            for (HashMap<String,String> option : memberOptions)
            {
                memberBuffer.append(option.get("VALUE"));
                memberBuffer.append(",");
            }

            this._attrValue = memberBuffer.toString(); // project members; tasks owned by none of them are kept
        }

        // Keys are compared as exact strings with Integer.toString of the owner key, so a token
        // such as " 15" with a space never matches. A trailing comma adds no token, because split
        // drops trailing empty strings.
        String[] ownerKeyArray = _attrValue.split(",");
        for(TaskBase rawTask : _rawTasks)
        {
            boolean found = false;
            for (String key : ownerKeyArray)
            {
                if ( Integer.toString(rawTask.getTaskOwnerKey()).equals(key))
                {
                    if(!lookForOtherAuthor)
                    {
                        findedTasksList.add(rawTask);
                    }

                    found = true;
                    break;
                }
            }

            // In member mode a task is kept only when no member key matched it.
            if (!found && lookForOtherAuthor)
            {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * Same list and "-999" inversion as searchByOwnerKey, applied to the task's creator key.
     */
    private List<TaskBase> searchByCreatedByUserkey(List<TaskBase> findedTasksList) throws ServerException {
        boolean lookForOtherAuthor = (_attrValue.indexOf("-999") >= 0);

        if( lookForOtherAuthor )
        {
            StringBuilder memberBuffer = new StringBuilder();
            List<HashMap<String,String>> memberOptions = this.projectIF.getProjMemberOptions(_company, _projBase, _user, false, false);
            for (HashMap<String,String> option : memberOptions)
            {
                memberBuffer.append(option.get("VALUE"));
                memberBuffer.append(",");
            }

            this._attrValue = memberBuffer.toString(); // project members; tasks created by none of them are kept
        }

        String[] createdByKeyArray = _attrValue.split(",");
        for(TaskBase rawTask : _rawTasks)
        {
            boolean found = false;
            for (String key : createdByKeyArray)
            {
                if ( Integer.toString(rawTask.getCreatedBy()).equals(key))
                {
                    if(!lookForOtherAuthor)
                    {
                        findedTasksList.add(rawTask);
                    }

                    found = true;
                    break;
                }
            }

            if (!found && lookForOtherAuthor)
            {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * Matches executer IDs through isAppointedTo, with the same inversion to project members as
     * the owner search. Here the member options are requested with the first flag set to true.
     */
    private List<TaskBase> searchByProcessExecuterId(List<TaskBase> findedTasksList) throws ServerException {
        // Unlike the owner and creator searches, this needs the whole value to equal ",-999,";
        // "-999" alone does not trigger member mode.
        boolean lookForOtherExecuter = _attrValue.equals(",-999,");

        if (lookForOtherExecuter) {
            StringBuilder memberBuffer = new StringBuilder();
            List<HashMap<String,String>> memberOptions = this.projectIF.getProjMemberOptions(_company, _projBase, _user, true, false);
            for (HashMap<String,String> option : memberOptions)
            {
                memberBuffer.append(option.get("VALUE"));
                memberBuffer.append(",");
            }
            this._attrValue = memberBuffer.toString(); // project members; tasks appointed to none of them are kept
        }

        // A value with a leading comma, such as ",5,", splits into "" and "5", so isAppointedTo is
        // also called with an empty ID.
        String[] executerIDArray = _attrValue.split(",");
        for(TaskBase rawTask : _rawTasks) {
            boolean found = false;
            for (String id : executerIDArray) {
                if ( rawTask.isAppointedTo(id)) {
                    if( !lookForOtherExecuter ) {
                        findedTasksList.add(rawTask);
                    }
                    found = true;
                    break;
                }
            }

            if (!found && lookForOtherExecuter) {
                findedTasksList.add(rawTask);
            }
        }

        return findedTasksList;
    }

    /**
     * Returns the list built during construction. When the filter value was empty, this is the
     * very list passed in as rawTasks.
     */
    public List<TaskBase> getFindTasks() {
        return this._findTasks;
    }

    /**
     * Reads the filter's own attrValue, so the comma wrapping done on _attrValue does not affect
     * parsing. Any failure, including a null value, gives defaultVal.
     */
    private int getIntFilterValue(ProjFilter projectFilter, int defaultVal) {
        try
        {
            return Integer.parseInt( projectFilter.getAttrValue() );
        }
        catch(Exception e)
        {
            return defaultVal;
        }
    }
}
