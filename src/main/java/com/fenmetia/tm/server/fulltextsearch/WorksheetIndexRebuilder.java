/*
 * Adds every worksheet of the company to the document search index, one entry per worksheet, on
 * the thread the base class starts.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.WorkSheetBase;

import java.util.List;

/**
 * build index for worksheet object (add worksheet data into Doc Search index)
 */
public class WorksheetIndexRebuilder extends RebuilderBase {
	WorksheetIndexRebuilder(String compId) throws Exception {
		setCompanyId(compId);
		init();
	}

	@Override
	protected int countJobs() {
		// The job count comes from the reindex DAO's worksheet keys, while run loads worksheets
		// through the worksheet DAO, so the two are separate queries.
		List<?> worksheetKeys = reindexDao
				.getWorksheetObjKeys(getCompanyId());
		return worksheetKeys.size();
	}

	@Override
	public void run() {
		// load all worksheets of the company
		List<WorkSheetBase> workSheets = workSheetDaoIF
				.loadWorkSheetBases(getCompanyKey());
		for (WorkSheetBase wb : workSheets) {

			// The creation date serves as both the created and the modified date of the entry.
			CtuDate createdDate = new CtuDate(wb.getCreatedAt(), this
					.getCompany().getTimeZone());

			try {
				// The last argument is Y for a disabled worksheet and N for an enabled one.
				IndexRebuilder.createLuceneSearchIndex(getCompanyId(), 0, 0, 0,
						-1, 0, 16,
						wb.getWorkSheetObjKey(),
						24,
						wb.getWorkSheetName(), wb.getWorkSheetDesc(), false, "",
						wb.getCreatedBy(), createdDate.getYYYYMMDD(),
						createdDate.getYYYYMMDD(), "",
						wb.isWorkSheetEnabledFlag() ? "N" : "Y");
			} catch (Exception e) {
				logger.error("create indexes for worksheet failed: {} {}",
						wb.getWorkSheetObjKey(), e.getMessage());
			}
			increaseFinishJobs();
		}
	}
}
