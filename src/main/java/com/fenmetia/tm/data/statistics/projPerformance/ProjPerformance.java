/*
 * Static entry points that forward every call, unchanged, to one ProjPerformanceImpl.
 */
package com.fenmetia.tm.data.statistics.projPerformance;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;

import java.util.List;

public class ProjPerformance {
	/**
	 * Created once when the class initializes, so every caller works through this same instance
	 * and its state.
	 */
	private static ProjPerformanceImpl impl = new ProjPerformanceImpl();
	
	public static void refreshAll(){
		impl.refreshAll();
	}
	
	public static void refreshDomain(Domain domain){
		impl.refreshDomain(domain);
	}
	
	public static void refreshCompnay(Company company){
		impl.refreshCompnay(company);
	}
	
	public static void refreshProjPerformanceButClearCachedDataFirst(Company company, int projObjKey)throws ServerException{
		impl.refreshProjPerformanceButClearCachedDataFirst(company, projObjKey);
	}
	
	public static void refreshProj(Company company, Project proj, boolean isRefreshChart, List<Integer> updateTaskObjKeys){
		impl.refreshProj(company, proj, isRefreshChart, updateTaskObjKeys);
	}
}
