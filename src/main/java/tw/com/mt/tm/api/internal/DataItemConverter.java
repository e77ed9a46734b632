/*
 * Turns TaskBase records that belong to the other UDA set into DataItem beans, singly or over an
 * Iterable. doConvert checks that condition, stores the record in tb, then fills the item in three
 * passes: basic fields, attribute sets and values, and process state. The helpers read tb instead
 * of taking it as an argument, so they depend on doConvert setting it first.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.tm.data.TaskBase;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import tw.com.mt.tm.api.bean.DataItem;

public class DataItemConverter {

	private TaskBase tb;
	
	public static DataItem convert(TaskBase tb) {
		return new DataItemConverter().doConvert(tb);
	}
	
	/**
	 * One converter is reused for the whole Iterable. This works because doConvert overwrites tb
	 * before each conversion. The output keeps the input order.
	 */
	public static List<DataItem> convert(Iterable<TaskBase> taskBases) {
		DataItemConverter converter = new DataItemConverter();
		List<DataItem> items = new ArrayList<DataItem>();
		for (TaskBase tb: taskBases) {
			items.add(converter.doConvert(tb));
		}
		return items;
	}
	
	private DataItemConverter() {}
	
	public DataItem doConvert(TaskBase tb) {
		// Guava's checkArgument throws IllegalArgumentException with this message when the task is
		// outside the other UDA set. No item is created in that case.
		Preconditions.checkArgument(tb.isInOtherUdaSet(), 
				"Only other uda set TaskBase can be converted into DataItem");
		this.tb = tb;
		DataItem item = new DataItem();
		convertBasicInformation(item);
		convertUdaAndPda(item);
		convertProcess(item);
		return item;
	}

	private void convertBasicInformation(DataItem item) {
		item.setCompanyKey(tb.getCompanyKey());
		item.setProjectKey(tb.getProjObjKey());
		item.setKey(tb.getTaskObjKey());
		item.setName(tb.getName());
		item.setId(tb.getTaskId());
		item.setParentKey(tb.getParentObjKey());
		item.setSeqNo(tb.getSeqNo());
		item.setOwnerKey(tb.getTaskOwnerKey());
		item.setOwnerId(tb.getTaskOwnerID());
		item.setOwnerName(tb.getTaskOwnerName());
		item.setCreatedAt(tb.getCreatedAt());
		item.setLastModifiedAt(tb.getLastModifiedAt());
		item.setCreatorKey(tb.getCreatedBy());
		item.setCreatorId(tb.getCreatedByID());
		item.setCreatorName(tb.getCreatedByName());
		item.setMemo(tb.getTaskDesc());
		item.setIsArchivedFlag(tb.getIsArchivedFlag());
		item.setHasDocFlag(tb.getHasDocFlag());
	}
	private void convertUdaAndPda(DataItem item) {
		item.setUdaSet(tb.getUdaSet());
		// The bean's PDA set comes from the task's SDA set, and putPdaValues likewise reads the
		// SDA accessors.
		item.setPdaSet(tb.getSdaSet());
		putPdaValues(item);
		putUdaValues(item);
	}
	private void putPdaValues(DataItem item) {
		for (int refNo = 0; refNo <= 19; refNo++) {
			item.setPda(refNo, tb.getFormattedSdaValue(refNo));
		}
	}
	private void putUdaValues(DataItem item) {
		// UDA reference numbers 0 to 19 are copied here and 60 to 79 below, forty slots in total.
		// Numbers 20 to 59 are not copied.
		for (int refNo = 0; refNo <= 19; refNo++) {
			item.setUda(refNo, tb.getFormattedUdaValue(refNo));
		}
		for (int refNo = 60; refNo <= 79; refNo++) {
			item.setUda(refNo, tb.getFormattedUdaValue(refNo));
		}
	}
	private void convertProcess(DataItem item) {
		item.setProcessName(tb.getProcessName());
		item.setStateName(tb.getStateName());
		item.setProcessDeadline(tb.getDeadline());
		item.setProcessAssignees(tb.getNextInCharge());
	}
	
	
	
}
