/*
 * Holds one daily-report question setting for a company and a directory or project root, built
 * from a query row or through setters. The question type code decides whether the setting is
 * editable and whether formatQuestion shows the stored text or a resource-bundle label. For forms,
 * the bean's JavaBeans properties are read through commons-beanutils and each is written as a
 * string into a FormSetting under a converted input name, with a serial-number suffix when one is
 * set. Labels queued by markLabel are marked afterwards.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class DailyReportQuestionSetting implements FormBean{
	private int companyKey;//公司objKey
	private int rootObjKey;//目錄或工程objKey
	private int questionRefNo;//題目編號
	private int questionType;//題目類型(0:自定義、1:出工狀況、2:預定施工、3:材料管理)
	private String question;//題目內容
	private int seqNo;//題目順序
	private String enabled;//是否顯示(Y:顯示,N:不顯示)
	private String optionType;
	private String options;
	private String needAttachment;//Y/N
	private String isDefault;//Y/N
	
	/**
	 * Reads columns by position, so the query must select company key, root key, question number,
	 * type, question text, sequence and enabled flag in exactly that order; option type, options,
	 * attachment and default flags stay null.
	 */
	public DailyReportQuestionSetting(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey = _rs.getInt(1);
		rootObjKey = _rs.getInt(2);
		questionRefNo = _rs.getInt(3);
		questionType = _rs.getInt(4);
		question = _rs.getString(5);
		seqNo = _rs.getInt(6);
		enabled = _rs.getString(7);
	}
	
	//是否可以編輯設定，依題目種類決定：0為自訂題目，可編輯題目設定；1為出工狀況；2為預定施工；3為材料管理
	public boolean allowEdit() {
		// Only custom questions (type 0) are editable; types 1 to 3 and any other code give false.
		return isCustomizedType();
	}
	
	//回傳本題目應顯示之內容；出工狀況、材料管理、預定施工類型改用資源檔中的文字
	//　參數withSeqNo為是否在題目內容前加上"一、二、三、....."等序號
	public String formatQuestion(CtuResourceBundle rb,boolean withSeqNo) {
		String question=this.question;
		// Types 1, 3 and 2 swap in a fixed bundle label; type 0 or an unknown type keeps the
		// stored text, read from the field directly and so possibly null.
		if(isHumanResourceOrEquipmentCategory()) {
			question=rb.getString("wm.label.daily_report_human_resource_manager");
		}else if(isMaterialMgt()) {
			question=rb.getString("wm.label.daily_report_material_resource_manager_condition");
		}else if(isConstructionPlanType()) {
			question=rb.getString("wm.label.daily_report_operations_planning_work_condition");
		}
		
		if(withSeqNo) {
			// The bundle turns seqNo into a numeral, which is joined with the bundle's comma label
			// and the question text with no spaces between them.
			String seqNoStr=rb.getOfficialNumber(seqNo);
			return String.format("%s%s%s",seqNoStr,rb.getString("wm.label.literal.ideographic_comma2"),question);
		}else {
			return question;
		}
	}
	
	//是否為出工狀況
	public boolean isHumanResourceOrEquipmentCategory() {
		return questionType==1;
	}
	
	//是否為材料管理
	public boolean isMaterialMgt() {
		return questionType==3;
	}
	
	//是否為預定施工
	public boolean isConstructionPlanType() {
		return questionType==2;
	}
	
	//是否為自訂題目設定
	public boolean isCustomizedType() {
		return questionType==0;
	}
	
	//該設定是否為啟用狀態
	public boolean checkEnabled() {
		// Only an exact uppercase "Y" counts as enabled; null, "N", "y" or anything else is
		// disabled.
		return "Y".equals(enabled);
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public int getQuestionRefNo() {
		return questionRefNo;
	}

	public void setQuestionRefNo(int questionRefNo) {
		this.questionRefNo = questionRefNo;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public String getQuestion() {
		// Null becomes "" here and in getEnabled, while the option, attachment and default getters
		// return null as stored.
		return question == null ? "" : question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public String getEnabled() {
		return enabled == null ? "" : enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getOptionType() {
		return optionType;
	}

	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getNeedAttachment() {
		return needAttachment;
	}

	public void setNeedAttachment(String needAttachment) {
		this.needAttachment = needAttachment;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	//for func implement的代碼
	private int beanSerialNumber = -1;

    /**
     * Below zero (the initial -1), input names carry no suffix; with 3, each converted name gets
     * "_3" appended.
     */
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }
    
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * A null property value or any lookup error, such as an unknown name, is swallowed and gives
     * "".
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();

        } catch (Exception e) {
        }
        return "";
    }

    private String computeInputColumnName(String propertyName) {
        if ( beanSerialNumber < 0 ) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    }

    public void toFormSetting(FormSetting fs) {
        // Any exception ends the loop silently, so later properties are skipped, but the labels
        // are still marked after the try.
        try {
            // Introspection also treats read-only boolean "is" methods, such as the type checks,
            // as properties, so they are written to the form too.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for ( int i=0; i<descriptors.length; ++i ) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);

                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {
            // ignore
        }
        
        // mark label
        markFormSettingLabel(fs);
    }

    public DailyReportQuestionSetting() {}
}
