/*
 * A Spring service built on TimestampedObjectCacheManager, with three nested helpers: a functor
 * that evicts cached projects whose team includes a given user, a holder for the collections used
 * while importing tasks, and a file name filter for ".mpp".
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuFunctor;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.ProjTeam;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import org.springframework.stereotype.Service;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

	// Rethrows any throwable without declaring it as checked
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// Generic casts are erased, so this cast never fails at run time; the RuntimeException
		// return type lets callers write throw rethrow$(e).
		throw (T) thrown;
	}

	private class CheckProjTeam implements CtuFunctor {
		private final int _companyKey;
		private final int _userKey;

		public CheckProjTeam(int companyKey, int userKey) {
			_companyKey = companyKey;
			_userKey = userKey;
		}
		@Override
		public boolean apply(Object obj) {
			if (obj instanceof ProjTeam pt) {
				if (pt.getCompanyKey() == _companyKey && pt.containsUser(_userKey)) {
					removeCachedProject(_companyKey, pt.getProjObjKey());
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * The constructor stores the caller's collections themselves, so changes are shared;
	 * projMustFinishDate stays null until assigned.
	 */
	class BasicProcessingUnitForImportMPP {
		List allTasks;
		Stack taskStack;
		Vector tasks;
		HashMap taskKeys, pcObjKeys;
		HashMap mppTaskMappings;
		Vector taskDependencies;
		Date projMustFinishDate;

		public BasicProcessingUnitForImportMPP(List allTasks,
											   Stack taskStack,
											   Vector tasks,
											   HashMap taskKeys, HashMap pcObjKeys,
											   HashMap mppTaskMappings,
											   Vector taskDependencies) {
			this.allTasks = allTasks;
			this.taskStack = taskStack;
			this.tasks = tasks;
			this.taskKeys = taskKeys;
			this.pcObjKeys = pcObjKeys;
			this.mppTaskMappings = mppTaskMappings;
			this.taskDependencies = taskDependencies;
		}
	}

	static class MyFileFilter implements FilenameFilter {
		// Accepts any file name containing ".mpp"
		@Override
		public boolean accept(File dir, String name) {
			// A substring match: "plan.mpp.bak" passes, while "PLAN.MPP" fails because matching is
			// case-sensitive.
			return (name.indexOf(".mpp") >= 0);
		}
	}
}
