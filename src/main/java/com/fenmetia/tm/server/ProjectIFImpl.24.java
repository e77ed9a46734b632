/*
 * Keeps project records and their cache in step. It changes the unique constraint of one Uda set
 * of a project and writes the full project base back through the DAO. It then drops the cached
 * project so that later reads see the new value. A second entry point runs that update inside the
 * transaction advice of AnnotationTransactionAspect. The remaining static bodies forward team,
 * sub-team and member-log calls to the target service instance.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjResource;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Handles the business logic to manage the Project Data.
 */
@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

	/**
	 * Injected DAO. It is used only to write the whole project base row; the static bodies reach
	 * it through the service instance they are given.
	 */
	@Autowired
	private ProjectDaoIF ProjectDao;
	/**
	 * Static join point part passed to the transaction advice in
	 * setProjUniqueConstraint_aroundBody42; the static block below builds it once.
	 */
	private static JoinPoint.StaticPart ajc$tjp_13;

	static {
		Factory factory = new Factory("ProjectIFImpl.java", ProjectIFImpl.class);
		ajc$tjp_13 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setProjUniqueConstraint", "com.fenmetia.tm.server.ProjectIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:int:java.lang.String",
				"company:prj:index:value", "com.fenmetia.framework.common.ServerException", "void"), 10821);
	}

	/*
	 * Sets the unique constraint of one UDA set of the project and saves the project base.
	 */
	static final void setProjUniqueConstraint_aroundBody40(ProjectIFImpl ProjectService, Company company, Project prj, int index, String value, JoinPoint point) {
		// A null project ends the call at once, with no write and no cache change.
		if (prj == null) {
			return;
		}
		// Both keys are read before the update because they identify the row to rewrite and the
		// cache entry to remove.
		final int companyKey = company.getCompanyKey();
		final int projectObjKey = prj.getProjObjKey();
		
		// The current base supplies every column; only one unique constraint slot can differ from
		// it.
		final ProjectBase oldProj = prj.getProjBase();
		String[] uniqueConstraint = new String[9]; // only indexes 0 to 4, 6 and 7 are used
		// Slots 5 and 8 stay null and are never read, so the array index can match the Uda set
		// number directly.
		uniqueConstraint[0] = oldProj.getUdaSet0UniqueConstraint();
		uniqueConstraint[1] = oldProj.getUdaSet1UniqueConstraint();
		uniqueConstraint[2] = oldProj.getUdaSet2UniqueConstraint();
		uniqueConstraint[3] = oldProj.getUdaSet3UniqueConstraint();
		uniqueConstraint[4] = oldProj.getUdaSet4UniqueConstraint();
		uniqueConstraint[6] = oldProj.getUdaSet6UniqueConstraint();
		uniqueConstraint[7] = oldProj.getUdaSet7UniqueConstraint();
		// Only set numbers 0 to 4, 6 and 7 take the new value. For example, index 3 with "X" sets
		// slot 3, and the other six keep their stored values. Index 5, 8 or a negative number
		// changes nothing, yet the project is still rewritten and evicted from the cache.
		if ((index >= 0 && index <= 4) || (6 <= index && index <=7)) {
			uniqueConstraint[index] = value;
		}
		// The DAO takes every column, so all current values are passed back unchanged except the
		// seven unique constraints. A field left out here would be saved with a wrong value.
		ProjectService.ProjectDao.updateProjectBase(companyKey, projectObjKey, oldProj.getProjName(), oldProj.getProjID(), oldProj.getProjDesc(), oldProj.getProjOwnerKey(), oldProj.getProjOwnerID(),
				oldProj.getProjType(), oldProj.getProjImportance(), oldProj.getProjSponsor(), oldProj.getProjOfficeAddress(),
				oldProj.getStartDate(), oldProj.getEndDate(), oldProj.getProjStatus(), oldProj.getTopicLabel(), 
				oldProj.getTaskLabel(), oldProj.getSecondTaskLabel(), oldProj.getThirdTaskLabel(), oldProj.getFourthTaskLabel(), oldProj.getFifthTaskLabel(), oldProj.getSixthTaskLabel(), 
				oldProj.getCheckTopicAccessFlag(), oldProj.getCheckTaskAccessFlag(), oldProj.getIsThreeTierFlag(), 
				oldProj.getTaskKeyIndex(), oldProj.getSecondTaskKeyIndex(), oldProj.getThirdTaskKeyIndex(), oldProj.getFourthTaskKeyIndex(), oldProj.getFifthTaskKeyIndex(), oldProj.getSixthTaskKeyIndex(), 
				oldProj.getTaskSortingIndex(), oldProj.getSecondTaskSortingIndex(), oldProj.getThirdTaskSortingIndex(), oldProj.getFourthTaskSortingIndex(), oldProj.getFifthTaskSortingIndex(), oldProj.getSixthTaskSortingIndex(), 
				oldProj.getTaskSortingOrder(), oldProj.getSecondTaskSortingOrder(), oldProj.getThirdTaskSortingOrder(), oldProj.getFourthTaskSortingOrder(), oldProj.getFifthTaskSortingOrder(), oldProj.getSixthTaskSortingOrder(), 
				oldProj.getIsArchivedFlag(), oldProj.getIsGanttEnabledFlag(), oldProj.getIsTaskFlowEnabledFlag(), oldProj.getIsTriggerEnabledFlag(), oldProj.getUseWorkingDayFlag(), oldProj.getCpMarkedByFlag(), oldProj.getCpFloatCriteria(), oldProj.getEnabledUdaSets(), oldProj.getEnabledSdaSets(), oldProj.getKnowledgeTypes(), 
				oldProj.getStatisticReportKey(),oldProj.getProjResourceEnabledFlag(),oldProj.getMarsEnabledFlag(),oldProj.getCostManagementEnableFlag(),
				oldProj.getDailyReportEnabledFlag(),oldProj.getQualityIssueEnabledFlag(),oldProj.getProjPhotoEnabledFlag(),
				oldProj.getCustomerKey(),oldProj.getObjective(), oldProj.getDeliverables(), oldProj.getBudget(), 
				oldProj.getResources(), oldProj.getAssumptions(), oldProj.getConstraints(), oldProj.getOthers(), 
				oldProj.getAuthorizedAt(), uniqueConstraint[0], uniqueConstraint[1], uniqueConstraint[2], uniqueConstraint[3], uniqueConstraint[4], 
				uniqueConstraint[6], uniqueConstraint[7], 
				oldProj.getProcessKey(), oldProj.getProcessInstanceKey(), oldProj.getStateInstanceKey(),
				// SDA0 - SDA19
				oldProj.getSda0(),oldProj.getSda1(),oldProj.getSda2(),oldProj.getSda3(),oldProj.getSda4(),oldProj.getSda5(),oldProj.getSda6(),oldProj.getSda7(),oldProj.getSda8(),oldProj.getSda9(),
				oldProj.getSda10(),oldProj.getSda11(),oldProj.getSda12(),oldProj.getSda13(),oldProj.getSda14(),oldProj.getSda15(),oldProj.getSda16(),oldProj.getSda17(),oldProj.getSda18(), oldProj.getSda19(),
				// UDA40 - UDA59
				oldProj.getUda40(), oldProj.getUda41(), oldProj.getUda42(), oldProj.getUda43(), oldProj.getUda44(),oldProj.getUda45(),oldProj.getUda46(),oldProj.getUda47(),oldProj.getUda48(),oldProj.getUda49(),
				oldProj.getUda50(), oldProj.getUda51(), oldProj.getUda52(), oldProj.getUda53(), oldProj.getUda54(),oldProj.getUda55(),oldProj.getUda56(),oldProj.getUda57(),oldProj.getUda58(),oldProj.getUda59()
				);
		// The project is evicted only after the write, so the next read loads the saved constraint
		// and not the stale copy.
		ProjectService.removeCachedProject(companyKey, projectObjKey);
	}

	// Runs the unique constraint update inside the transaction advice.
	static final void setProjUniqueConstraint_aroundBody42(ProjectIFImpl service, Company company, Project prj, int index, String value, JoinPoint point) {
		// The update runs as the around advice of the annotation transaction aspect, so the write
		// and the eviction share one transaction.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The argument order must match what ProjectIFImpl$AjcClosure41 reads back: service,
		// company, project, index, value, join point.
		Object[] args = new Object[6];
		args[0] = service;
		args[1] = company;
		args[2] = prj;
		// The closure takes only Objects, so the int index is boxed here and unboxed on the other
		// side.
		args[3] = Conversions.intObject(index);
		args[4] = value;
		args[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new ProjectIFImpl$AjcClosure41(args), ajc$tjp_13);
	}

	/**
	 * Forwards the call to target with the same arguments; caller and point are not used. The next
	 * three bodies do the same.
	 */
	static final void saveProjectTeamSubTeam_aroundBody44(ProjectIFImpl caller, ProjectIFImpl target, Company company, int projObjKey, FormSetting<?> formSetting, List teamlist, String userProjRoles, String permission, ProjResource oldProjResource, JoinPoint point) {
		target.saveProjectTeamSubTeam(company, projObjKey, formSetting, teamlist, userProjRoles, permission, oldProjResource);
	}

	static final void saveProjectTeamSubTeam_aroundBody46(ProjectIFImpl caller, ProjectIFImpl target, Company company, int projObjKey, FormSetting<?> formSetting, List teamlist, String userProjRoles, String permission, ProjResource oldProjResource, JoinPoint point) {
		target.saveProjectTeamSubTeam(company, projObjKey, formSetting, teamlist, userProjRoles, permission, oldProjResource);
	}

	static final void saveProjectTeamSubTeam_aroundBody48(ProjectIFImpl caller, ProjectIFImpl target, Company company, int projObjKey, FormSetting<?> formSetting, List teamlist, String userProjRoles, String permission, ProjResource oldProjResource, JoinPoint point) {
		target.saveProjectTeamSubTeam(company, projObjKey, formSetting, teamlist, userProjRoles, permission, oldProjResource);
	}

	static final void saveProjectTeamSubTeam_aroundBody50(ProjectIFImpl caller, ProjectIFImpl target, Company company, int projObjKey, FormSetting<?> formSetting, List teamlist, String userProjRoles, String permission, ProjResource oldProjResource, JoinPoint point) {
		target.saveProjectTeamSubTeam(company, projObjKey, formSetting, teamlist, userProjRoles, permission, oldProjResource);
	}

	/**
	 * Forwards the member modification log call to target; the reason builder is passed on as the
	 * same object.
	 */
	static final void createProjMemberModLog_aroundBody52(ProjectIFImpl caller, ProjectIFImpl target, Company company, int userKey, int projObjKey, StringBuilder reason, JoinPoint point) {
		target.createProjMemberModLog(company, userKey, projObjKey, reason);
	}
	
}
