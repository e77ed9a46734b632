/*
 * Around advice on TaskDao and SPProjDao methods that load one task or a list of tasks attaches
 * each returned task's project attribute and then calls computeIsArchivedFlag on it. Single tasks
 * and SP task lists go through injectProjAttribute, which fetches the attribute once per task.
 * TaskDao lists go through postProcess, which fetches once for the first task's project, reuses
 * that attribute and WBS item map for every task of the same project and company, and then
 * resolves the rest in parallel. ServerExceptions from these lookups are logged, not rethrown.
 */
package com.fenmetia.tm.aspect;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.TaskBase;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class TaskBaseView extends BaseClass {

    private static final Logger _cat = LoggerFactory.getLogger(TaskBaseView.class);

    /**
     * Marks a DAO method that loads one task (a TaskBase, or a subclass from an SPProjDao). Such a
     * method is woven by loadTaskPointcut, whose advice gives the loaded task its project
     * attribute and archived flag; the marker names that at the method.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface TaskPointCut {
    }

    /**
     * Marks an SPProjDao method that loads a list of SP tasks. Such a method is woven by
     * loadSPTasksPointcut, whose advice gives every task its project attribute and archived flag.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface SPTaskPointCut {
    }


    // Only matches while running in production mode
    @Pointcut("(execution(com.fenmetia.tm.data.TaskBase com.fenmetia.tm.data.dao.TaskDao+.*(..)) || "
        +	"execution(com.fenmetia.tm.data.TaskBase+ com.fenmetia.tm.data.SPProjDao+.*(..))) && if()")
    public static boolean loadTaskPointcut() { return PRODUCTION_MODE; }

    /**
     * The single task is wrapped in a one-element list so the list helpers can be reused. A
     * ServerException from the DAO call or the archived-flag step is logged and swallowed, so the
     * caller then gets null or a task that may lack its attribute.
     */
    @Around("loadTaskPointcut()")
    public Object aroundLoadTask(ProceedingJoinPoint pjp) throws Throwable {
        Object task = null;
        try {
            task = (Object)pjp.proceed();
            if (task != null) {
                List<TaskBase> tasks = Arrays.asList((TaskBase)task);
                injectProjAttribute(tasks);
                computeIsArchivedFlag(tasks);
            }
        } catch (ServerException e) {
            _cat.warn("loadTaskPointcut failed", e);
        }
        return task;
    }

    // Only matches while running in production mode
    @Pointcut("execution(java.util.List<com.fenmetia.tm.data.TaskBase> com.fenmetia.tm.data.dao.TaskDao+.*(..)) && if()")
    public static boolean loadTasksPointcut() { return PRODUCTION_MODE; }

    @SuppressWarnings("unchecked")
    @Around("loadTasksPointcut()")
    public List<TaskBase> aroundLoadTasks(ProceedingJoinPoint pjp) throws Throwable {
        List<TaskBase> tasks = (List<TaskBase>)pjp.proceed();
        // A null or empty list passes through postProcess untouched.
        postProcess(tasks);
        return tasks;
    }

    // Only matches while running in production mode
    @Pointcut("execution(java.util.List<com.fenmetia.tm.data.TaskBase+> com.fenmetia.tm.data.SPProjDao+.*(..)) && if()")
    public static boolean loadSPTasksPointcut() { return PRODUCTION_MODE; }

    @Around("loadSPTasksPointcut()")
    public List<SPTaskBase> aroundLoadSPTasks(ProceedingJoinPoint pjp) throws Throwable {
        // Unlike the TaskDao list advice, every task here gets its own attribute lookup, with no
        // reuse across tasks of one project.
        List<SPTaskBase> tasks = (List<SPTaskBase>)pjp.proceed();
        injectProjAttribute(tasks);
        computeIsArchivedFlag(tasks);
        return tasks;
    }

    /**
     * Example: tasks A and B are in project 5 of company 1, and task C is in project 7. Project 5
     * takes one attribute lookup, shared by A and B, while C lands in unfinishedTasks and gets its
     * own lookup and WBS map. If the first task's attribute lookup throws a ServerException, it is
     * logged and no task in the list is processed.
     */
    private void postProcess(List<TaskBase> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            TaskBase first = tasks.get(0);
            int projKeyOfFirst = first.getProjObjKey();
            int companyKeyOfFirst = first.getCompanyKey();
            try {
                ProjAttribute projAttrOfFirst = projectIF.getProjAttribute(companyKeyOfFirst, projKeyOfFirst);
                Map wbsItemTableOfFirst = getWbsItemMap(projKeyOfFirst);
                List<TaskBase> unfinishedTasks = new ArrayList<TaskBase>();
                // Tasks of the first task's project reuse its attribute and WBS table
                tasks.stream().forEach(t -> {
                    int projObjKey = t.getProjObjKey();
                    int companyKey = t.getCompanyKey();
                    // Both keys must match, because the attribute is fetched by company and
                    // project.
                    if (projObjKey == projKeyOfFirst && companyKey == companyKeyOfFirst) {
                        // Here the attribute is set even when the lookup returned null, unlike the
                        // branch below.
                        t.setProjAttribute(projAttrOfFirst);
                        computeIsArchivedFlag(t, wbsItemTableOfFirst);
                    } else {
                        unfinishedTasks.add(t);
                    }
                });
                if (unfinishedTasks.size() > 0) {
                    // The remaining tasks are resolved concurrently. A failed attribute lookup is
                    // only logged, and the WBS map is still fetched for that task.
                    unfinishedTasks.parallelStream().forEach(t -> {
                        int projObjKey = t.getProjObjKey();
                        int companyKey = t.getCompanyKey();
                        try {
                            ProjAttribute projAttr = projectIF.getProjAttribute(companyKey, projObjKey);
                            if (projAttr != null) {
                                t.setProjAttribute(projAttr);
                            }
                        } catch (ServerException e) {
                            _cat.warn("injectProjAttribute failed, companyKey: {}, projObjKey: {}", companyKey, projObjKey);
                        }
                        computeIsArchivedFlag(t, getWbsItemMap(t.getProjObjKey()));
                    });
                }
            } catch (ServerException e) {
                _cat.warn("injectProjAttribute failed, companyKey: {}, projObjKey: {}", companyKeyOfFirst, projKeyOfFirst);
            }
        }
    }

    /**
     * The catch wraps the whole loop, so the first task whose lookup fails ends the loop and the
     * tasks after it get no new attribute. A null list is skipped.
     */
    private void injectProjAttribute(List<? extends TaskBase> tasks) {
        try {
            if (tasks != null) {
                for (TaskBase task : tasks) {
                    injectProjAttribute(task);
                }
            }
        } catch (Exception e) {
            _cat.warn("injectProjAttribute failed", e);
        }
    }

    private void injectProjAttribute(TaskBase task) throws ServerException {
        int projObjKey = task.getProjObjKey();
        int companyKey = task.getCompanyKey();
        ProjAttribute attr = getProjAttribute(companyKey, projObjKey);
        task.setProjAttribute(attr);
    }

    /**
     * A missing attribute becomes a ServerException, so this path never sets a null attribute on a
     * task.
     */
    private ProjAttribute getProjAttribute(int companyKey, int projObjKey) throws ServerException {
        ProjAttribute projAttr = projectIF.getProjAttribute(companyKey, projObjKey);
        if (projAttr == null) {
            throw new ServerException("ProjAttribute should not be null!");
        }
        return projAttr;
    }
}
