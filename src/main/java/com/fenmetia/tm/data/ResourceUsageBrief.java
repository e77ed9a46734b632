/*
 * Holds one resource usage row: a root key, an rc key and name, an sl key and name, rt and ot
 * amounts, and four rates (rc RT/OT and sl RT/OT). It is built from explicit arguments, from the
 * current row of a ResultSet, or empty. As a FormBean, toFormSetting copies each bean property
 * into a FormSetting as a string. Each value is keyed by an input column name derived from the
 * property name and the optional serial number. Labels recorded earlier through markLabel are then
 * marked on that FormSetting.
 */
package com.fenmetia.tm.data;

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

public class ResourceUsageBrief implements FormBean {
    private int rootObjKey;
    private int rcObjKey;
    private String rcName;
    private int slObjKey;
    private String slName;
    private float rt;
    private float ot;
    private float rcRTCost;
    private float rcOTCost;
    private float slRTCost;
    private float slOTCost;

    public ResourceUsageBrief(int rootObjKey, int rcObjKey, String rcName, int slObjKey, String slName, float rt,
            float ot, float rcRTCost, float rcOTCost, float slRTCost, float slOTCost) {
        this.rootObjKey = rootObjKey;
        this.rcObjKey = rcObjKey;
        this.rcName = rcName;
        this.slObjKey = slObjKey;
        this.slName = slName;
        this.rt = rt;
        this.ot = ot;
        this.rcRTCost = rcRTCost;
        this.rcOTCost = rcOTCost;
        this.slRTCost = slRTCost;
        this.slOTCost = slOTCost;
    }

    /**
     * Reads only the row the cursor is already on and does not advance it, so the caller positions
     * rs first; columns are taken by position and must arrive as: root key, rc key, rc name, sl
     * key, sl name, rt, ot, rc RT cost, rc OT cost, sl RT cost, sl OT cost. Any SQLException from
     * the adapter propagates.
     */
    public ResourceUsageBrief(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.rootObjKey = _rs.getInt(1);
        this.rcObjKey = _rs.getInt(2);
        this.rcName = _rs.getString(3);
        this.slObjKey = _rs.getInt(4);
        this.slName = _rs.getString(5);
        this.rt = _rs.getFloat(6);
        this.ot = _rs.getFloat(7);
        this.rcRTCost = _rs.getFloat(8);
        this.rcOTCost = _rs.getFloat(9);
        this.slRTCost = _rs.getFloat(10);
        this.slOTCost = _rs.getFloat(11);
    }

    public int getRootObjKey() {
        return this.rootObjKey;
    }

    public void setRootObjKey(int rootObjKey) {
        this.rootObjKey = rootObjKey;
    }

    public int getRcObjKey() {
        return this.rcObjKey;
    }

    public void setRcObjKey(int rcObjKey) {
        this.rcObjKey = rcObjKey;
    }

    public String getRcName() {
        // A null name is reported as the empty string, so callers and the form output never see
        // null.
        return this.rcName == null ? "" : this.rcName;
    }

    public void setRcName(String rcName) {
        this.rcName = rcName;
    }

    public int getSlObjKey() {
        return this.slObjKey;
    }

    public void setSlObjKey(int slObjKey) {
        this.slObjKey = slObjKey;
    }

    public String getSlName() {
        return this.slName == null ? "" : this.slName;
    }

    public void setSlName(String slName) {
        this.slName = slName;
    }

    public float getRt() {
        return this.rt;
    }

    public void setRt(float rt) {
        this.rt = rt;
    }

    public float getOt() {
        return this.ot;
    }

    public void setOt(float ot) {
        this.ot = ot;
    }

    public float getRcRTCost() {
        return this.rcRTCost;
    }

    public void setRcRTCost(float rcRTCost) {
        this.rcRTCost = rcRTCost;
    }

    public float getRcOTCost() {
        return this.rcOTCost;
    }

    public void setRcOTCost(float rcOTCost) {
        this.rcOTCost = rcOTCost;
    }

    public float getSlRTCost() {
        return this.slRTCost;
    }

    public void setSlRTCost(float slRTCost) {
        this.slRTCost = slRTCost;
    }

    public float getSlOTCost() {
        return this.slOTCost;
    }

    public void setSlOTCost(float slOTCost) {
        this.slOTCost = slOTCost;
    }

    /**
     * -1 means no serial number; any value of 0 or more makes computeInputColumnName append a
     * suffix.
     */
    private int beanSerialNumber = -1;

    @Override
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }

    /**
     * Names recorded by markLabel in call order, duplicates kept; the list is never cleared, so
     * every toFormSetting call marks all of them again.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    @Override
    public void markLabel(String name) {
        this.invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String label : this.invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Reads the property through its getter by reflection and returns its toString form, so a
     * float 7.5f becomes "7.5"; an unknown name, a missing getter or a null value all end in the
     * catch and yield "".
     */
    @Override
    public String getValue(String name) {
        try {
            return this.pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * With serial number 3 the result is the converted property name followed by "_3"; serial 0
     * still gets "_0", and only a negative serial leaves the name bare.
     */
    private String computeInputColumnName(String propertyName) {
        if (this.beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)
                + "_" + this.beanSerialNumber;
    }

    /**
     * Values are put first and labels marked afterwards; if getPropertyDescriptors or fs.put
     * throws, the remaining puts are skipped silently, but the labels are still marked.
     */
    @Override
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor[] descriptors = this.pUtil.getPropertyDescriptors(this);

            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();

                String inputColumnName = computeInputColumnName(propertyName);

                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {
        }

        markFormSettingLabel(fs);
    }

    /**
     * Leaves every field at its Java default: keys and amounts 0, and names null, which the name
     * getters report as "".
     */
    public ResourceUsageBrief() {
    }
}
