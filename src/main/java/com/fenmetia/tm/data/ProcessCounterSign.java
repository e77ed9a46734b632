package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * 会签进程对象类
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class ProcessCounterSign implements FormBean {
	
	private Logger logger;
	
	private int companyKey;
	private int counterSignObjKey;			//会签文档键值
	private String counterSignObjType;		//会签文档类型
	private int targetObjKey;				//主文档键值
	private int targetProcessKey;			//主文档进程定义Key
	private int targetProcessInstanceKey;	//主文档进程实例化Key
	private int targetStateKey;				//主文档状态Key
	private int targetStateInstanceKey;		//主文档状态实例化Key
	private int fromUserKey;				//会签发起人
	private int toUserKey;					//会签审批人
	private int todoKey;					//待办的审批的ID；

	private String fromUserName;			//会签发起人 
	private String fromUserId;
	private String toUserName;				//会签审批人
	private String toUserId;
	
	@Autowired
	private TaskFlowIF taskFlowIF;
	
	public ProcessCounterSign(){
		logger = LoggerFactory.getLogger(this.getClass());
	}
	
	public ProcessCounterSign(ProcessCounterSign extendProcessCounterSign){
		logger = LoggerFactory.getLogger(this.getClass());
		this.companyKey = extendProcessCounterSign.getCompanyKey();
		this.counterSignObjKey = extendProcessCounterSign.getCounterSignObjKey();
		this.counterSignObjType = extendProcessCounterSign.getCounterSignObjType();
		this.targetObjKey = extendProcessCounterSign.getTargetObjKey();
		this.targetProcessKey = extendProcessCounterSign.getTargetProcessKey();
		this.targetProcessInstanceKey = extendProcessCounterSign.getTargetProcessInstanceKey();
		this.targetStateKey = extendProcessCounterSign.getTargetStateKey();
		this.targetStateInstanceKey = extendProcessCounterSign.getTargetStateInstanceKey();
		this.fromUserKey = extendProcessCounterSign.getFromUserKey();
		this.toUserKey = extendProcessCounterSign.getToUserKey();
		this.todoKey = extendProcessCounterSign.getTodoKey();
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getCounterSignObjKey() {
		return counterSignObjKey;
	}

	public void setCounterSignObjKey(int counterSignObjKey) {
		this.counterSignObjKey = counterSignObjKey;
	}

	public String getCounterSignObjType() {
		return counterSignObjType;
	}
	public void setCounterSignObjType(String counterSignObjType) {
		this.counterSignObjType = counterSignObjType;
	}
	public int getTargetObjKey() {
		return targetObjKey;
	}


	public void setTargetObjKey(int targetObjKey) {
		this.targetObjKey = targetObjKey;
	}


	public int getTargetProcessKey() {
		return targetProcessKey;
	}


	public void setTargetProcessKey(int targetProcessKey) {
		this.targetProcessKey = targetProcessKey;
	}


	public int getTargetProcessInstanceKey() {
		return targetProcessInstanceKey;
	}


	public void setTargetProcessInstanceKey(int targetProcessInstanceKey) {
		this.targetProcessInstanceKey = targetProcessInstanceKey;
	}


	public int getTargetStateKey() {
		return targetStateKey;
	}


	public void setTargetStateKey(int targetStateKey) {
		this.targetStateKey = targetStateKey;
	}


	public int getTargetStateInstanceKey() {
		return targetStateInstanceKey;
	}


	public void setTargetStateInstanceKey(int targetStateInstanceKey) {
		this.targetStateInstanceKey = targetStateInstanceKey;
	}


	public int getFromUserKey() {
		return fromUserKey;
	}


	public void setFromUserKey(int fromUserKey) {
		this.fromUserKey = fromUserKey;
	}


	public int getToUserKey() {
		return toUserKey;
	}


	public void setToUserKey(int toUserKey) {
		this.toUserKey = toUserKey;
	}

	public int getTodoKey() {
		return todoKey;
	}

	public void setTodoKey(int todoKey) {
		this.todoKey = todoKey;
	}

	//会签是否结束
	public boolean isFinishCounterSign(int companyKey, int counterSignKey, int toUserKey) 
	{
		List<UserBrief> toDoOwner;
		//查找某会签文档所有的未处理业务审批人（23为会签文档对象类型）
		toDoOwner = taskFlowIF.getTodoOwnersByObjKey(
				companyKey, counterSignKey, 23);
		// The parameters shadow the fields of the same names, so the check uses only the
		// arguments. Example: owners with user keys 5 and 8 and toUserKey 8 give false; toUserKey
		// 3, or an empty owner list, gives true.
		for (UserBrief toDoUser : toDoOwner) {
			//判断是否存在审批人没有处理的业务审批
			if (toUserKey == toDoUser.getUserKey()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 以下为FormBean接口的实现方法
	 */
	
	private int beanSerialNumber = -1;

	/**
	 * Set this before toFormSetting, since the suffix on both the value columns and the marked
	 * labels is computed from it at that moment.
	 */
	@Override
	public void setBeanSerialNumber(int beanSerialNumber) 
	{
		this.beanSerialNumber = beanSerialNumber;
	}
	
	/**
	 * Kept out of JSON, but still a readable bean property, so toFormSetting writes it as a column
	 * too.
	 */
	@JsonIgnore
	public int getBeanSerialNumber() 
	{
		return beanSerialNumber;
	}
	
	/**
	 * Raw property names, stored as given, so duplicates repeat; nothing here clears the list, so
	 * marks persist across repeated toFormSetting calls.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) 
		{
			fs.markLabel(computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try 
		{
			// Any failure, such as an unknown property name or a null value whose toString throws,
			// yields an empty string, so null String fields export as "".
			return pUtil.getSimpleProperty(this, name).toString();
		} 
		catch (Exception e) 
		{
			return "";
		}
	}

	/**
	 *  若BeanSerialNumber为负数，直接使用转换后的输入列名；
	 *  否则，在其后追加“_serialNumber”。
	 */
	private String computeInputColumnName(String propertyName) 
	{
		if (beanSerialNumber < 0) 
		{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		// Zero counts as a serial number: with beanSerialNumber 0 a converted name gets "_0"
		// appended, and with 2 it gets "_2".
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)
				+ "_" + beanSerialNumber;
	}
	
	@Override
	public void toFormSetting(FormSetting fs) {
		try 
		{
			// Descriptors come from the bean's getters, so every property with a getter, including
			// beanSerialNumber, is written; an exception ends the loop silently and keeps the
			// columns already put.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++)
			{
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} 
		catch (Exception e) 
		{
		}

		// Runs after the values are put, even when the loop failed, and marks each recorded label
		// under the same suffixed column name.
		markFormSettingLabel(fs);
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	
}
