/*
 * Shares a lock flag and a progress string per project key through two public static maps, so any
 * thread in the process can set and read them. Reads of a key that was never set return false or
 * an empty string.
 */
package com.fenmetia.tm.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SynchronizedIndexBuilder {

	public static Map<Integer, Boolean> projLock = new ConcurrentHashMap<Integer, Boolean>();
	/**
	 * The synchronized wrapper makes each single put or get atomic on its own.
	 */
	public static Map<Integer, String> projProgress = Collections.synchronizedMap(new HashMap<Integer, String>());

	public static void setProjectLock(int proj_obj_key, boolean lock) {
		projLock.put(proj_obj_key, lock);
	}

	public static boolean getProjectLock(int proj_obj_key) {
		boolean lock = false;

		if (projLock.containsKey(proj_obj_key)) {
			lock = projLock.get(proj_obj_key);
		}

		return lock;
	}

	public static void setProjectProgress(int proj_obj_key, String progress) {
		projProgress.put(proj_obj_key, progress);
	}

	public static String getProjectProgress(int proj_obj_key) {
		String progress = "";

		if (projProgress.containsKey(proj_obj_key)) {
			progress = projProgress.get(proj_obj_key);
		}

		return progress;
	}
}
