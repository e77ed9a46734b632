/*
 * Assembles an API Project from a ProjectBase and its ProjAttribute. doConvert stores both in
 * fields, then fills the bean in four passes: basic information, PDA and UDA values with their
 * names, process state, and schedule dates. PDA and UDA values are formatted through the
 * definitions held in the attribute. CtuDate values become java.util.Date, or null when empty.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.UdaDef;

import java.util.Date;

import tw.com.mt.tm.api.bean.Project;

public class ProjectConverter {
	
	private ProjectBase pb;
	/**
	 * Supplies the SDA and UDA definitions used to format and name attribute values. It must be
	 * set along with pb, because convertPda and convertUda read both fields.
	 */
	private ProjAttribute attr;
	
	public static Project convert(ProjectBase projectBase, ProjAttribute attr) {
		return new ProjectConverter().doConvert(projectBase, attr);
	}
	
	private ProjectConverter() {}
	
	/**
	 * Public, but the constructor is private, so this method is reachable only through convert or
	 * from inside this class.
	 */
	public Project doConvert(ProjectBase pb, ProjAttribute attr) {
		this.pb = pb;
		this.attr = attr;
		Project project = new Project();
		convertBasicInformation(project);
		convertUdaAndPda(project);
		convertProcess(project);
		convertSchedule(project);
		return project;
	}

	private void convertBasicInformation(Project project) {
		project.setProjectKey(pb.getProjObjKey());
		project.setName(pb.getProjName());
		project.setId(pb.getProjID());
		project.setDescription(pb.getProjDesc());
		project.setOwnerKey(pb.getProjOwnerKey());
		project.setOwnerId(pb.getProjOwnerID());
		project.setOwnerName(pb.getProjOwnerName());
		project.setStartDate(toDate(pb.getStartCtuDate()));
		project.setFinishDate(toDate(pb.getEndCtuDate()));
		
		project.setSponsor(pb.getProjSponsor());
		project.setOfficeAddress(pb.getProjOfficeAddress());
		
		project.setObjective(pb.getObjective());
		project.setDeliverables(pb.getDeliverables());
		project.setBudget(pb.getBudget());
		project.setResources(pb.getResources());
		project.setAssumptions(pb.getAssumptions());
		project.setConstraints(pb.getConstraints());
		project.setOtherInformation(pb.getOthers());
		
		project.setCreatedAt(pb.getCreatedAt());
		project.setIsArchivedFlag(pb.getIsArchivedFlag());
		project.setIsThreeTierFlag(pb.getIsThreeTierFlag());
		project.setCustomerKey(pb.getCustomerKey());
		project.setManagementType(pb.getManagementType());
	}
	
	private void convertUdaAndPda(Project project) {
		convertPda(project);
		convertUda(project);
	}

	private void convertPda(Project project) {
		ProjSda projSda = attr.getProjSda();
		for (int refNo = 0; refNo <= 19; refNo++) {
			// Definitions are looked up with -1 as the first argument for ref numbers 0 to 19. An
			// undefined slot gets an empty value and name instead of being skipped, so all twenty
			// slots are always written.
			SdaDef sdaDef = projSda.getSdaDef(-1, refNo);
			if (sdaDef == null) { // this pda is not defined
				project.setPda(refNo, "");
				project.setPdaName(refNo, "");
			} else {
				// The raw SDA value is rendered through the definition's formatSda, so the bean
				// holds display text rather than the stored value.
				project.setPda(refNo, sdaDef.formatSda(pb.getSdaValue(refNo)));
				project.setPdaName(refNo, sdaDef.getName());
			}
		}
	}
	private void convertUda(Project project) {
		ProjUda projUda = attr.getProjUda();
		// Project UDAs use ref numbers 40 to 59, the same twenty-slot shape as the PDAs, with
		// empty strings for undefined slots.
		for (int refNo = 40; refNo <= 59; refNo++) {
			UdaDef udaDef = projUda.getUdaDef(-1, refNo);
			if (udaDef == null) { // this uda is not defined
				project.setUda(refNo, "");
				project.setUdaName(refNo, "");
			} else {
				project.setUda(refNo, udaDef.formatUda(pb.getUdaValue(refNo)));
				project.setUdaName(refNo, udaDef.getName());
			}
		}
	}

	private void convertProcess(Project project) {
		project.setStateName(pb.getStateName());
		project.setProcessName(pb.getProcessName());
		project.setProcessDeadline(pb.getDeadline());
		project.setProcessAssignees(pb.getNextInCharge());
	}
	
	private void convertSchedule(Project project) {
		project.setBaselineStart(toDate(pb.getBaselineStartDay()));
		project.setBaselineFinish(toDate(pb.getBaselineFinishDay()));
		project.setPlanStart(toDate(pb.getPlannedStartDay()));
		project.setPlanFinish(toDate(pb.getPlannedFinishDay()));
		project.setActualStart(toDate(pb.getActualStartDay()));
		project.setActualFinish(toDate(pb.getActualFinishDay()));
	}
	
	/**
	 * ctuDate must be non-null. An empty CtuDate maps to null, so an unset date stays unset; for
	 * example, an empty baseline start gives a null baselineStart.
	 */
	private Date toDate(CtuDate ctuDate) {
		return ctuDate.isEmpty() ? null : ctuDate.toDate();
	}
	
}
