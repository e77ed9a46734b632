/*
 * Converts a list of data-layer SDA definitions into ProjectSdaDef beans one for one, in list
 * order. It copies each definition's keys, UDA and SDA sets, type, name, order, selection options
 * and default index, and six attribute slots. It also copies the worker-edit, required, enabled
 * and appear-for-setting flags.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.tm.data.SdaDef;

import java.util.ArrayList;
import java.util.List;

import tw.com.mt.tm.api.bean.ProjectSdaDef;

public class ProjectSdaDefConverter {
	
	public static List<ProjectSdaDef> convert(List<SdaDef> sdaList) {
		return new ProjectSdaDefConverter().doConvert(sdaList);
	}
	
	/**
	 * Elements must be non-null, since each one's getters are called directly. An empty list
	 * yields an empty result, and every element produces a new bean.
	 */
	private List<ProjectSdaDef> doConvert(List<SdaDef> sdaList) {
		List<ProjectSdaDef> ret = new ArrayList<ProjectSdaDef>();
		for (SdaDef sda : sdaList) {
			ProjectSdaDef p = new ProjectSdaDef();
			p.setCompanyKey(sda.getCompanyKey());
			p.setParentObjKey(sda.getParentObjKey());
			p.setUdaSet(sda.getUdaSet());
			p.setSdaRefNo(sda.getSdaRefNo());
			p.setSdaType(sda.getSdaType());
			p.setSdaSet(sda.getSdaSet());
			p.setSdaName(sda.getSdaName());
			p.setSdaSeqNo(sda.getSdaSeqNo());
			p.setSdaIsInSummaryView(sda.getSdaIsInSummaryView());
			p.setSdaSelections(sda.getSdaSelections());
			p.setSdaDefaultSelectionIndex(sda.getSdaDefaultSelectionIndex());
			p.setSdaAllowMultipleSelection(sda.getSdaAllowMultipleSelection());
			p.setSdaAttr1(sda.getSdaAttr1());
			p.setSdaAttr2(sda.getSdaAttr2());
			p.setSdaAttr3(sda.getSdaAttr3());
			p.setSdaAttr4(sda.getSdaAttr4());
			p.setSdaAttr5(sda.getSdaAttr5());
			p.setSdaAttr6(sda.getSdaAttr6());
			p.setAllowWorkerEdit(sda.getAllowWorkerEdit());
			p.setSdaIsRequired(sda.getSdaIsRequired());
			p.setEnabledFlag(sda.getEnabledFlag());
			p.setAppearForSetting(sda.getAppearForSetting());
			ret.add(p);
		}
		return ret;
	}

}
