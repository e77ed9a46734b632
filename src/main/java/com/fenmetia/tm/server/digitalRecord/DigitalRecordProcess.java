package com.fenmetia.tm.server.digitalRecord;

import java.sql.Timestamp;

/**
 * One process of a document sent through the digital record exchange: the process id that the
 * exchange gave for one recipient of a doc delivery, and the last status reported for it.
 */
public class DigitalRecordProcess {

    private int docDeliveryKey;
    private String recipientName;
    private String processId;
    private String statusCode;
    private Timestamp modifiedAt;

    public int getDocDeliveryKey() {
        return docDeliveryKey;
    }

    public void setDocDeliveryKey(int docDeliveryKey) {
        this.docDeliveryKey = docDeliveryKey;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public Timestamp getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Timestamp modifiedAt) {
        this.modifiedAt = modifiedAt;
    }
}
