/*
 * Copies data-layer MarsUdaDef definitions into the API MarsUdaDef bean. It covers the reference
 * number, type, set, name, order, selections, eight attribute slots, required flag and
 * description. A null input maps to null, both for a single value and for list elements.
 */
package tw.com.mt.tm.api.internal;

import java.util.ArrayList;
import java.util.List;

import tw.com.mt.tm.api.bean.MarsUdaDef;

public class MarsUdaDefConverter {
	private MarsUdaDefConverter() {
	}

	public static MarsUdaDef convert(com.fenmetia.tm.data.MarsUdaDef marsUdaDef) {
		return marsUdaDef != null ? new MarsUdaDefConverter().doConvert(marsUdaDef) : null;
	}

	/**
	 * A new converter is created for each element. Null elements become null entries, so the
	 * output matches the input length. The list itself must be non-null.
	 */
	public static List<MarsUdaDef> convert(List<com.fenmetia.tm.data.MarsUdaDef> marsUdaDefList) {
		List<MarsUdaDef> result = new ArrayList<MarsUdaDef>();
		
		for (com.fenmetia.tm.data.MarsUdaDef marsUdaDef : marsUdaDefList) {
			result.add(new MarsUdaDefConverter().doConvert(marsUdaDef));
		}
		
		return result;
	}

	private MarsUdaDef doConvert(com.fenmetia.tm.data.MarsUdaDef marsUdaDef) {
		// Guards the list path, which passes elements here without checking them.
		if (marsUdaDef == null) {
			return null;
		}

		MarsUdaDef obj = new MarsUdaDef();

		obj.setCompanyKey(marsUdaDef.getCompanyKey());
		obj.setParentObjKey(marsUdaDef.getParentObjKey());
		obj.setUdaRefNo(marsUdaDef.getUdaRefNo());
		obj.setUdaType(marsUdaDef.getUdaType());
		obj.setUdaSet(marsUdaDef.getUdaSet());
		obj.setUdaName(marsUdaDef.getUdaName());
		obj.setUdaSeqNo(marsUdaDef.getUdaSeqNo());
		obj.setUdaSelections(marsUdaDef.getUdaSelections());
		obj.setUdaAttr1(marsUdaDef.getUdaAttr1());
		obj.setUdaAttr2(marsUdaDef.getUdaAttr2());
		obj.setUdaAttr3(marsUdaDef.getUdaAttr3());
		obj.setUdaAttr4(marsUdaDef.getUdaAttr4());
		obj.setUdaAttr5(marsUdaDef.getUdaAttr5());
		obj.setUdaAttr6(marsUdaDef.getUdaAttr6());
		obj.setUdaAttr7(marsUdaDef.getUdaAttr7());
		obj.setUdaAttr8(marsUdaDef.getUdaAttr8());
		obj.setUdaIsRequired(marsUdaDef.getUdaIsRequired());
		obj.setUdaDescription(marsUdaDef.getUdaDescription());

		return obj;
	}
}
