/*
 * Builds API IssueType and ProjectIssueType beans from their data-layer forms plus a list of UDA
 * definitions. Every path copies the shared issue-type fields with setIssueTypeData and then fills
 * a fresh UDA name map. The project variants also copy the project key and the archived-app flag.
 * The UdaDef variants keep only definitions whose parent key matches the issue type, while the
 * MarsUdaDef variant takes every definition it is given.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.UdaDef;

import java.util.HashMap;
import java.util.List;

import tw.com.mt.tm.api.bean.IssueType;
import tw.com.mt.tm.api.bean.ProjectIssueType;

public class IssueTypeConverter {
	
	private IssueTypeConverter() {
	}
	
	public static IssueType convert(com.fenmetia.tm.data.IssueType issueType, List<UdaDef> udaDefList) {
		return new IssueTypeConverter().doConvert(issueType, udaDefList);
	}

	private IssueType doConvert(com.fenmetia.tm.data.IssueType issueType, List<UdaDef> udaDefList) {
		IssueType it = new IssueType();
		
		setIssueTypeData(it, issueType);
		setUda(it, issueType, udaDefList);
		
		return it;
	}

	public static ProjectIssueType convert(ProjIssueType projIssueType, List<UdaDef> udaDefList) {
		return new IssueTypeConverter().doConvert(projIssueType, udaDefList);
	}

	private ProjectIssueType doConvert(ProjIssueType projIssueType, List<UdaDef> udaDefList) {
		ProjectIssueType pit = new ProjectIssueType();
		
		// ProjIssueType is passed where the data-layer IssueType is expected, so the shared
		// helpers apply to it unchanged.
		setIssueTypeData(pit, projIssueType);
		setUda(pit, projIssueType, udaDefList);

		pit.setProjectKey(projIssueType.getProjObjKey());
		pit.setIsArchivedAppFlag(projIssueType.getIsArchivedAppFlag());
		
		return pit;
	}

	public static ProjectIssueType convertWithMarsUda(ProjIssueType projIssueType, List<MarsUdaDef> udaDefList) {
		return new IssueTypeConverter().doConvertWithMarsUda(projIssueType, udaDefList);
	}
	
	private ProjectIssueType doConvertWithMarsUda(ProjIssueType projIssueType, List<MarsUdaDef> udaDefList) {
		ProjectIssueType pit = new ProjectIssueType();
		
		setIssueTypeData(pit, projIssueType);
		setUda(pit, udaDefList);

		pit.setProjectKey(projIssueType.getProjObjKey());
		pit.setIsArchivedAppFlag(projIssueType.getIsArchivedAppFlag());
		
		return pit;
	}
	
	private void setIssueTypeData(IssueType it, com.fenmetia.tm.data.IssueType origin) {
		it.setIssueTypeKey(origin.getIssueTypeKey());
		it.setIssueTypeName(origin.getIssueTypeName());
		it.setIssueTypeSeqNo(origin.getIssueTypeSeqNo());
		it.setDescription(origin.getDescription());
		it.setCompanyKey(origin.getCompanyKey());
		it.setCanBeDeletedFlag(origin.getCanBeDeletedFlag());
		it.setIsArchivedFlag(origin.getIsArchivedFlag());
		it.setProcessingMode(origin.getProcessingMode());		
	}
	
	private void setUda(IssueType it, com.fenmetia.tm.data.IssueType origin, List<UdaDef> udaDefList) {
		// A new map replaces any earlier one, so names never carry over between calls.
		it.setUdaDefMap(new HashMap<Integer, String>());		
		for (UdaDef uda : udaDefList) {
			// Only definitions owned by this issue type contribute a name, keyed by ref number. An
			// empty or unmatched list sets no names.
			if (uda.getParentObjKey() == origin.getIssueTypeKey()) {
				it.setUdaName(uda.getRefNo(), uda.getName());
			}
		}
	}
	
	/**
	 * This overload applies no parent-key filter, so the caller must pass only definitions that
	 * belong to this project issue type.
	 */
	private void setUda(IssueType it, List<MarsUdaDef> udaDefList) {
		it.setUdaDefMap(new HashMap<Integer, String>());
		
		for (MarsUdaDef uda : udaDefList) {
			it.setUdaName(uda.getRefNo(), uda.getName());
		}
	}
}
