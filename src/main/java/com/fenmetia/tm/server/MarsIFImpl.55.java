package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings("rawtypes")
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
        ConfigurableObject {
    final static Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

    @Autowired
    private GenKey genKey;

    @Override
    @Transactional
    public MarsReport createMarsReport(Company company, User user, FormSetting marsRptFs, FormSetting marsModuleFs, FormSetting marsModuleFs2) {
        try {
            int marsReportKey = this.genKey.genKey("task_report_key");
            int reportType = marsRptFs.getInt("report_type", -1);
            MarsReport marsReport = MarsReport.newInstance(company.getCompanyKey(), user.getUserKey(), reportType, marsReportKey);
            marsReport.fromFormSetting(null, marsRptFs, marsModuleFs, marsModuleFs2, "", user.getResourceBundle(), company, user);
            marsReport.store(company, user);
            return marsReport;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public MarsReport updateMarsReport(Company company, User user, FormSetting marsRptFs, FormSetting marsModuleFs, FormSetting marsModuleFs2) {
        try {
            int marsReportKey = marsRptFs.getInt("report_key", -1);
            MarsReport marsReport = this.getMarsReport(marsReportKey);
            if( marsReport == null ) {
                LOGGER.warn("updateMarsReport(): MarsReport(reportKey="+marsReportKey+") not found!");
                return null;
            }
            marsReport.fromFormSetting(null, marsRptFs, marsModuleFs, marsModuleFs2, "", user.getResourceBundle(), company, user);
            marsReport.store(company, user);
            marsReport.getMarsReportHandler(company, user).storeMarsReportRule();
            return marsReport;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void deleteMarsReport(FormSetting fs) {
        try {
            int reportKey = fs.getInt("report_key", -1);
            MarsReport marsReport = this.getMarsReport(reportKey);
            if( marsReport == null ) {
                LOGGER.warn("deleteMarsReport(): MarsReport(reportKey="+reportKey+") not found!");
                return;
            }
            marsReport.removeAutoEmail();
            marsReport.remove();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void updateMarsReportEmailInfo(Company company, User user, MarsReport marsReport, FormSetting fs) {
        try {
            marsReport.setupAutoEmail(company, user, fs);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
	public void removeMarsReportAutoEmail(MarsReport rpt) {
        try {
            rpt.removeAutoEmail();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

    @Override
    @Transactional
    public void setFreqMarsReportForUser(User user, FormSetting reportFs) {
        try {
            int marsReportKey = reportFs.getInt("report_key", -1);
            MarsReport marsReport = this.getMarsReport(marsReportKey);
            if( marsReport == null ) {
                LOGGER.warn("setFreqMarsReportForUser(): MarsReport(reportKey="+marsReportKey+") not found!");
                return;
            }
            if( reportFs.containsKey("isFreqReport") ) {
                int userKey = user.getUserKey();
                boolean asFreq = reportFs.getValue("isFreqReport").equalsIgnoreCase("Y");
                marsReport.setFreqForUser(userKey, asFreq);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
	public void validateCustomizeIssueReportQuery(FormSetting reportFs, Company company, ValidationException ve,
			CtuResourceBundle rb) {
        try {
		int issueTypeKey = reportFs.getInt("issue_type", -1);
		if (company.hasPMModule() || company.hasAMModule() || company.hasWMModule() || company.hasMeetingModule() ) {
			if (reportFs.getValue("issue_source_nonProj").equalsIgnoreCase("Y") || reportFs.getValue("issue_source_proj").equalsIgnoreCase("Y")
					|| reportFs.getValue("issue_source_worksheet").equalsIgnoreCase("Y") || reportFs.getValue("issue_source_meeting").equalsIgnoreCase("Y")) {

			} else {
				ve.addMessage("issue_source",
						rb.getString("wm.label.issue_source"), false,
						rb.getString("msg.validation.at_least_select_one_item"));
				reportFs.markLabel("issue_source");
			}
		}

		BasicValidation.validateDateOrder(reportFs, "issue_created_at_1",
				rb.getString("wm.label.issue_created_at")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_end_time"),
				"issue_created_at_0",
				rb.getString("wm.label.issue_created_at")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_start_time"),
				rb.getString("wm.label.issue_created_at"), true, ve);
		BasicValidation.validatePositiveInteger(reportFs, "issue_created_at_2",
				rb.getString("wm.label.issue_created_at"), false, true, ve,
				true, "msg.validation.need_positive_int",
				"msg.validation.need_positive_int",
				"msg.validation.need_positive_int");

		BasicValidation.validateDateOrder(reportFs, "issue_plan_start_1",
				rb.getString("wm.label.issue_plan_start")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_end_time"),
				"issue_plan_start_0",
				rb.getString("wm.label.issue_plan_start")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_start_time"),
				rb.getString("wm.label.issue_plan_start"), true, ve);
		BasicValidation.validatePositiveInteger(reportFs, "issue_plan_start_2",
				rb.getString("wm.label.issue_plan_start"), false, true, ve,
				true, "msg.validation.need_positive_int",
				"msg.validation.need_positive_int",
				"msg.validation.need_positive_int");

		BasicValidation.validateDateOrder(reportFs, "issue_plan_finish_1",
				rb.getString("wm.label.issue_plan_finish")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_end_time"),
				"issue_plan_finish_0",
				rb.getString("wm.label.issue_plan_finish")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_start_time"),
				rb.getString("wm.label.issue_plan_finish"), true, ve);
		BasicValidation.validatePositiveInteger(reportFs, "issue_plan_finish_2",
				rb.getString("wm.label.issue_plan_finish"), false, true, ve,
				true, "msg.validation.need_positive_int",
				"msg.validation.need_positive_int",
				"msg.validation.need_positive_int");
		BasicValidation.validatePositiveInteger(reportFs, "issue_plan_finish_3",
				rb.getString("wm.label.issue_plan_finish"), false, true, ve,
				true, "msg.validation.need_positive_int",
				"msg.validation.need_positive_int",
				"msg.validation.need_positive_int");

		BasicValidation.validateDateOrder(reportFs, "issue_actual_finish_1",
				rb.getString("wm.label.issue_actual_finish")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_end_time"),
				"issue_actual_finish_0",
				rb.getString("wm.label.issue_actual_finish")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_start_time"),
				rb.getString("wm.label.issue_actual_finish"), true, ve);
		BasicValidation.validatePositiveInteger(reportFs,
				"issue_actual_finish_2",
				rb.getString("wm.label.issue_actual_finish"), false, true, ve,
				true, "msg.validation.need_positive_int",
				"msg.validation.need_positive_int",
				"msg.validation.need_positive_int");

        // validate custom UDA
        MarsModule marsModule = getMarsModule(company);
        List<MarsUdaDef> l = null;
		if (issueTypeKey > 0
				&& (l = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey)) != null) {
			new FormSetting<>();
			String fieldNamePrix = "uda";
			String fieldNameSuffix = "_0";
			for (MarsUdaDef def : l) {
				int udaRef = def.getUdaRefNo();
				// ignore not numerical uda (only UDA types 1, 8 and 11 are checked)
				if (def.getUdaType() == 1 || def.getUdaType() == 8 || def.getUdaType() == 11) {
					try {
						String condition = fieldNamePrix + udaRef + fieldNameSuffix;
						if (reportFs.containsKey(condition)) {
							String[] numCondition = reportFs.getValue(condition).split("_", -1);
							if (numCondition[0].trim().length() > 0 && numCondition[1].trim().length() > 0) {
								if (CtuUtil.isFloat(numCondition[0]) && CtuUtil.isFloat(numCondition[1])) {
									if (Float.valueOf(numCondition[1]) < Float
											.valueOf(numCondition[0])) {
										ve.addMessage(def.getUdaName()
												+ ": "
												+ rb.getString("msg.validation.uda.number.to.bigger.from.error"));
									}
								} else {
									ve.addMessage(def.getUdaName() + ": " + rb.getString("msg.validation.uda.number.type.error"));
								}
							} else if (numCondition[0].trim().length() > 0 && !CtuUtil.isFloat(numCondition[0])) {
								ve.addMessage(def.getUdaName() + ": " + rb.getString("msg.validation.uda.number.type.error"));
							} else if (numCondition[1].trim().length() > 0 && !CtuUtil.isFloat(numCondition[1])) {
								ve.addMessage(def.getUdaName() + ": " + rb.getString("msg.validation.uda.number.type.error"));
							}
						}
					} catch (Exception e) {
						LOGGER.info("[exception] fail to check uda number:" + e);
					}
				}
			}
		}
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

}
