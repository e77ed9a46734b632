/*
 * Orders CommonAttributeDef values by ascending seqNo when used to sort.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.CommonAttributeDef;

import java.util.Comparator;

class MarsIFImpl$7 implements Comparator<CommonAttributeDef> {
	MarsIFImpl$7(final MarsIFImpl outer) {
	}

	@Override
	public int compare(CommonAttributeDef arg0, CommonAttributeDef arg1) {
		// Reduces the difference to its sign: seqNo 3 against 5 gives -2, so the result is -1.
		return arg0.getSeqNo() - arg1.getSeqNo() > 0 ? 1 : (arg0.getSeqNo() - arg1.getSeqNo() < 0 ? -1 : 0);
	}
}
