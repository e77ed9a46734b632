package com.fenmetia.tm.server;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.DailyReportAdditionalAttr;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.server.batchprocess.DailyReportExcelParser;
import java.util.Optional;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each table setting has its own method, so saving one field never overwrites another.
 */
@Service
public class DailyReportIFImpl implements DailyReportIF {

	@Autowired
	private DailyReportDaoIF dailyReportDao;

	@Transactional
	public void updateDailyReportAdditionalAttrTableTitle(int companyKey, int projObjKey, FormSetting fs) {
		// Read-then-write upsert: the lookup and the update or create run in one transaction, so
		// one call writes once for this company and project.
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		// The form value is stored as given, with no check for empty or missing input.
		final String tableTitle = fs.getValue("table_title");
		if(additionalAttr.isPresent()) {
			// isPresent was checked, so orElse never returns null here.
			DailyReportAdditionalAttr attrs = additionalAttr.orElse(null);
			attrs.setTableTitle(tableTitle);
			// The loaded attributes are written back whole, so every field except the table title
			// keeps its stored value.
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			// A new row gets only the table title; all other attributes keep the defaults of a new
			// DailyReportAdditionalAttr.
			DailyReportAdditionalAttr attrs = new DailyReportAdditionalAttr();
			attrs.setTableTitle(tableTitle);
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

	@Transactional
	public void updateDailyReportAdditionalAttrTableFooter(int companyKey, int projObjKey, FormSetting fs) {
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		final String tableFooter = fs.getValue("table_footer");
		if(additionalAttr.isPresent()) {
			DailyReportAdditionalAttr attrs = additionalAttr.orElse(null);
			attrs.setTableFooter(tableFooter);
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			DailyReportAdditionalAttr attrs = new DailyReportAdditionalAttr();
			attrs.setTableFooter(tableFooter);
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

	@Transactional
	public void updateDailyReportAdditionalAttrTableSubtitle(int companyKey, int projObjKey, FormSetting fs) {
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		final String tableSubtitle = fs.getValue("table_subtitle");
		if(additionalAttr.isPresent()) {
			DailyReportAdditionalAttr attrs = additionalAttr.orElse(null);
			attrs.setTableSubtitle(tableSubtitle);
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			DailyReportAdditionalAttr attrs = new DailyReportAdditionalAttr();
			attrs.setTableSubtitle(tableSubtitle);
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

	@Transactional
	public void updateDailyReportAdditionalAttrTableHoliday(int companyKey, int projObjKey, FormSetting fs) {
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		// The holiday setting is handled as the raw form string, not as a boolean.
		final String isHolidayIncluded = fs.getValue("is_holiday_included");
		if(additionalAttr.isPresent()) {
			DailyReportAdditionalAttr attrs = additionalAttr.orElse(null);
			attrs.setIsHolidayIncluded(isHolidayIncluded);
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			DailyReportAdditionalAttr attrs = new DailyReportAdditionalAttr();
			attrs.setIsHolidayIncluded(isHolidayIncluded);
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

	// Stores the Excel auto-fill field and column settings, creating the attributes when none exist yet
	@Transactional
	public void updateDailyReportAdditionalAttrAutoFillField(int companyKey, int projObjKey, DailyReportExcelParser.Parameters params) {
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		// The flag is kept so that the same branch that picked the object also picks update or
		// create.
		boolean isPresent = additionalAttr.isPresent();
		DailyReportAdditionalAttr attrs = null;
		if(isPresent) {
			attrs = additionalAttr.orElse(null);
		} else {
			attrs = new DailyReportAdditionalAttr();
		}

		// Only these Excel fields are overwritten; the stored title, subtitle, footer and holiday
		// setting keep their values.
		attrs.setWeatherAmField(params.weatherAmField);
		attrs.setWeatherPmField(params.weatherPmField);
		attrs.setReportDateField(params.reportDateField);

		attrs.setContractItemCol(params.contractItemCol);
		attrs.setContractUsageAmountCol(params.contractUsageAmountCol);
		attrs.setContractNoteCol(params.contractNoteCol);

		attrs.setMtNameCol(params.mtNameCol);
		attrs.setMtUsageAmountCol(params.mtUsageAmountCol);
		attrs.setMtNoteCol(params.mtNoteCol);

		attrs.setHrNameCol(params.hrNameCol);
		attrs.setHrUsageAmountCol(params.hrUsageAmountCol);

		attrs.setEqNameCol(params.eqNameCol);
		attrs.setEqUsageAmountCol(params.eqUsageAmountCol);

		if(isPresent) {
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

}
