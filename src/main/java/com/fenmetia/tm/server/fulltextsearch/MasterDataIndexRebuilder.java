/*
 * Rebuilds search entries for a company's master data, one job per worksheet. run loads each
 * worksheet's master data records and passes each to IndexRebuilder.createLuceneSearchIndex with
 * fixed numeric arguments and with the created and modified dates converted in the company's time
 * zone. Progress advances once per worksheet, matching countJobs, which counts worksheet keys.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.MasterDataBase;

import java.util.List;

public class MasterDataIndexRebuilder extends RebuilderBase{

	MasterDataIndexRebuilder(String compId) throws Exception{	
		this.setCompanyId(compId);
		super.init();
	}

	@Override
	protected int countJobs() {
		return reindexDao.getWorksheetObjKeys(getCompanyId()).size();
	}

	@Override
	public void run() {
		List<Integer> worksheetObjKeys = reindexDao.getWorksheetObjKeys(getCompanyId());
		for (int worksheetObjKey : worksheetObjKeys){
			List<MasterDataBase> masterDataBases = masterDataDaoIF.loadWorkSheetMasterDatas(getCompanyKey(),worksheetObjKey);
			for(MasterDataBase mb : masterDataBases){
				CtuDate createdDate =  new CtuDate(mb.getCreatedAt(), getCompany().getTimeZone());
				CtuDate lastModifiedDate = new CtuDate(mb.getLastModifiedAt(), getCompany().getTimeZone());
				try {
					IndexRebuilder.createLuceneSearchIndex(getCompanyId(),
							mb.getWorkSheetObjKey(), 0,
							mb.getWorkSheetObjKey(), 21,
							0, 17,
							mb.getMasterDataObjKey(), 25,
							mb.getMasterDataName(), mb.getMasterDataDesc(), false,
							mb.getAttributeData(),
							mb.getCreatedBy(), createdDate.getYYYYMMDD(), lastModifiedDate.getYYYYMMDD(),
							mb.getKnowledgeTypes(), mb.getIsArchivedFlag());
				} catch (Exception e) {
					// A failing record is logged and skipped, and its worksheet still counts as
					// finished.
					logger.error("create indexes for masterData failed: {} {}",
											mb.getMasterDataObjKey(), e.getMessage());
				}
			}
			increaseFinishJobs();
		}
	}
}
