/*
 * Sorts mod logs newest first by modifiedAt. Logs with a null timestamp go last, and equal or
 * both-null timestamps fall back to ascending spObjKey.
 */
package com.fenmetia.tm.data;

import java.util.Comparator;

public class SpModLogComparator implements Comparator<SpModLog> {

	@Override
	public int compare(SpModLog arg0, SpModLog arg1) {
		if (arg0.getModifiedAt() == null && arg1.getModifiedAt() == null) {
			return Integer.valueOf(arg0.getSpObjKey()).compareTo(Integer.valueOf(arg1.getSpObjKey()));
		}
		if (arg0.getModifiedAt() == null) {
			return 1;
		} else if (arg1.getModifiedAt() == null) {
			return -1;
		}
		int result = arg1.getModifiedAt().compareTo(arg0.getModifiedAt());
		if (result != 0) {
			return result;
		}
		return Integer.valueOf(arg0.getSpObjKey()).compareTo(Integer.valueOf(arg1.getSpObjKey()));
	}
}
