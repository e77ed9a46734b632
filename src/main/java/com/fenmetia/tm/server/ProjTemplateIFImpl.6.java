/*
 * Keeps a company's project templates in step with edits. updateProjectTemplate rebuilds a
 * project's template in place: it deletes the old one and recreates it from the project under the
 * same key, keeping the original creator. admin_do_update copies an existing template into a new
 * key, taking a few settings from the form. It then clones UDA definitions, project processes and
 * sub-teams, and only then deletes the old template. Both methods change data while holding the
 * company's lock from getLockerByCompany, inside a Spring transaction, so template changes for one
 * company run one at a time.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TMTemplate;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TaskReportBrief;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.ProjTemplateDaoIF;
import com.fenmetia.tm.data.dao.SdaDefDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.data.dao.UdaDefDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {

	@Autowired
	BiaDefDaoIF BiaDefDao;
	@Autowired
	private ProjSubTeamDaoIF ProjSubTeamDao;
	@Autowired
	ProjTemplateDaoIF ProjTemplateDao;
	@Autowired
	SdaDefDaoIF SdaDefDao;
	@Autowired
	UdaDefDaoIF UdaDefDao;
	@Autowired
	private TaskReportDaoIF TaskReportDao;
	/**
	 * Supplies new object keys; admin_do_update asks it for an "obj_key" value for each template
	 * it copies.
	 */
	@Autowired
	GenKey genKey;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	MarsDaoIF marsDao;
	@Autowired
	TaskFlowIF taskFlowIF;

	/**
	 * Turns brief report rows into full reports with one DAO load per element, keeping input order
	 * and size; an empty list gives an empty result.
	 */
	private List<TaskReport> getTaskReportFromTaskReportBrief(final List<TaskReportBrief> list) {

		final List<TaskReport> result = new ArrayList<TaskReport>();

		for (final TaskReportBrief taskReportBrief : list) {

			result.add(TaskReportDao.loadTaskReport(taskReportBrief.getReportKey()));

		}

		return result;
	}

	@Transactional
	@Override
	public void updateProjectTemplate(final Project project, final Company company, final FormSetting fs, final WebContext ctx)
			throws ServerException {
		final ProjectBase projmgt = project.getProjBase();
		// The template is found through the project's object key, and its creator is read before
		// the delete below, because the rebuilt template is given that same creator.
		final int oldTempKey = getProjTempKey(projmgt.getProjObjKey(), company);
		final TMTemplate tm = getTMTemplate(oldTempKey, company);
		final ProjTemplate pt = tm.getProjTemplate();

		// the old template is removed first and then rebuilt from the project
		synchronized (getLockerByCompany(company.getCompanyKey())) {
			// The delete must come before the create, because createProjectTemplate is passed
			// oldTempKey and so rebuilds the template under the key just freed.
			this.deleteProjTemplate(oldTempKey, company, fs);

			createProjectTemplate(pt.getCreatedBy(), project, company, fs, ctx, oldTempKey);
		}

	}

	@Transactional
	public void admin_do_update(final ProjTemplate projtemplate, final Company company, final FormSetting fs)
			throws ServerException {
		final int oldTempKey = getProjTempKey(projtemplate.getProjObjKey(), company);
		int newTempKey = 0;
		final ValidationException ve = new ValidationException();
		// Only the new template name is checked here, and the ValidationException is thrown before
		// any key is generated or any row is written.
		BasicValidation.validateEmpty(fs, "update_proj_template_name", false, ve);
		if (ve.hasMessage()) {
			throw ve;
		} else {
			final int companyKey = company.getCompanyKey();
			// The sub-teams are read from the old template before the lock is taken and before
			// that template is deleted at the end, so the copy still has its source rows.
			final List subTeams = projectIF.getSubteamList(oldTempKey);
			final List subTeamKeys = makeObjKeyList(subTeams, "proj_sub_team_key");
			synchronized (getLockerByCompany(company.getCompanyKey())) {
				// The key is generated inside the lock, so each copy gets its own key even when
				// updates for one company overlap.
				newTempKey = genKey.genKey("obj_key");

				// Only the name, description, project type, topic and task labels and the two
				// access flags come from the form; every other setting is copied from the old
				// template. check_task_access is read with the template's current flag as a second
				// argument, and the trigger boolean is stored as "Y" or "N".
				ProjTemplateDao.createProjTemplate(newTempKey, companyKey, projtemplate.getProjObjKey(),
						fs.getValue("update_proj_template_name"), fs.getValue("TmplDescUpdate"),
						fs.getValue("proj_type"), projtemplate.getCreatedBy(), fs.getValue("topic_label"),
						fs.getValue("task_label"), projtemplate.getSecondTaskLabel(),
						projtemplate.getThirdTaskLabel(), projtemplate.getFourthTaskLabel(),
						projtemplate.getFifthTaskLabel(), projtemplate.getSixthTaskLabel(),
						fs.getValue("check_topic_access"), fs.getValue("check_task_access",
								projtemplate.getCheckTaskAccessFlag()),
						projtemplate.getIsThreeTierFlag(), projtemplate.getTaskKeyIndex(),
						projtemplate.getSecondTaskKeyIndex(), projtemplate.getThirdTaskKeyIndex(),
						projtemplate.getFourthTaskKeyIndex(), projtemplate.getFifthTaskKeyIndex(),
						projtemplate.getSixthTaskKeyIndex(), projtemplate.getTaskSortingIndex(),
						projtemplate.getSecondTaskSortingIndex(), projtemplate.getThirdTaskSortingIndex(),
						projtemplate.getFourthTaskSortingIndex(), projtemplate.getFifthTaskSortingIndex(),
						projtemplate.getSixthTaskSortingIndex(), projtemplate.getTaskSortingOrder(),
						projtemplate.getSecondTaskSortingOrder(), projtemplate.getThirdTaskSortingOrder(),
						projtemplate.getFourthTaskSortingOrder(), projtemplate.getFifthTaskSortingOrder(),
						projtemplate.getSixthTaskSortingOrder(), projtemplate.getProjBiaInvisibility(),
						projtemplate.getProhibitTaskBatchEdit(), projtemplate.getProhibitTaskArchive(),
						projtemplate.getProhibitTaskMove(), projtemplate.getIsGanttEnabledFlag(),
						projtemplate.getIsTaskFlowEnabledFlag(), projtemplate.getIsDocFlowEnabledFlag(),
						projtemplate.getIsDocDeliveryEnabledFlag(), projtemplate.getIsDocSecurityEnabledFlag(),
						projtemplate.getIsSPProjFlag(), projtemplate.getReportPeriod(),
						projtemplate.getLoadCustomizedRptFlag(), projtemplate.getUseWorkingDayFlag(),
						projtemplate.getEnabledUdaSets(), projtemplate.getEnabledSdaSets(),
						projtemplate.getTaskflowEnabledUdaSets(), projtemplate.getIncludeDataFlag(),
						projtemplate.getProjResourceEnabledFlag(), projtemplate.getMarsEnabledFlag(),
						projtemplate.getIsFromImport(),

						projtemplate.getObjective(), projtemplate.getDeliverables(), projtemplate.getBudget(),
						projtemplate.getResources(), projtemplate.getAssumptions(), projtemplate.getConstraints(),
						projtemplate.getOthers(), projtemplate.getAuthorizedAt(), projtemplate.getProjImportance(),
						projtemplate.getCpMarkedByFlag(), projtemplate.getCpFloatCriteria(),
						projtemplate.getUdaSet0UniqueConstraint(), projtemplate.getUdaSet1UniqueConstraint(),
						projtemplate.getUdaSet2UniqueConstraint(), projtemplate.getUdaSet3UniqueConstraint(),
						projtemplate.getUdaSet4UniqueConstraint(), projtemplate.getUdaSet6UniqueConstraint(),
						projtemplate.getUdaSet7UniqueConstraint(),

						projtemplate.getSda0(), projtemplate.getSda1(), projtemplate.getSda2(),
						projtemplate.getSda3(), projtemplate.getSda4(), projtemplate.getSda5(),
						projtemplate.getSda6(), projtemplate.getSda7(), projtemplate.getSda8(),
						projtemplate.getSda9(), projtemplate.getSda10(),

						projtemplate.getSda11(), projtemplate.getSda12(), projtemplate.getSda13(),
						projtemplate.getSda14(), projtemplate.getSda15(), projtemplate.getSda16(),
						projtemplate.getSda17(), projtemplate.getSda18(), projtemplate.getSda19(),

						projtemplate.getUda20(), projtemplate.getUda21(), projtemplate.getUda22(),
						projtemplate.getUda23(), projtemplate.getUda24(), projtemplate.getUda25(),
						projtemplate.getUda26(), projtemplate.getUda27(), projtemplate.getUda28(),
						projtemplate.getUda29(), projtemplate.getUda30(), projtemplate.getUda31(),
						projtemplate.getUda32(), projtemplate.getUda33(), projtemplate.getUda34(),
						projtemplate.getUda35(), projtemplate.getUda36(), projtemplate.getUda37(),
						projtemplate.getUda38(), projtemplate.getUda39(),

						projtemplate.getEmailNotifyRules(), projtemplate.getIsProjSettingAlterableFlag(),
						projtemplate.isTriggerEnabled() ? "Y" : "N", projtemplate.getExternalWorkflowEnabledUdaSets(),
						projtemplate.getEnabledUdasetConstraint(),projtemplate.getCostManagementEnableFlag(), projtemplate.getDailyReportEnabledFlag(),
						projtemplate.getCustomerKey(), projtemplate.getQualityIssueEnabledFlag(),projtemplate.getAllowProjInfoEditByManager());

				// UDA definitions are copied from the old key to the new one within this company,
				// so the new template keeps the same attribute setup.
				UdaDefDao.cloneUdaDefs(company.getCompanyKey(), oldTempKey, newTempKey);

				// The old template's processes are read first and then cloned under newTempKey.
				taskFlowIF.cloneProjProcesses(taskFlowIF.getProjProcesses(company.getCompanyKey(), oldTempKey),
						company.getCompanyKey(), newTempKey);

				// Sub-teams are rebuilt from the list and keys taken before the lock, since the
				// old template's rows are removed next.
				createSubTeam(companyKey, newTempKey, subTeamKeys, subTeams);

				// Deleting the old template comes last, after every clone above has read from
				// oldTempKey; moving it earlier would leave those copies with no source.
				this.deleteProjTemplate(oldTempKey, company, fs);
			}
		}
	}
}
