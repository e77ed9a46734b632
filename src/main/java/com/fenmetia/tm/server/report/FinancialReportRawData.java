/*
 * Flattens one TaskBase into a financial report row by parsing its string fields sda0 to sda11
 * into dates, amounts and text. The task's uda set chooses the layout. Set 2 fills the record
 * columns and marks the row "r"; set 3 fills payableTo and the payment columns and marks it "e".
 * Any other set leaves every field at its default and objType null. isRevenue then reports which
 * layout was used, and projectOwner is filled only through its setter.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.tm.data.TaskBase;

public class FinancialReportRawData {
    
    private String projectOwner;
    private String payableTo;
    private String description;
    /**
     * Dates are ints parsed with Integer.parseInt from the task's strings, and 0 stands for an
     * empty optional date.
     */
    private int planedBillingDate;
    /**
     * Amounts are parsed with Long.parseLong, so a value holding a decimal point or a thousands
     * separator throws NumberFormatException.
     */
    private long planedBillingAmount;
    private int invoiceDate;
    private long invoiceAmount;
    /**
     * Kept as text; an empty sda6 becomes the string "0", not an empty string.
     */
    private String invoiceNumber;
    private long paymentDays;
    private int expectedRecordDate;
    private long expectedRecordAmount; 
    private int actualRecordDate;
    private long actualRecordAmount;
    private int expectedPaymentDate;
    private long expectedPaymentAmount;
    private int actualPaymentDate;
    private long actualPaymentAmount;
    private String objType;
    
    public FinancialReportRawData(TaskBase taskBase) {
        // uda set 2: revenue, uda set 3: expense
        if (taskBase.getUdaSet() == 2) {
            // sda1 is stored unparsed. sda2, sda3, sda8 and sda9 have no empty fallback, so an
            // empty or non-numeric value throws NumberFormatException out of the constructor.
            setDescription(taskBase.getSda1());
            setPlanedBillingDate(Integer.parseInt(taskBase.getSda2()));
            setPlanedBillingAmount(Long.parseLong(taskBase.getSda3()));
            // Optional fields treat empty as 0: sda5 "1500" gives 1500 and "" gives 0, but a
            // single space is not empty and still throws.
            setInvoiceDate(Integer.parseInt(taskBase.getSda4().isEmpty() ? "0" : taskBase.getSda4()));
            setInvoiceAmount(Long.parseLong(taskBase.getSda5().isEmpty() ? "0" : taskBase.getSda5()));
            setInvoiceNumber(taskBase.getSda6().isEmpty() ? "0" : taskBase.getSda6());
            setPaymentDays(Long.parseLong(taskBase.getSda7().isEmpty() ? "0" : taskBase.getSda7()));
            // In revenue rows sda8 and sda9 fill the expected record columns, while the payment
            // columns stay 0.
            setExpectedRecordDate(Integer.parseInt(taskBase.getSda8()));
            setExpectedRecordAmount(Long.parseLong(taskBase.getSda9()));
            setActualRecordDate(Integer.parseInt(taskBase.getSda10().isEmpty() ? "0" : taskBase.getSda10()));
            setActualRecordAmount(Long.parseLong(taskBase.getSda11().isEmpty() ? "0" : taskBase.getSda11()));
            setObjType("r");
        } else if (taskBase.getUdaSet() == 3) {
            // Only expense rows read sda0, into payableTo; revenue rows leave payableTo null.
            setPayableTo(taskBase.getSda0());
            setDescription(taskBase.getSda1());
            setPlanedBillingDate(Integer.parseInt(taskBase.getSda2()));
            setPlanedBillingAmount(Long.parseLong(taskBase.getSda3()));
            setInvoiceDate(Integer.parseInt(taskBase.getSda4().isEmpty() ? "0" : taskBase.getSda4()));
            setInvoiceAmount(Long.parseLong(taskBase.getSda5().isEmpty() ? "0" : taskBase.getSda5()));
            setInvoiceNumber(taskBase.getSda6().isEmpty() ? "0" : taskBase.getSda6());
            setPaymentDays(Long.parseLong(taskBase.getSda7().isEmpty() ? "0" : taskBase.getSda7()));
            // Here sda8 to sda11 fill the payment columns instead, and the record columns stay 0.
            setExpectedPaymentDate(Integer.parseInt(taskBase.getSda8()));
            setExpectedPaymentAmount(Long.parseLong(taskBase.getSda9()));
            setActualPaymentDate(Integer.parseInt(taskBase.getSda10().isEmpty() ? "0" : taskBase.getSda10()));
            setActualPaymentAmount(Long.parseLong(taskBase.getSda11().isEmpty() ? "0" : taskBase.getSda11()));
            
            setObjType("e");
        }
    }

    public String getProjectOwner() {
        return projectOwner;
    }

    public void setProjectOwner(String projectOwner) {
        this.projectOwner = projectOwner;
    }

    public String getPayableTo() {
        return payableTo;
    }

    public void setPayableTo(String payableTo) {
        this.payableTo = payableTo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPlanedBillingDate() {
        return planedBillingDate;
    }

    public void setPlanedBillingDate(int planedBillingDate) {
        this.planedBillingDate = planedBillingDate;
    }

    public long getPlanedBillingAmount() {
        return planedBillingAmount;
    }

    public void setPlanedBillingAmount(long planedBillingAmount) {
        this.planedBillingAmount = planedBillingAmount;
    }

    public int getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(int invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public long getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(long invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public long getPaymentDays() {
        return paymentDays;
    }

    public void setPaymentDays(long paymentDays) {
        this.paymentDays = paymentDays;
    }

    public int getExpectedRecordDate() {
        return expectedRecordDate;
    }

    public void setExpectedRecordDate(int expectedRecordDate) {
        this.expectedRecordDate = expectedRecordDate;
    }

    public long getExpectedRecordAmount() {
        return expectedRecordAmount;
    }

    public void setExpectedRecordAmount(long expectedRecordAmount) {
        this.expectedRecordAmount = expectedRecordAmount;
    }

    public int getActualRecordDate() {
        return actualRecordDate;
    }

    public void setActualRecordDate(int actualRecordDate) {
        this.actualRecordDate = actualRecordDate;
    }

    public long getActualRecordAmount() {
        return actualRecordAmount;
    }

    public void setActualRecordAmount(long actualRecordAmount) {
        this.actualRecordAmount = actualRecordAmount;
    }

    public int getExpectedPaymentDate() {
        return expectedPaymentDate;
    }

    public void setExpectedPaymentDate(int expectedPaymentDate) {
        this.expectedPaymentDate = expectedPaymentDate;
    }

    public long getExpectedPaymentAmount() {
        return expectedPaymentAmount;
    }

    public void setExpectedPaymentAmount(long expectedPaymentAmount) {
        this.expectedPaymentAmount = expectedPaymentAmount;
    }

    public int getActualPaymentDate() {
        return actualPaymentDate;
    }

    public void setActualPaymentDate(int actualPaymentDate) {
        this.actualPaymentDate = actualPaymentDate;
    }

    public long getActualPaymentAmount() {
        return actualPaymentAmount;
    }

    public void setActualPaymentAmount(long actualPaymentAmount) {
        this.actualPaymentAmount = actualPaymentAmount;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }
    
    /**
     * Requires objType to be set. The match ignores case, so "R" set through setObjType also
     * counts as revenue, while "e" and every other value do not.
     */
    public boolean isRevenue() {
        return objType.equalsIgnoreCase("r");
    }
    

}
