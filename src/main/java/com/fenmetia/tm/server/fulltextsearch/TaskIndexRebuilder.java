/*
 * Reindexes every task of a company, project by project, on the thread started by the base class.
 * For each task, run works out the topic and the created and modified dates, then writes one
 * search index entry.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskBase;

import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;

class TaskIndexRebuilder extends RebuilderBase {
	private List<Integer> projKeys;

	TaskIndexRebuilder(String compId) throws Exception {
		setCompanyId(compId);
		init();
	}

	/**
	 * projKeys must be filled before super.init, because super.init starts the thread whose run
	 * iterates over it.
	 */
	protected void init() throws Exception {
		projKeys = loadProjKeys();
		super.init();
	}

	@Override
	protected int countJobs() {
		return reindexDao.getNumberOfTotalTasks(getCompanyId());
	}

	@Override
	public void run() {
		int topicObjKey = -1;
		int parentType = -1;
		for (int projObjKey : projKeys) {
			List<TaskBase> tasks = taskIF.findTasks(projObjKey, "");
			for (TaskBase task : tasks) {
				// Reset for each task so that a topic found for the previous task does not carry
				// over.
				topicObjKey = -1;
				parentType = -1;
				try {
					parentType = objIF.getObjType(getCompanyKey(),
							task.getParentObjKey());
				} catch (EmptyResultDataAccessException e) {
					// When the parent type cannot be read, parentType stays -1 and the task is
					// indexed without a topic.
					logger.warn("get parent type for task {} fails ! {}",
							task.getTaskObjKey(), e.getMessage());
				}
				// parent type 2: task belongs to a topic
				if (parentType == 2)
					topicObjKey = task.getParentObjKey();

				CtuDate cDate = new CtuDate();
				// Both dates fall back to today if conversion with the company time zone fails, so
				// one bad timestamp does not skip the task.
				try {
					// TODO : use default time zone or set index rebuilder
					// Timzone as parameter?
					cDate = new CtuDate(task.getCreatedAt(), getCompany()
							.getTimeZone());
				} catch (Exception e) {
					cDate.setToToday();
				}

				CtuDate mDate = new CtuDate();
				try {
					mDate = new CtuDate(task.getLastModifiedAt(), getCompany()
							.getTimeZone());
				} catch (Exception e) {
					mDate.setToToday();
				}

				try {
					IndexRebuilder.createLuceneSearchIndex(getCompanyId(),
							projObjKey, topicObjKey, task.getParentObjKey(),
							task.getParentObjType(), task.getTaskObjKey(),
							task.getUdaSet(), task.getTaskObjKey(),
							3, task.getName(),
							task.getTaskDesc(), false,
							IndexRebuilder.computeUda(task),
							task.getCreatedBy(), cDate.getYYYYMMDD(),
							mDate.getYYYYMMDD(), task.getKnowledgeTypes(),
							task.getIsArchivedFlag());
				} catch (Exception e) {
					logger.warn("create indexes for task: {} fails ! {}",
							task.getTaskObjKey(), e.getMessage());
				}

				// Outside the try, so a task whose entry failed still advances progress.
				increaseFinishJobs();
				logger.trace("process task {} done", task.getTaskObjKey());
			}
		}

		logger.trace("process tasks all done");
	}
}
