package com.fenmetia.tm.data.jasperreports;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Comparator that orders crosstab values by the order in which they are first seen.
 */
public class CrosstabAllEqualsComparator implements Comparator{

	private List<Object> list = new ArrayList<>();

	private CrosstabAllEqualsComparator(){}

	/**
	 * newInstance
	 * @return a new comparator
	 */
	public static CrosstabAllEqualsComparator newInstance(){
		return new CrosstabAllEqualsComparator();
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		//String 비교를 자제하도록 List들을 만들어서 순서대로 등록하여 index를 비교해서 호출 순대로 진행된다.
		int o2Index = list.indexOf(o2);
		// o2 is registered before o1, so when both are new o2 gets the lower index and the result
		// is 1. The list is never cleared, so one instance keeps its first-seen order for its
		// whole life.
		if(o2Index == -1){
			list.add(o2);
			o2Index = list.indexOf(o2);
		}
		
		int o1Index = list.indexOf(o1);
		if(o1Index == -1){
			list.add(o1);
			o1Index = list.indexOf(o1);
		}
		
		if(o1Index > o2Index){
			return 1;
		}else if(o1Index < o2Index){
			return -1;
		}else{
			return 0;
		}
	}

}
