package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
* The DailyReportIFImpl class implements the DailyReportIF interface and provides methods for managing daily report equipment category settings, questions, and materials.
* It uses DailyReportDaoIF for data access operations.
*/
@Service
public class DailyReportIFImpl implements DailyReportIF
{
	@Autowired
	private DailyReportDaoIF dailyReportDao;
	@Autowired
	private GenKey genKey; 
	
	// ------------------------------------------------------------------------
	// DailyReportEquipmentCategorySetting related methods
	// ------------------------------------------------------------------------
	/**
	 * Updates the daily report equipment category settings listed in the form for a given project,
	 * then resequences them.
	 * 
	 * @param companyKey
	 *            The company key for the company associated with the project.
	 * @param projObjKey
	 *            The project object key for the project to update the daily report equipment category settings for.
	 * @param fs
	 *            The form setting containing the new values for the daily report equipment category settings.
	 */
	@Transactional
	public void batchUpdateDailyReportEquipmentCategorySetting(int companyKey, int projObjKey, FormSetting fs) {
		// get row no from form
		List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("eqSettingRowNo"), ",");
		// The rows are taken from the comma-separated eqSettingRowNo value, and only the rows
		// listed there are read from the form.
		for (String rowNo : rowNoList) {
			// Each row's fields share the row number as a suffix; for example, row "3" reads
			// categoryObjKey_3, category_code_3 and category_unit_3.
			String suffix = "_" + rowNo;
			int categoryObjKey = fs.getInt("categoryObjKey"+suffix, 0);
			// A row without a categoryObjKey field, or with 0, falls back to 0 and is skipped, so
			// it gets no update; the resequencing after the loop still runs.
			if(categoryObjKey == 0){
				continue;
			}
			dailyReportDao.updateDailyReportEquipmentCategorySetting(companyKey, projObjKey, categoryObjKey,
								fs.getValue("category_code"+suffix), fs.getValue("category_unit"+suffix));
		}
		// apply the sequence numbers given in the form
		resequenceDailyReportEquipmentCategorySetting(companyKey, projObjKey, fs);
	}

	/**
	 * Deletes the daily report equipment category settings listed in the form for a given project,
	 * then resequences the remaining ones.
	 * 
	 * @param companyKey
	 *            The company key for the company associated with the project.
	 * @param projObjKey
	 *            The project object key for the project to delete the daily report equipment category settings for.
	 * @param fs
	 *            The form setting containing the daily report equipment category settings to delete.
	 */
	@Transactional
	public void batchDeleteDailyReportEquipmentCategorySetting(int companyKey, int projObjKey, FormSetting fs) {
		// get row no from form
		List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("eqSettingRowNo"), ",");
		// Each setting and all of its categories are deleted inside this one transaction, so a
		// runtime failure on a later row also rolls back the earlier rows.
		for (String rowNo : rowNoList) {
			String suffix = "_" + rowNo;
			int categoryObjKey = fs.getInt("categoryObjKey"+suffix, 0);
			// Rows whose key is missing or 0 are skipped. The resequence below runs even if every
			// row was skipped.
			if(categoryObjKey == 0) {
				continue;
			}
			//Delete equipment category setting
			dailyReportDao.deleteDailyReportEquipmentCategorySetting(companyKey, projObjKey, categoryObjKey);
			//Delete all equipment categories under equipment category setting
			dailyReportDao.deleteAllDailyReportEquipmentCategories(companyKey, projObjKey, categoryObjKey);
		}
		// close the gaps left in the sequence numbers
		resequenceDailyReportEquipmentCategorySetting(companyKey, projObjKey, null);
	}
	
	// ------------------------------------------------------------------------
	// DailyReportMaterialSetting Methods
	// ------------------------------------------------------------------------	
	
	/**
	 * Get daily report material by daily report material key
	 * @param companyKey 		the company key
	 * @param rootObjKey 		the root object key
	 * @param materialObjKey 	the material object key
	 * @return DailyReportMaterial A daily report material
	 */
	@Transactional
	public DailyReportMaterial getDailyReportMaterial(int companyKey, int rootObjKey, int materialObjKey){
		return dailyReportDao.loadDailyReportMaterial(companyKey, rootObjKey, materialObjKey);
	}
	
	/**
	 * Get all daily report materials that are related to root project/contract object
	 * @param companyKey 	the company key
	 * @param rootObjKey 	the root object key
	 * @return List of daily report materials
	 */
	@Transactional
	public List<DailyReportMaterial> getDailyReportMaterials(int companyKey, int rootObjKey){
		return dailyReportDao.loadDailyReportMaterials(companyKey, rootObjKey);
	}
	
	/**
	 * Get all daily report material quantity including cumulative total that are related to daily report/root object
	 * @param dailyReportKey 	the daily report key
	 * @param rootObjKey 		the root object key
	 * @return List of daily report materials
	 */
	@Transactional
	public List<DailyReportMaterial> getDailyReportMaterialQuantity(int dailyReportKey, int rootObjKey){
		// Unlike the other lookups, this one takes no company key; it is looked up by the daily
		// report key and root object key only.
		return dailyReportDao.loadDailyReportMaterialQuantityWithCumulativeTotal(dailyReportKey, rootObjKey);
	}

}
