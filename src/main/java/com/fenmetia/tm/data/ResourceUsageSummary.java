/*
 * Joins a resource usage estimate with a reservation and derives costs, days and months from them.
 * The inputs arrive through a constructor, directly or from two ResourceUsageBrief objects. init
 * then fills the derived fields: costs use the sl rates when an sl name is present, otherwise the
 * rc rates. Durations divide hours by workhoursPerDay and then by 22. The derived values are
 * computed only in the constructors, so the input setters leave them stale. The FormBean methods
 * behave as in ResourceUsageBrief, and the derived getters and title are exported as properties
 * too.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ResourceUsageSummary implements FormBean {
    private int rootObjKey;
    private int rcObjKey;
    private String rcName;
    private int slObjKey;
    private String slName;
    private float rtEstimate;
    private float otEstimate;
    private float rcRTCost;
    private float rcOTCost;
    private float slRTCost;
    private float slOTCost;
    private float rtReservation;
    private float otReservation;
    /**
     * Divisor for every days value, and 24 minus it is the divisor for ot reservation days;
     * because the dividends are floats, a zero divisor gives Infinity or NaN instead of an
     * exception.
     */
    private int workhoursPerDay;
    /**
     * Set only through setTitle and null until then; getValue turns the null into "" because
     * toString fails inside its catch.
     */
    private String title;
    
    public ResourceUsageSummary (int rootObjKey, int rcObjKey, String rcName, int slObjKey, String slName,
                                float rtEstimate, float otEstimate, float rcRTCost, float rcOTCost, float slRTCost, float slOTCost,
                                float rtReservation, float otReservation, int workhoursPerDay) {
        this.rootObjKey = rootObjKey;
        this.rcObjKey = rcObjKey;
        this.rcName = rcName;
        this.slObjKey = slObjKey;
        this.slName = slName;
        this.rtEstimate = rtEstimate;
        this.otEstimate = otEstimate;
        this.rcRTCost = rcRTCost;
        this.rcOTCost = rcOTCost;
        this.slRTCost = slRTCost;
        this.slOTCost = slOTCost;
        this.rtReservation = rtReservation;
        this.otReservation = otReservation;
        this.workhoursPerDay = workhoursPerDay;
        // Runs last, so the derived fields see every input assigned above.
        init();
    }
    
    /**
     * Costs stay 0 when neither an sl name nor an rc name is non-empty, because init then skips
     * both cost branches.
     */
    private float rtEstimateCost = 0;
    private float otEstimateCost = 0;
    private float rtReservationCost = 0;
    private float otReservationCost = 0;
    private float rtEstimateInDays;
    private float otEstimateInDays;
    private float rtEstimateInMonths;
    private float otEstimateInMonths;
    private float rtReservationInDays;
    private float otReservationInDays;
    private float rtReservationInMonths;
    private float otReservationInMonths;
    
    /**
     * The estimate must be non-null and supplies keys, names, amounts and rates; the reservation
     * supplies only its rt and ot, both 0 when it is null. Names pass through the getters, so null
     * names arrive as "".
     */
    public ResourceUsageSummary (int workhoursPerDay, ResourceUsageBrief resUsageEstimate, ResourceUsageBrief resUsageReservation) {
        this (resUsageEstimate.getRootObjKey (), resUsageEstimate.getRcObjKey (), resUsageEstimate.getRcName (), resUsageEstimate.getSlObjKey (), resUsageEstimate.getSlName (),
        resUsageEstimate.getRt (), resUsageEstimate.getOt (), resUsageEstimate.getRcRTCost (), resUsageEstimate.getRcOTCost (), resUsageEstimate.getSlRTCost (),
        resUsageEstimate.getSlOTCost (), resUsageReservation == null? 0:resUsageReservation.getRt (), resUsageReservation == null? 0:resUsageReservation.getOt (),
        workhoursPerDay);
        // Repeats the computation the chained constructor already ran, with unchanged inputs, so
        // the derived values come out the same.
        init ();
    }
    
    private void init () {
        
        // The sl rates win whenever slName is non-empty, even if an rc name is set; example:
        // slRTCost 50 and rtEstimate 16 give rtEstimateCost 800. The rc rates are used only when
        // slName is null or empty.
        if (slName != null && slName.length() > 0) {
            this.rtEstimateCost = this.slRTCost * this.rtEstimate;
            this.otEstimateCost = this.slOTCost * this.otEstimate;
            this.rtReservationCost = this.slRTCost * this.rtReservation;
            this.otReservationCost = this.slOTCost * this.otReservation;
        }else if (rcName != null && rcName.length() > 0) {
            this.rtEstimateCost = this.rcRTCost * this.rtEstimate;
            this.otEstimateCost = this.rcOTCost * this.otEstimate;
            this.rtReservationCost = this.rcRTCost * this.rtReservation;
            this.otReservationCost = this.rcOTCost * this.otReservation;
        }
        
        // workhoursPerDay is widened to float, so nothing is truncated: rtEstimate 16 with 8 hours
        // per day gives 2 days, and 2 / 22 gives about 0.0909 months.
        this.rtEstimateInDays = this.rtEstimate / this.workhoursPerDay;
        this.otEstimateInDays = this.otEstimate / this.workhoursPerDay;
        this.rtEstimateInMonths = this.rtEstimateInDays / 22;
        this.otEstimateInMonths = this.otEstimateInDays / 22;
        
        this.rtReservationInDays = this.rtReservation / this.workhoursPerDay;
        // Unlike the other three, ot reservation is divided by the hours left in a 24-hour day:
        // with 8 working hours, otReservation 32 gives 32 / 16 = 2 days, then 2 / 22 months. A
        // workhoursPerDay of 24 makes this divisor zero.
        this.otReservationInDays = this.otReservation / (24 - this.workhoursPerDay);
        this.rtReservationInMonths = this.rtReservationInDays / 22;
        this.otReservationInMonths = this.otReservationInDays / 22;
    }
    
    public float getRtEstimateCost() {
        return this.rtEstimateCost;
    }
    
    public float getOtEstimateCost() {
        return this.otEstimateCost;
    }
    
    public float getRtReservationCost() {
        return this.rtReservationCost;
    }
    
    public float getOtReservationCost() {
        return this.otReservationCost;
    }
    
    public float getRtEstimateInDays() {
        return this.rtEstimateInDays;
    }
    
    public float getOtEstimateInDays() {
        return this.otEstimateInDays;
    }
    
    public float getRtEstimateInMonths() {
        return this.rtEstimateInMonths;
    }
    
    public float getOtEstimateInMonths() {
        return this.otEstimateInMonths;
    }
    
    public float getRtReservationInDays() {
        return this.rtReservationInDays;
    }
    
    public float getOtReservationInDays() {
        return this.otReservationInDays;
    }
    
    public float getRtReservationInMonths() {
        return this.rtReservationInMonths;
    }
    
    public float getOtReservationInMonths() {
        return this.otReservationInMonths;
    }
    
    
    /**
     * Not read by init or any constructor, so the title can be set at any time.
     */
    public void setTitle (String _title) {
        this.title = _title;
    }
    
    public String getTitle () {
        return this.title;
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
        return this.rcName == null? "":this.rcName;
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
        return this.slName == null? "":this.slName;
    }
    public void setSlName(String slName) {
        this.slName = slName;
    }
    
    public float getRtEstimate() {
        return this.rtEstimate;
    }
    public void setRtEstimate(float rtEstimate) {
        this.rtEstimate = rtEstimate;
    }
    
    public float getOtEstimate() {
        return this.otEstimate;
    }
    public void setOtEstimate(float otEstimate) {
        this.otEstimate = otEstimate;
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
    
    public float getRtReservation() {
        return this.rtReservation;
    }
    public void setRtReservation(float rtReservation) {
        this.rtReservation = rtReservation;
    }
    
    public float getOtReservation() {
        return this.otReservation;
    }
    public void setOtReservation(float otReservation) {
        this.otReservation = otReservation;
    }
    
    public int getWorkhoursPerDay() {
        return this.workhoursPerDay;
    }
    /**
     * Does not rerun init; the days and months values keep the ones computed at construction.
     */
    public void setWorkhoursPerDay(int workhoursPerDay) {
        this.workhoursPerDay = workhoursPerDay;
    }
    
    /**
     * Same scheme as ResourceUsageBrief: -1 keeps input column names bare, 0 or more appends an
     * underscore and the number.
     */
    private int beanSerialNumber = -1;
    @Override
    public void setBeanSerialNumber(int serialNumber){
        this.beanSerialNumber = serialNumber;
    }
    
    public int getBeanSerialNumber(){
        return this.beanSerialNumber;
    }
    
    /**
     * Filled by markLabel in call order, duplicates kept and never cleared; markFormSettingLabel
     * converts each entry with the current serial number.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();
    
    @Override
    public void markLabel(String name) {
        this.invalidFieldNames.add(name);
    }
    
    private void markFormSettingLabel(FormSetting fs){
        java.util.Iterator<String> itr = this.invalidFieldNames.iterator();
        while (itr.hasNext()) {
            fs.markLabel(computeInputColumnName(itr.next()));
        }
    }
    
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    
    @Override
    public String getValue(String name){
        try{
            return pUtil.getSimpleProperty(this, name).toString();
        }catch(Exception e){
        }
        return "";
    }
    
    /**
     * The serial suffix is computed on each call, so changing the serial number between
     * toFormSetting calls changes the keys written.
     */
    private String computeInputColumnName(String propertyName){
        if (beanSerialNumber < 0){
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
    }
    
    @Override
    public void toFormSetting(FormSetting fs){
        try{
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                
                String inputColumnName = computeInputColumnName(propertyName);
                
                fs.put(inputColumnName, getValue(propertyName));
            }
        }catch(Exception e){}
        
        this.markFormSettingLabel(fs);
    }
    
    /**
     * init runs on all-zero inputs with workhoursPerDay 0, so rt estimate, ot estimate and rt
     * reservation days and months are 0/0 = NaN, while ot reservation days are 0 / 24 = 0; the
     * costs stay 0 because both names are null.
     */
    public ResourceUsageSummary() {
        this.init ();
    }
    
}
