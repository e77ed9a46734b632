/*
 * Spring service implementing ProjTemplateIF, with a helper that rethrows checked exceptions
 * undeclared and a nested holder grouping index, sorting and uniqueness settings with SdaSetBase
 * entries.
 */
package com.fenmetia.tm.server;
import com.fenmetia.tm.data.SdaSetBase;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ProjTemplateIFImpl implements com.fenmetia.tm.server.ProjTemplateIF {

	// Throws any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// Generic erasure makes this cast unchecked, so the throwable propagates unchanged.
		throw (T) thrown;
	}

	protected class TaskLevelUdaSetData {
		protected int keyIndex = -1;
		protected int sortingIndex = -999;
		protected int sortingOrder = 1;
		protected String uniqueConstraint = "";
		protected List<SdaSetBase> sdaSetBaseList = new ArrayList<SdaSetBase>();
	}
}
