/*
 * Rebuilds the search entries of one project on a background thread. It indexes the project, then
 * its topics, then its tasks, through SearchIF.createSearchIndex with search types 1, 2 and 3. The
 * company is resolved in the constructor and supplies the key and time zone used by every handler.
 * Task progress is published as "i/total" through SynchronizedIndexBuilder.setProjectProgress. run
 * always clears the project lock at the end, though this class never sets it.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.SynchronizedIndexBuilder;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjIndexBuilder implements Runnable {

	private Application app;
	private String domainID;
	private String companyID;
	private int projObjKey;
	private Company company;
	private static final Logger cat = LoggerFactory.getLogger(ProjIndexBuilder.class);
	private static final Logger _cat = cat;

	/**
	 * These beans are looked up when the fields are initialized, before the constructor body runs,
	 * so the application context must be ready when an instance is built.
	 */
	private CompanyIF companyIF = AppUtil.getApplicationContext().getBean(CompanyIF.class);
	private ObjIF objIF = AppUtil.getApplicationContext().getBean(ObjIF.class);
	private ProjectIF projectIF = AppUtil.getApplicationContext().getBean(ProjectIF.class);
	private SearchIF searchIF = AppUtil.getApplicationContext().getBean(SearchIF.class);
	private TaskIF taskIF = AppUtil.getApplicationContext().getBean(TaskIF.class);
	private TopicIF topicIF = AppUtil.getApplicationContext().getBean(TopicIF.class);

	public ProjIndexBuilder(String domID, String comID, int pKey) throws ServerException {

		this.domainID = domID;
		this.companyID = comID;
		this.projObjKey = pKey;

		company = companyIF.findCompany(domainID, companyID);
	}

	public void runInBackground() {
		// Each call starts a new thread; calling it twice rebuilds the same project twice
		// concurrently.
		new Thread(this).start();
	}


	@Override
	public void run() {

		try {
			rebuildProjIndexes();
		} finally {
			// Releases the project lock once the rebuild ends, whether it returns or throws.
			SynchronizedIndexBuilder.setProjectLock(projObjKey, false);
		}

	}

	private void rebuildProjIndexes() {
		// A ServerException in any step skips the later steps; for example, a failing handleProj
		// leaves topics and tasks unindexed. Other exceptions propagate to run, which still
		// releases the lock.
		try {
			handleProj();
			handleTopics();
			handleTasks();
		} catch (ServerException e) {
			cat.warn("rebuild proj search indexes failed. {}", projObjKey);
		}
	}

	/**
	 * Index proj object
	 */
	private void handleProj() throws ServerException {
		ProjectBase proj = projectIF.getProjectBase(company.getCompanyKey(), projObjKey);
		CtuDate cDate;
		// If creation time cannot be converted, today's date is used so the project is still
		// indexed; that one date serves as both the created and the modified date.
		try {
			cDate = new CtuDate(proj.getCreatedAt(), company.getTimeZone());
		} catch (Exception e) {
			cDate = new CtuDate();
			cDate.setToToday();
		}

		StringBuilder sb = new StringBuilder();
		// The parts are joined with a space; a null part is skipped.
		appendPart(sb, proj.getObjective());
		appendPart(sb, proj.getDeliverables());
		appendPart(sb, proj.getBudget());
		appendPart(sb, proj.getResources());
		appendPart(sb, proj.getAssumptions());
		appendPart(sb, proj.getConstraints());
		appendPart(sb, proj.getOthers());

		// Summary is the project name, description the project description, and attributeData the
		// joined parts.
		searchIF.createSearchIndex(this.company, 0,
				0,
				-1,
				projObjKey, // objectKey
				-1,
				1, //searchType
				proj.getProjName(), proj.getProjDesc(), false, //descIsHTML
				sb.toString(), //attributeData
				proj.getCreatedBy(), // createdBy
				cDate.getYYYYMMDD(), cDate.getYYYYMMDD(),
				proj.getKnowledgeTypes(),
				proj.getIsArchivedFlag());
	}


	/**
	 * Adds the separator only once the builder holds text, so there is no leading space: "A",
	 * null, "B" gives "A B". Non-string parts are appended through their text form.
	 */
	private static void appendPart(StringBuilder sb, Object part) {
		if (part == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append(' ');
		}
		sb.append(part);
	}

	/**
	 * Index project topic items
	 * @throws ServerException
	 */
	private void handleTopics() throws ServerException {
		List<TopicBase> topics = topicIF.getAllTopics(projObjKey);
		for (TopicBase topic : topics) {
			CtuDate cDate;
			try {
				cDate = new CtuDate(topic.getCreatedAt(), company.getTimeZone());
			} catch (Exception e) {
				cDate = new CtuDate();
				cDate.setToToday();
			}

			// Topics use their creation date for both created and modified, with the same fallback
			// to today.
			searchIF.createSearchIndex(this.company, 2, topic, cDate.getYYYYMMDD(), cDate.getYYYYMMDD());
		}
	}

	/**
	 * Index Tasks within this Project
	 * @throws ServerException
	 */
	private void handleTasks() throws ServerException {
		int i = 0;
		List<TaskBase> tasks = taskIF.findTasks(this.projObjKey, "");
		int total = tasks.size();

		cat.debug("Tasks of Project {} = {}", projObjKey, tasks.size());
		for (TaskBase task : tasks) {
			// Incrementing first makes the published progress 1-based and set before the task is
			// indexed: with five tasks the first reads "1/5" and the last "5/5".
			i++;
			// record the progress
			String progress = i + "/" + total;
			SynchronizedIndexBuilder.setProjectProgress(projObjKey, progress);
			CtuDate cDate;
			try {
				cDate = new CtuDate(task.getCreatedAt(), company.getTimeZone());
			} catch (Exception e) {
				cDate = new CtuDate();
				cDate.setToToday();
			}
			CtuDate mDate;
			try {
				// The modified date falls back to today separately, so a bad modified time does
				// not affect the created date.
				mDate = new CtuDate(task.getLastModifiedAt(), company.getTimeZone());
			} catch (Exception e) {
				mDate = new CtuDate();
				mDate.setToToday();
			}
			if (cat.isDebugEnabled()) {
				cat.debug("handle task: {} , key= {}, proj_obj_key: {}, progress: {}",
						task.getName(), task.getTaskObjKey(), projObjKey, progress);
			}
			// Sets the summary to the task name on the loaded task object itself, before it is
			// indexed.
			task.setLuceneSummary(task.getName());
			searchIF.createSearchIndex(this.company, 3, task, cDate.getYYYYMMDD(),
					mDate.getYYYYMMDD());
		}
	}
}
