/*
 * Computes sum, average, maximum and minimum aggregates of UDA values over topics and writes each
 * result as a string into a caller-supplied map under keys of the form "uda_<refNo>_<objectKey>".
 * computeUdaValueByTopicUdaAggregate updates one aggregate from a single changed value,
 * computeTopicUdaAggregateUdaValueBatch rebuilds one parent's aggregate from a topic list, and
 * computeTopicUdaAggregateUdaValueByProject rebuilds a project aggregate from stored values plus
 * one pending value. The shared map carries results forward: the batch path and the max/min
 * comparison read entries written earlier in the same run, so child aggregates must be computed
 * before their parents. Numbers follow udaType, with 1 as int, 8 as double and 11 as long, and an
 * aggregate with no usable value is stored as "".
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.server.TopicIF;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class AggregateTopicUdaUtil {
	private static final Logger _cat = LoggerFactory.getLogger(AggregateTopicUdaUtil.class);
	
	@Autowired
	private TopicIF topicIF;
	
	/**
	 * Reads newUdaValue, oldUdaValue, aggreUdaRefNo and udaRefNo from aggregateUdaInfo, falling
	 * back to "" or 0 for missing keys. It then dispatches on aggregateType, which must not be
	 * null. A type other than sum, avg, max or min leaves doAggregateTable unchanged.
	 */
	public void computeUdaValueByTopicUdaAggregate(Company company, Object aggregateObj, Map aggregateUdaInfo,Map doAggregateTable,String aggregateType, int udaType, TopicBase sonTopicBase){
       String newUdaValue="";
       String oldUdaValue="";
       _cat.debug("Alex computeUdaValueByTopicUdaAggregate in 1:"+udaType);
       int aggreUdaRefNo=0;
       int udaRefNo=0;
       int projectUdaRefNo=0;
       if(aggregateUdaInfo.containsKey("newUdaValue")) newUdaValue=(String)aggregateUdaInfo.get("newUdaValue");
       if(aggregateUdaInfo.containsKey("oldUdaValue")) oldUdaValue=(String)aggregateUdaInfo.get("oldUdaValue");
       if(aggregateUdaInfo.containsKey("aggreUdaRefNo")) aggreUdaRefNo=(Integer)aggregateUdaInfo.get("aggreUdaRefNo");
       if(aggregateUdaInfo.containsKey("udaRefNo")) udaRefNo=(Integer)aggregateUdaInfo.get("udaRefNo");
     	  _cat.debug("Alex computeUdaValueByTopicUdaAggregate in 1 aggregateType:"+aggregateType);
    	  if(aggregateType.equals("sum")){
    		 _cat.debug("Alex computeUdaValueByTopicUdaAggregate in 2:"+udaType);
			doSumByTopicAggregateUda(aggregateObj,doAggregateTable,newUdaValue,oldUdaValue,udaType,aggreUdaRefNo);
    	   }else if(aggregateType.equals("avg")){
    		  	doAvgForTopicAggregate(company,doAggregateTable,newUdaValue,aggregateObj,aggreUdaRefNo,projectUdaRefNo,udaRefNo,sonTopicBase);
    	   }else if(aggregateType.equals("max")){
    		  	 // The max and min paths require aggregateObj to be a TopicBase; the cast throws
    		  	 // ClassCastException for a ProjectBase. The comparison starts from newUdaValue
    		  	 // and replaces the parent's entry keyed by aggreUdaRefNo and the topic key.
    		  	 TopicBase topicBase=(TopicBase)aggregateObj;
    		     List topicBaseList=topicIF.getTopics(topicBase.getProjObjKey(), topicBase.getTopicObjKey());
    		     String compareValue=doCompareByTopicAggregate(topicBaseList,newUdaValue,"max",doAggregateTable,udaType,udaRefNo,aggreUdaRefNo);
    		     doAggregateTable.put("uda_"+aggreUdaRefNo+"_"+topicBase.getTopicObjKey(), compareValue);
    	   }else if(aggregateType.equals("min")){
    		   TopicBase topicBase=(TopicBase)aggregateObj;
    		   List topicBaseList=topicIF.getTopics(topicBase.getProjObjKey(), topicBase.getTopicObjKey());
    		   String compareValue=doCompareByTopicAggregate(topicBaseList,newUdaValue,"min",doAggregateTable,udaType,udaRefNo,aggreUdaRefNo);
    		   doAggregateTable.put("uda_"+aggreUdaRefNo+"_"+topicBase.getTopicObjKey(), compareValue);
    		   
    	   }
}
	
	
	/**
	 * Rebuilds the aggregate for objKey from topicBaseList and stores it under keyUdaRefNo and
	 * objKey. archivedKeySet.contains receives a boxed Integer, so the set must hold Integer keys
	 * for archived topics to be skipped. Topics with a task supply their own value at udaRefNo.
	 * Other topics supply the value already in doAggregatTable under aggregateUdaRefNo, which must
	 * be written earlier in the run or they count as empty.
	 */
	public void computeTopicUdaAggregateUdaValueBatch(ProjectBase projBase, Company company, UdaDef topicUdaDef,List<TopicBase> topicBaseList,LinkedHashMap<String,String> doAggregatTable,
			int objKey,int udaRefNo,int aggregateUdaRefNo, int keyUdaRefNo, String aggreateType, Set archivedKeySet){
		int udaType=topicUdaDef.getUdaType();
		if(aggreateType.equals("sum")){
			double doubleValueTotal=0.0d;
			int intValueTotal=0;
			long longValueTotal=0L;
			boolean udaValueEmpty=true;
			for(TopicBase topicBase:topicBaseList){
				String udaValue="";
				if(archivedKeySet.contains(topicBase.getTopicObjKey())){
					continue;
				}
				if(topicBase.hasTask()){
					udaValue=topicBase.getUdaValue(udaRefNo);
				}else{
					String keyValue="uda_"+aggregateUdaRefNo+"_"+topicBase.getTopicObjKey();
					if(doAggregatTable.containsKey(keyValue)){
						udaValue=doAggregatTable.get(keyValue);
					}
				}
				// Empty or unparseable values are silently skipped, and a udaType other than 11, 1
				// or 8 adds nothing, so its result ends up "". For example, with type 1 the values
				// "3", "" and "5" sum to 8 and store "8".
				switch(udaType){
				case 11:
					try{
						longValueTotal+=Long.parseLong(udaValue);
						udaValueEmpty=false;
					}catch(Exception e){}
					break;
				case 1:
					try{
						intValueTotal+=Integer.parseInt(udaValue);
						udaValueEmpty=false;
					}catch(Exception e){}
					break;
				case 8:
					try{
						doubleValueTotal+=Double.parseDouble(udaValue);
						udaValueEmpty=false;
					}catch(Exception e){}
					break;
				}
			}
			// The result is empty only when not a single value parsed, so a list of all-blank
			// topics stores "" rather than 0.
			if(udaValueEmpty){
				doAggregatTable.put("uda_"+keyUdaRefNo+"_"+objKey, "");
				return;
			}
			switch(udaType){
				case 11:
					doAggregatTable.put("uda_"+keyUdaRefNo+"_"+objKey, ""+longValueTotal);
					break;
				case 1:
					doAggregatTable.put("uda_"+keyUdaRefNo+"_"+objKey, ""+intValueTotal);
					break;
				case 8:
					doAggregatTable.put("uda_"+keyUdaRefNo+"_"+objKey, ""+doubleValueTotal);
					break;
			}
		}else if(aggreateType.equals("avg")){
			double doubleValueTotal=0.0d;
			double avg=0.0d;
			int valueCount=0;
			boolean udaValueEmpty=true;
			for(TopicBase topicBase:topicBaseList){
				String udaValue="";
				if(archivedKeySet.contains(topicBase.getTopicObjKey())){
					continue;
				}
				// The count rises before parsing, so a non-archived topic with an empty or
				// unparseable value still enlarges the divisor: "2", "" and "4" give 6/3 = 2.0.
				// Values are parsed as double whatever the udaType.
				valueCount++;
				if(topicBase.hasTask()){
					udaValue=topicBase.getUdaValue(udaRefNo);
				}else{
					String keyValue="uda_"+aggregateUdaRefNo+"_"+topicBase.getTopicObjKey();
					if(doAggregatTable.containsKey(keyValue)){
						udaValue=doAggregatTable.get(keyValue);
					}
				}
				try{
					doubleValueTotal+=Double.parseDouble(udaValue);
					udaValueEmpty=false;
				}catch(Exception e){}
			}
			if(udaValueEmpty){
				doAggregatTable.put("uda_"+keyUdaRefNo+"_"+objKey, "");
				return;
			}
			// Divides by the number of topics not skipped; for example, 2 and 4 in a two-topic list give 3.0. A
			// zero total skips the division and stores 0.0.
			if(doubleValueTotal!=0.0d && valueCount>0){
				avg=doubleValueTotal/valueCount;
			}
			doAggregatTable.put("uda_"+keyUdaRefNo+"_"+objKey, ""+avg);
		}else if(aggreateType.equals("max")){
			// Max and min start the comparison from "" and do not consult archivedKeySet.
			// doCompareByTopicAggregate skips only topics whose isArchived() is true.
			String compareValue=doCompareByTopicAggregate(topicBaseList,"","max",doAggregatTable,udaType,udaRefNo,aggregateUdaRefNo);
			doAggregatTable.put("uda_"+keyUdaRefNo+"_"+objKey, compareValue);
		}else if(aggreateType.equals("min")){
			String compareValue=doCompareByTopicAggregate(topicBaseList,"","min",doAggregatTable,udaType,udaRefNo,aggregateUdaRefNo);
			doAggregatTable.put("uda_"+keyUdaRefNo+"_"+objKey, compareValue);
		}
	}
	
	/**
	 * Recomputes a project aggregate while formTopicBase is being changed: that topic is left out
	 * of the fetched non-archived list, and its pending newUdaValue is added in instead. For sum
	 * and avg, values come from stored UDA data: udaRefNo for topics with a task, otherwise the
	 * aggregate's own ref number. The result goes under the parent ref number that topicUdaDef
	 * gives for aggregateType, keyed by the project key.
	 */
	public void computeTopicUdaAggregateUdaValueByProject(Company company, ProjectBase aggregateObj,TopicBase formTopicBase, int udaRefNo,int add,Map<String,String> doAggregateTable,
			String aggregateType, String newUdaValue, UdaDef topicUdaDef){
		int projObjKey=aggregateObj.getProjObjKey();
		boolean udaValueEmpty=true;
			 List notSelectTopicKey=new LinkedList();
			 notSelectTopicKey.add(Integer.toString(formTopicBase.getTopicObjKey()));
			 List topicBaseList=topicIF.findTopicsByNotTopicKeysAndIsNotArchived(company.getCompanyKey(), projObjKey, projObjKey, notSelectTopicKey);
			 _cat.debug("Alex topicBaseList Size:"+topicBaseList.size());
			 int projectUdaRefNo=topicUdaDef.getParentUdaRefNoForAggregation(aggregateType);
			 int aggregateUdaRefNo=topicUdaDef.getUdaRefNo();
			 int udaType=topicUdaDef.getUdaType();
				if(aggregateType.equals("sum")){
					 double doubleValueTotal=0.0;
					 int intValueTotal=0;
					 long longValueTotal=0L;
					    for(TopicBase topicBase:(List<TopicBase>)topicBaseList){
					    	String udaValue="";
					    	if(topicBase.hasTask()){
								udaValue=topicBase.getUdaValue(udaRefNo);
							}else{
								udaValue=topicBase.getUdaValue(aggregateUdaRefNo);
							}
					    	// For example, with type 8, stored values "1.5" and "2" plus a
					    	// newUdaValue of "0.5" give "4.0".
					    	switch(udaType){
							case 11:
								try{
									longValueTotal+=Long.parseLong(udaValue);
									udaValueEmpty=false;
								}catch(Exception e){}
								break;
							case 1:
								try{
									intValueTotal+=Integer.parseInt(udaValue);
									udaValueEmpty=false;
								}catch(Exception e){}
								break;
							case 8:
								try{
									doubleValueTotal+=Double.parseDouble(udaValue);
									udaValueEmpty=false;
								}catch(Exception e){}
								break;
							}
					  }
					 // newUdaValue is added only after the loop. Each case stores "" when neither
					 // any topic nor the new value parsed. A udaType other than 11, 1 or 8 writes
					 // nothing at all.
					 switch(udaType){
						case 11:
							try{
								longValueTotal+=Long.parseLong(newUdaValue);
								udaValueEmpty=false;
							}catch(Exception e){}
							if(udaValueEmpty){
								doAggregateTable.put("uda_"+projectUdaRefNo+"_"+projObjKey, "");
								return;
							}
							doAggregateTable.put("uda_"+projectUdaRefNo+"_"+projObjKey, ""+Long.toString(longValueTotal));
							break;
						case 1:
							try{
								intValueTotal+=Integer.parseInt(newUdaValue);
								udaValueEmpty=false;
							}catch(Exception e){}
							if(udaValueEmpty){
								doAggregateTable.put("uda_"+projectUdaRefNo+"_"+projObjKey, "");
								return;
							}
							doAggregateTable.put("uda_"+projectUdaRefNo+"_"+projObjKey, ""+Integer.toString(intValueTotal));
							break;
						case 8:
							try{
								doubleValueTotal+=Double.parseDouble(newUdaValue);
								udaValueEmpty=false;
							}catch(Exception e){}
							if(udaValueEmpty){
								doAggregateTable.put("uda_"+projectUdaRefNo+"_"+projObjKey, "");
								return;
							}
							doAggregateTable.put("uda_"+projectUdaRefNo+"_"+projObjKey, ""+Double.toString(doubleValueTotal));
							break;
					 }
				}else if(aggregateType.equals("avg")){
					double doubleValueTotal=0.0;
					double avg=0.0;
					   for(TopicBase topicBase:(List<TopicBase>)topicBaseList){
					    	String udaValue="";
							if(topicBase.hasTask()){
								udaValue=topicBase.getUdaValue(udaRefNo);
							}else{
								udaValue=topicBase.getUdaValue(aggregateUdaRefNo);
							}
						    
							try{
								doubleValueTotal+=Double.parseDouble(udaValue);
								udaValueEmpty=false;
							}catch(Exception e){}
					   }
					   try{
							doubleValueTotal+=Double.parseDouble(newUdaValue);
							udaValueEmpty=false;
						}catch(Exception e){}
						
					 if(udaValueEmpty){
							doAggregateTable.put("uda_"+projectUdaRefNo+"_"+projObjKey, "");
							return;
					 }
					 // The divisor is the fetched count plus add, so add decides whether the
					 // changed topic counts. For example, others 2 and 4 with a new value of 6 and
					 // add 1 give 12/3 = 4.0. A zero total skips the division and stores 0.0.
					 if(doubleValueTotal!=0.0){
						avg=doubleValueTotal/(topicBaseList.size()+add);
				     }
					 if (_cat.isDebugEnabled()) {
	      				 _cat.debug("avg: {}, doubleValueTotal: {}, topicBaseList.size: {}, topicBaseList.size: {}", avg, doubleValueTotal, topicBaseList.size(), add); 
	      			 }
				     doAggregateTable.put("uda_"+projectUdaRefNo+"_"+projObjKey, ""+Double.toString(avg));
				 }else if(aggregateType.equals("max")){
					 String compareValue=doCompareByTopicAggregate(topicBaseList,newUdaValue,"max",doAggregateTable,udaType,udaRefNo,aggregateUdaRefNo);
	    		     doAggregateTable.put("uda_"+projectUdaRefNo+"_"+projObjKey, compareValue);
				}else if(aggregateType.equals("min")){
					String compareValue=doCompareByTopicAggregate(topicBaseList,newUdaValue,"min",doAggregateTable,udaType,udaRefNo,aggregateUdaRefNo);
		    		doAggregateTable.put("uda_"+projectUdaRefNo+"_"+projObjKey, compareValue);
				}
	 }
	
	/**
	 * Adjusts a sum incrementally rather than rescanning. It reads the stored aggregate from
	 * aggregattObj at aggreUdaRefNo, shifts it by newUdaValue minus oldUdaValue, and writes it
	 * under aggreUdaRefNo and the topic or project key. Parsing is not guarded, so a non-numeric
	 * string throws NumberFormatException. An object that is neither TopicBase nor ProjectBase
	 * yields key 0 and an empty stored value.
	 */
	private void doSumByTopicAggregateUda(Object aggregattObj, Map doSumTable, String newUdaValue, String oldUdaValue, int udaType, int aggreUdaRefNo){
		TopicBase topicBase=null;
		ProjectBase projectBase=null;
		boolean aggreUdaValueIsNotEmpty=false;
		int key=0;
		String aggreUdaValue="";
		if(aggregattObj instanceof TopicBase){
			aggreUdaValue=((TopicBase) aggregattObj).getUdaValue(aggreUdaRefNo);
			key=((TopicBase) aggregattObj).getTopicObjKey();
			topicBase=(TopicBase)aggregattObj;
		}else if(aggregattObj instanceof ProjectBase){
			projectBase=(ProjectBase)aggregattObj;
			aggreUdaValue=((ProjectBase) aggregattObj).getUdaValue(aggreUdaRefNo);
			key=((ProjectBase) aggregattObj).getProjObjKey();
		}
		
		int newSumInt=0;
		int oldSumInt=0;
		int aggreUdaValueInt=0;
		
		double newSumDouble=0.0;
		double oldSumDouble=0.0;
		double aggreUdaValueDouble=0.0;
		
		long newSumLong=0L;
		long oldSumLong=0L;
		long aggreUdaValueLong=0L;
		boolean udaValueEmpty=true;
		if(newUdaValue!=null && !newUdaValue.equals("")){
			udaValueEmpty=false;
			_cat.debug("Alex computeUdaValueByTopicUdaAggregate in sun 1 udaType:"+udaType);
			switch(udaType){
			case 11:
				newSumLong=Long.parseLong(newUdaValue);
				
				break;
			case 1:
				newSumInt=Integer.parseInt(newUdaValue);
				
				break;
			case 8:
				newSumDouble=Double.parseDouble(newUdaValue);
				
				break;
			}
		}
		
	    if(oldUdaValue!=null && !oldUdaValue.equals("")){
	    	udaValueEmpty=false;
	    	//need to minus old value
	    	
	    	switch (udaType) {
				case 11:
					oldSumLong=Long.parseLong(oldUdaValue);
					
					break;
				case 1:
					oldSumInt=Integer.parseInt(oldUdaValue);
					
					break;
				case 8:
					oldSumDouble=Double.parseDouble(oldUdaValue);
					
					break;
			}
		}
		if(aggreUdaValue!=null && !aggreUdaValue.equals("")){
			aggreUdaValueIsNotEmpty=true;
			udaValueEmpty=false;
			switch(udaType){
			case 11:
				aggreUdaValueLong=Long.parseLong(aggreUdaValue);
				
				break;
			case 1:
				aggreUdaValueInt=Integer.parseInt(aggreUdaValue);
				
				break;
			case 8:
				aggreUdaValueDouble=Double.parseDouble(aggreUdaValue);
			
				break;
			}
			
		}
		// The result is "" only when the new, old and stored values are all empty.
		if(udaValueEmpty){
			doSumTable.put("uda_"+aggreUdaRefNo+"_"+key, "");
			return ;
		}
		
		switch(udaType){
		case 11:
			// For long and int, an empty stored aggregate restarts the sum from the new value and
			// ignores oldUdaValue. Stored 10, old 3 and new 5 give 12, while an empty stored value
			// with new 5 gives 5.
			if(aggreUdaValueIsNotEmpty){
					newSumLong-=oldSumLong;
					aggreUdaValueLong+=newSumLong;
			}else{
					aggreUdaValueLong=newSumLong;
			}	
			doSumTable.put("uda_"+aggreUdaRefNo+"_"+key, ""+aggreUdaValueLong);
			break;
		case 1:
			if(aggreUdaValueIsNotEmpty){
					newSumInt-=oldSumInt;
					aggreUdaValueInt+=newSumInt;
			}else{
					aggreUdaValueInt=newSumInt;
			}	
			doSumTable.put("uda_"+aggreUdaRefNo+"_"+key, ""+aggreUdaValueInt);
			break;
		case 8:
			// For double the delta is always applied, with an empty stored value counting as 0:
			// empty stored, old 3 and new 5 give 2.0. A udaType other than 11, 1 or 8 writes
			// nothing here.
			newSumDouble-=oldSumDouble;
			aggreUdaValueDouble+=newSumDouble;
			doSumTable.put("uda_"+aggreUdaRefNo+"_"+key, ""+aggreUdaValueDouble);
			break;
		}
		
		_cat.debug("Alex doSumTable:"+doSumTable);
	}
	
	/**
	 * Recomputes an average from the non-archived topics under key except sonTopicBase, then adds
	 * newUdaValue back in while the son is not archived. The son counts in the divisor only while it is not archived.
	 */
	private void doAvgForTopicAggregate(Company company, Map avgValueMap,String newUdaValue,Object aggregateObj,int aggreUdaRefNo, int projectUdaRefNo, int udaRef,TopicBase sonTopicBase){
		/*
		 * 1.get project None Archived TopicBase(self(avg),son(Task))
		 * 2.get avg value
		 * 3.use avg aggregate Uda type to put
		 * 
		 */
		boolean udaValueEmpty=true;
		// For a topic, key is the topic key and projObjKey its project. For a project, both are
		// the project key.
		int projObjKey=0;
		int key=0;
		int formObjKey=sonTopicBase.getTopicObjKey();
		if(aggregateObj instanceof TopicBase){
			TopicBase topicBase=(TopicBase)aggregateObj;
			key=topicBase.getTopicObjKey();
			projObjKey=topicBase.getProjObjKey();
		}else if(aggregateObj instanceof ProjectBase){
			ProjectBase projectBase=(ProjectBase)aggregateObj;
			key=projectBase.getProjObjKey();
			projObjKey=projectBase.getProjObjKey();
			
		}
		
		double newAvgDouble=0.0;
		double aggreUdaValueDouble=0.0;
		int newValueTopicBaseCount=1;
			if(sonTopicBase.isArchived()){
				newValueTopicBaseCount=0;
			}
		if(newUdaValue!=null && !newUdaValue.equals("")){
			// This parse is unguarded, so a non-numeric newUdaValue throws NumberFormatException.
			newAvgDouble=Double.parseDouble(newUdaValue);
			udaValueEmpty=false;
		}
		int companyKey=company.getCompanyKey();
		List updateTopicKeys=new LinkedList();
		updateTopicKeys.add(Integer.toString(formObjKey));
		
		List topicBaseList=topicIF.findTopicsByNotTopicKeysAndIsNotArchived(companyKey, projObjKey, key, updateTopicKeys);
		int topicCount=0;
		// For a project, the project ref number replaces aggreUdaRefNo. It is used both for the
		// output key and for the values read from topics without a task.
		if(aggregateObj instanceof ProjectBase){
			aggreUdaRefNo=projectUdaRefNo;
		}
		// When there are no other topics and the new value is empty or zero, this stores "0"
		// rather than "0.0" and returns before the son's count matters.
		if(topicBaseList!=null && topicBaseList.size()<1 && newAvgDouble==0.0){
			avgValueMap.put("uda_"+aggreUdaRefNo+"_"+key, "0");
			return;
		}
		
		topicCount=topicBaseList.size()+newValueTopicBaseCount;
		
		double tmpValue=0.0d;
		for(TopicBase tmpTopicBase:(List<TopicBase>)topicBaseList){
			String udaValue="";
			if(tmpTopicBase.hasTask()){
				udaValue=tmpTopicBase.getUdaValue(udaRef);
			}else{
				udaValue=tmpTopicBase.getUdaValue(aggreUdaRefNo);
			}
			
			try{
				tmpValue+=Double.parseDouble(udaValue);
				udaValueEmpty=false;
			}catch(Exception e){}
		}
		// The result is "" only when newUdaValue was empty and no fetched topic parsed. A
		// non-empty newUdaValue counts as data even when the son is archived.
		if(udaValueEmpty){
			avgValueMap.put("uda_"+aggreUdaRefNo+"_"+key, "");
			return;
		}
		
		if(newValueTopicBaseCount>0){
			tmpValue+=newAvgDouble;
		}
		
			// For example, others 2 and 4 with an unarchived son whose new value is 6 give 12/3 =
			// 4.0. With the son archived, the result is 6/2 = 3.0.
			if(tmpValue!=0.0d){
				aggreUdaValueDouble=tmpValue/topicCount;
			}	
		
		avgValueMap.put("uda_"+aggreUdaRefNo+"_"+key, ""+aggreUdaValueDouble);
}
	
	 /**
	  * Returns the maximum or minimum of compareValue and each non-archived topic's value, as the
	  * original string rather than a normalized number. Topics with sub-topics use a value already
	  * in toAggregate under aggregateUdaNo when present, else their stored value; other topics use
	  * their stored value at udaRef. Parsing is unguarded, so non-numeric values throw
	  * NumberFormatException.
	  */
	 private String doCompareByTopicAggregate(List list, String compareValue, String compareType,Map<String,String> toAggregate,int udaType,int udaRef,int aggregateUdaNo){
		 String value1="";
		 // size() is never negative, so only a null list reaches the else branch and returns "".
		 // An empty list returns compareValue unchanged.
		 if(list!=null && list.size()>=0){
			 Iterator it=list.iterator();
			 while(it.hasNext()){
				 Object valueObj=it.next();
				 if(valueObj instanceof TopicBase){
					TopicBase topicBase=(TopicBase)valueObj; 
					if(topicBase.isArchived()) continue;
					int tmpUdaRef=udaRef;
					if(topicBase.hasTopic()){
						// a value aggregated earlier in this run takes precedence over the stored one
						if(toAggregate.containsKey("uda_"+aggregateUdaNo+"_"+topicBase.getTopicObjKey())){
							value1=toAggregate.get("uda_"+aggregateUdaNo+"_"+topicBase.getTopicObjKey());
						}else{
							value1=topicBase.getUdaValue(aggregateUdaNo);	
						}
					}else{
						//Task
						value1=topicBase.getUdaValue(tmpUdaRef);
					}
				 }
				 // && binds tighter than ||, so compareValue is seeded from the current topic
				 // value whenever it is null or still empty. For example, max with type 1 starting
				 // from "" over "3", "7" and "5" seeds "3", then "7" wins, giving "7".
				 if(compareValue==null || compareValue.equals("") && value1!=null) compareValue=value1;
				 if(compareType.equals("max")){
					 // A udaType other than 1, 8 or 11 makes no comparison, so the value seeded
					 // first is what comes back.
					 switch(udaType){
					 case 1:
						 if(value1!=null && !value1.equals("")) {
							if(Integer.parseInt(value1)>Integer.parseInt(compareValue)) compareValue=value1;
						 }
						 break;
					 case 8:
						 if(value1!=null && !value1.equals("")) {
							if(Double.parseDouble(value1)>Double.parseDouble(compareValue)) compareValue=value1;
						 }
						 break;
					 case 11:
						if(value1!=null && !value1.equals("")) {
							if(Long.parseLong(value1)>Long.parseLong(compareValue)) compareValue=value1;
						}
						break;
					 }
				 }
				 if(compareType.equals("min")){
					 switch(udaType){
					 case 1:
						 if(value1!=null && !value1.equals("")) {
							if(Integer.parseInt(value1)<Integer.parseInt(compareValue)) compareValue=value1;
						 }
						 break;
					 case 8:
						 if(value1!=null && !value1.equals("")) {
							if(Double.parseDouble(value1)<Double.parseDouble(compareValue)) compareValue=value1;
						 }
						 break;
					 case 11:
						if(value1!=null && !value1.equals("")) {
							if(Long.parseLong(value1)<Long.parseLong(compareValue)) compareValue=value1;
						}
						break;
					 }
				 }
			 }
		 }else{
			 return "";
		 }
		 
		 return compareValue;
	 }
}
