package com.fenmetia.tm.server;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/*
 * Woven bodies that copy public task reports into a project and into a project
 * template, each run inside a transaction and, where the copy is delegated,
 * through the transaction retry aspect.
 */
@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {
	@Autowired
	private TaskReportDaoIF TaskReportDao;
	@Autowired
	GenKey genKey;
	@Autowired
	private TaskReportIF taskReportIF;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;
	private static JoinPoint.StaticPart ajc$tjp_42;
	private static JoinPoint.StaticPart ajc$tjp_43;
	private static JoinPoint.StaticPart ajc$tjp_44;

	static final void setPublicTaskReportIntoProject_aroundBody118(ProjTemplateIFImpl ajc$this, int companyKey,
			int reportOwnerKey, List reports, int toProjKey, JoinPoint point) {
		// Each source report gets a new report under toProjKey and reportOwnerKey. A null reports
		// list, or a null element, throws NullPointerException.
		for (TaskReport taskReport : (List<TaskReport>) reports) {
			// skip reports that have no owning user
			if (taskReport.getUserKey() == -1) {
				// A user key of -1 marks a report with no owning user; such reports are not
				// copied.
				continue;
			}
			// The key is generated before the insert because the email update and the public flag
			// below must address the same new row.
			int taskReportKey = ajc$this.genKey.genKey("task_report_key");
			ajc$this.TaskReportDao.createTaskReport(companyKey, reportOwnerKey, toProjKey, taskReport.getUdaSet(),
					taskReportKey, taskReport.getReportName(), taskReport.getQuery(), taskReport.getTaskAttrs(),
					taskReport.getTopicAttrs(), taskReport.getFormat(), taskReport.getShowTaskIdFlag(),
					taskReport.getShowTaskDescFlag(), taskReport.getShowCreatedAtFlag(),
					taskReport.getShowCreatedByFlag(), taskReport.getShowLastModifiedAtFlag(),
					taskReport.getShowIsArchivedFlag(), taskReport.getShowTaskFilter(),
					taskReport.getShowTopicOwner(), taskReport.getShowOwner(), taskReport.getShowState(),
					taskReport.getShowPath(), taskReport.getGroupingAttrs(), taskReport.getSortingAttrs(),
					taskReport.getShowWbsCode(), taskReport.getShowTaskStatus());
			// The copy keeps the source's email time and repeat settings, but the last two values
			// are set to empty strings rather than copied.
			ajc$this.TaskReportDao.updateTaskReportEmailInfo(taskReportKey, reportOwnerKey, toProjKey,
					taskReport.getEmailTime(), taskReport.getRepeatType(), taskReport.getRepeatModifier(), "", "");
			// Note: always set the report as public
			ajc$this.TaskReportDao.setTaskReportPublicFlag(taskReportKey, reportOwnerKey, toProjKey, "Y");
		}
	}

	static final void setPublicTaskReportIntoProject_aroundBody120(ProjTemplateIFImpl target, int companyKey,
			int reportOwnerKey, List reports, int toProjKey, JoinPoint point) {
		// The arguments go into the array in the order of
		// setPublicTaskReportIntoProject_aroundBody118's parameters, and ajc$tjp_40 is passed to
		// the transaction aspect.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] os = new Object[6];
		os[0] = target;
		os[1] = Conversions.intObject(companyKey);
		os[2] = Conversions.intObject(reportOwnerKey);
		os[3] = reports;
		os[4] = Conversions.intObject(toProjKey);
		os[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new ProjTemplateIFImpl$AjcClosure119(os), ajc$tjp_40);
	}

	static final void setPublicTaskReportIntoProject_aroundBody122(ProjTemplateIFImpl ajc$this,
			ProjTemplateIFImpl target, int companyKey, int reportOwnerKey, List reports, int toProjKey,
			JoinPoint point) {
		// The call goes through target, not ajc$this.
		target.setPublicTaskReportIntoProject(companyKey, reportOwnerKey, reports, toProjKey);
	}

	static final void clonePublicReportsToProject_aroundBody124(ProjTemplateIFImpl ajc$this, int companyKey,
			int reportOwnerKey, int fromProjKey, int toProjKey, JoinPoint point) {
		// Any Throwable from the advised call goes through rethrow$, because this method declares
		// no checked exceptions.
		try {
			// Brief reports are resolved to full TaskReport objects before copying; if none are
			// found, nothing is created.
			List publicBriefReports = ajc$this.getPublicReportsFromProjTemplate(companyKey, fromProjKey);
			List taskReports = ajc$this.getTaskReportFromTaskReportBrief(publicBriefReports);
			int targetProjKey = toProjKey;
			List reportList = taskReports;
			int ownerKey = reportOwnerKey;
			int compKey = companyKey;
			ProjTemplateIFImpl target = ajc$this;
			JoinPoint.StaticPart staticPart = ajc$tjp_41;
			Object[] os = new Object[4];
			os[0] = Conversions.intObject(compKey);
			os[1] = Conversions.intObject(ownerKey);
			os[2] = reportList;
			os[3] = Conversions.intObject(targetProjKey);
			// The join point records the four call arguments, with ajc$tjp_41, this and target.
			JoinPoint callPoint = Factory.makeJP(staticPart, ajc$this, target, os);
			// the copy into the project runs through the transaction retry aspect
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			// os1 follows the parameters of setPublicTaskReportIntoProject_aroundBody122: this,
			// target, the four call arguments, then the join point.
			Object[] os1 = new Object[7];
			os1[0] = ajc$this;
			os1[1] = target;
			os1[2] = Conversions.intObject(compKey);
			os1[3] = Conversions.intObject(ownerKey);
			os1[4] = reportList;
			os1[5] = Conversions.intObject(targetProjKey);
			os1[6] = callPoint;
			ProjTemplateIFImpl$AjcClosure123 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new ProjTemplateIFImpl$AjcClosure123(os1)))
					.linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * The argument array matches the parameter order of clonePublicReportsToProject_aroundBody124.
	 */
	static final void clonePublicReportsToProject_aroundBody126(ProjTemplateIFImpl target, int companyKey,
			int reportOwnerKey, int fromProjKey, int toProjKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] os = new Object[6];
		os[0] = target;
		os[1] = Conversions.intObject(companyKey);
		os[2] = Conversions.intObject(reportOwnerKey);
		os[3] = Conversions.intObject(fromProjKey);
		os[4] = Conversions.intObject(toProjKey);
		os[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new ProjTemplateIFImpl$AjcClosure125(os), ajc$tjp_42);
	}

	static final void setPublicTaskReportIntoProject_aroundBody128(ProjTemplateIFImpl ajc$this,
			ProjTemplateIFImpl target, int companyKey, int reportOwnerKey, List reports, int toProjKey,
			JoinPoint point) {
		target.setPublicTaskReportIntoProject(companyKey, reportOwnerKey, reports, toProjKey);
	}

	static final void clonePublicReportsToTemplate_aroundBody130(ProjTemplateIFImpl ajc$this, Company company,
			Project fromProjTemplate, int toProjKey, JoinPoint point) {
		try {
			List publicBriefReports = new ArrayList<>();
			int first = 0;
			int howMany = 10;
			// Only sets 0 through 9 are checked, and only task-level ones are queried. Results are
			// appended in ascending set order.
			for (int udaSet = first; udaSet < howMany; udaSet++) {
				if (ProjUda.isUdaSetOfTaskLevel(udaSet)) {
					publicBriefReports.addAll(ajc$this.taskReportIF.getPublicReportsCreatedByManagemetTeam(
							company.getCompanyKey(), fromProjTemplate, udaSet));
				}
			}
			// company must be non-null; its key is also read inside the loop above.
			int companyKey = company.getCompanyKey();
			List publicReports = ajc$this.getTaskReportFromTaskReportBrief(publicBriefReports);
			int targetProjKey = toProjKey;
			List reportList = publicReports;
			// Reports copied into a template are created with owner key 0, not the key of the
			// source report's owner.
			int ownerKey = 0;
			int compKey = companyKey;
			ProjTemplateIFImpl target = ajc$this;
			JoinPoint.StaticPart staticPart = ajc$tjp_43;
			Object[] os = new Object[4];
			os[0] = Conversions.intObject(compKey);
			os[1] = Conversions.intObject(ownerKey);
			os[2] = reportList;
			os[3] = Conversions.intObject(targetProjKey);
			JoinPoint callPoint = Factory.makeJP(staticPart, ajc$this, target, os);
			// the copy into the template runs through the transaction retry aspect
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			// The layout is the same as in clonePublicReportsToProject_aroundBody124, with
			// ajc$tjp_43 as the static part.
			Object[] os1 = new Object[7];
			os1[0] = ajc$this;
			os1[1] = target;
			os1[2] = Conversions.intObject(compKey);
			os1[3] = Conversions.intObject(ownerKey);
			os1[4] = reportList;
			os1[5] = Conversions.intObject(targetProjKey);
			os1[6] = callPoint;
			ProjTemplateIFImpl$AjcClosure129 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new ProjTemplateIFImpl$AjcClosure129(os1)))
					.linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	static final void clonePublicReportsToTemplate_aroundBody132(ProjTemplateIFImpl target, Company company,
			Project fromProjTemplate, int toProjKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] os = new Object[5];
		os[0] = target;
		os[1] = company;
		os[2] = fromProjTemplate;
		os[3] = Conversions.intObject(toProjKey);
		os[4] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new ProjTemplateIFImpl$AjcClosure131(os), ajc$tjp_44);
	}
}
