/*
 * Writes search index entries for newly added tasks of one project on a separate thread. The
 * constructor loads the company and the project at once through the injected services, so lookup
 * failures reach the creator as ServerException. doHelp starts a new thread that runs run. run
 * indexes each task in list order through SearchIF, passing the creation and modification dates as
 * integers in YYYYMMDD form. Exceptions thrown while indexing happen on that background thread,
 * not in the caller of doHelp.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.SearchIF;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

// dependencies are injected before the constructor runs, since init() needs them
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class SearchIndexBuilder implements Helper, Runnable
{    
	private Logger _cat = LoggerFactory.getLogger(this.getClass());
   
    private List<TaskBase> newTasks;
    
    private ProjSda projSda;
    private ProjUda projUda;
    
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private SearchIF searchIF;

    private Company comp;
    private Project proj;

    private int companyKey;
    private int projObjKey;
    
    public SearchIndexBuilder(int companyKey, int projObjKey, List<TaskBase> newTasks) throws ServerException
    {
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;
        
        this.newTasks = newTasks;

        init();
    }

    private void init() throws ServerException
    {
        comp = companyIF.findCompany(companyKey);
        proj = projectIF.getProject(comp, projObjKey);

        projSda = proj.getProjAttribute().getProjSda();
        projUda = proj.getProjAttribute().getProjUda();
    }

    public void doHelp()
    {
        _cat.debug(newTasks.size()+" tasks need to be indexed");
        // Returns at once; the newTasks list is iterated later on the new thread, so it must not
        // be changed after this call.
        new Thread(this).start();
    }
    
    private void createSearchIndex(TaskBase task){
        int createdAt = 0;
        int lastModifiedAt = 0;
        
        // dates that cannot be converted stay 0
        try
        {
            // A missing or unconvertible date is swallowed here, so that task is still indexed
            // with 0 in place of the date.
            createdAt = new CtuDate(task.getCreatedAt()).getYYYYMMDD();
        }
        catch (Exception ignore)
        {
        }
        try
        {
        	lastModifiedAt = new CtuDate(task.getLastModifiedAt()).getYYYYMMDD();
        }
        catch (Exception ignore)
        {
        }
        // This sets the summary on the caller's task object itself, before indexing, so the
        // summary the index receives is the task name.
        task.setLuceneSummary(task.getName());
        searchIF.createSearchIndex(comp, 3, task, createdAt, lastModifiedAt);
    }

    public void run(){
        for (TaskBase taskBase : newTasks)
        {
            createSearchIndex(taskBase);
        }
    }

}
