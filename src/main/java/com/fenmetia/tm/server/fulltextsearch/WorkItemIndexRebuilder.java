/*
 * Reindexes all work items of a company, one search entry each, on the thread the base class
 * starts. For each item, run checks whether its parent is an iteration and looks up the owner. It
 * then builds the searchable text from the padded id, the owner name, the summary and the
 * description.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkItem;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class WorkItemIndexRebuilder extends RebuilderBase {

	/**
	 * Calls the base init directly, since nothing else has to be loaded before the thread starts.
	 */
	public WorkItemIndexRebuilder(String compId) throws Exception {
		setCompanyId(compId);
		super.init();
	}

	@Override
	protected int countJobs() {
		return workItemDaoIF.loadAllCompanyWorkItem(getCompanyKey()).size();
	}

	@Override
	public void run() {
		// load all work items of the company
		List<WorkItem> workItems = workItemDaoIF
				.loadAllCompanyWorkItem(getCompanyKey());
		for (WorkItem workItem : workItems) {
			try {

				Optional<?> iteration = iterationDaoIF.getIteration(
						getCompanyKey(), workItem.getProjObjKey(),
						workItem.getParentObjKey());
				// parent is an iteration (25) unless none is found (3)
				int parentObjType = 25;

				if (iteration.isEmpty()) {
					parentObjType = 3;
				}

				// Both date arguments below use today rather than the item's own timestamps.
				CtuDate date = new CtuDate();
				date.setToToday();
				User owner = userIF.getUserByUserKey(getCompany(),
						workItem.getOwnerObjKey());

				// searchable data:
				// work item id (5 digit) + owner + workitem summary +
				// description
				String id = String.format("%05d", workItem.getId());
				// A missing owner adds nothing; an existing owner adds its display name, or an
				// empty string if that is null, followed by a space.
				String ownerDisplay = owner != null
						? Objects.toString(owner.getDisplayName(), "") + " "
						: "";
				String summary = Objects.toString(workItem.getSummary(), "");
				IndexRebuilder.createLuceneSearchIndex(getCompanyId(), workItem.getProjObjKey(), 0, // topicObjKey
						workItem.getParentObjKey(), parentObjType, // parentObjKey
						// ->
						// worksheetObjKey
						// or
						// iterationObjKey
						0, // msgObjKey
						-999, // udaSet
						workItem.getWorkItemObjKey(), // docObjKey
						26, // objType
						workItem.getSummary(), // filename
						"", // fileExtension
						false, // revInd
						id + " " + ownerDisplay + summary + " "
								+ Objects.toString(workItem.getDescription(),
										""), // docContent
						100, // latestRevKey
						date.getYYYYMMDD(), date.getYYYYMMDD(), "",
						workItem.isArchived() ? "Y" : "N");
			} catch (Exception e) {
				logger.error("fail to index workItem: {} {}",
						workItem.getWorkItemObjKey(), e.getMessage());
			}
			// Outside the try, so an item that failed to index still counts toward progress.
			increaseFinishJobs();
		}

	}

}
