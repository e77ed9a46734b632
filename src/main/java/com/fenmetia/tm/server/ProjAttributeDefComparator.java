/*
 * Orders ProjAttributeDef numerically by refNo, then by name on ties; for example, (2, "b") comes
 * before (2, "c"), which comes before (3, "a").
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjAttributeDef;

import java.util.Comparator;

public class ProjAttributeDefComparator implements Comparator<ProjAttributeDef> {

	@Override
	public int compare(ProjAttributeDef employer1, ProjAttributeDef employer2) {
		 int num = Integer.valueOf(employer1.getRefNo()).compareTo(Integer.valueOf(employer2.getRefNo()));
		 if (num ==0)
		 {
			 return employer1.getName().compareTo(employer2.getName());
		 }
	     return num;
	}
}
