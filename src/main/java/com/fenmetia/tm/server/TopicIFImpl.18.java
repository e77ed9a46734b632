package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkPackage;
import org.springframework.stereotype.Service;

/**
 * Spring registers this class as a bean when component scanning covers this package.
 */
@Service
public class TopicIFImpl implements TopicIF {

	/*
	 * Callback that decides which work packages may be iterated or added.
	 */
	public interface SpecWorkPackageAuthCallBack {
		public boolean containsSubTask();
		public boolean canIterate(WorkPackage workPackage);
		public boolean canAdd(WorkPackage workPackage, int actualExpandStatus);
	}

}
