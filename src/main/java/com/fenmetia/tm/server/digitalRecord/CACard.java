/*
 * Holds one card's org unit id, center code, card number, PIN and the digitalSignature and
 * keyAndDataEncipherment strings, resolving the unit's display name once at construction from a
 * map of DigitalRecordOrganization keyed by unit id. Later changes to that map are not reflected;
 * only setOrgUnitName changes the name afterwards.
 */
package com.fenmetia.tm.server.digitalRecord;

import java.util.HashMap;
import java.util.Objects;

public class CACard {
    private String orgUnitId;
    private String orgUnitName;
    private String centerCode;
    private String cardNum;
    private String digitalSignature;
    private String keyAndDataEncipherment;
    private String pin;

    public CACard(String orgUnitId, String centerCode, String cardNum, String pin, String digitalSignature, String keyAndDataEncipherment,
                  HashMap<String,DigitalRecordOrganization> organizationHashMap){
        this.orgUnitId = orgUnitId;
        this.centerCode = centerCode;
        this.cardNum = cardNum;
        this.pin = pin;
        this.digitalSignature = digitalSignature;
        this.keyAndDataEncipherment = keyAndDataEncipherment;
        // init must run after orgUnitId is assigned because it looks the name up by that id; a
        // null map throws NullPointerException here.
        init(organizationHashMap);
    }
    private void init(HashMap<String,DigitalRecordOrganization> organizationHashMap){
        DigitalRecordOrganization org = organizationHashMap.get(orgUnitId);
        // An unknown id leaves the name null, which getOrgUnitName reports as an empty string.
        if (Objects.nonNull(org)){
            this.orgUnitName = org.getOrgName();
        }
    }
    public String getOrgUnitId() {
        return orgUnitId;
    }

    public String getOrgUnitName() {
        if (orgUnitName == null) {
            return "";
        }
        return orgUnitName;
    }

    public String getCenterCode() {
        return centerCode;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getPin() {
        return pin;
    }

    public String getDigitalSignature() {
        return digitalSignature;
    }
    public String getKeyAndDataEncipherment(){
        return keyAndDataEncipherment;
    }
    public boolean isValid() {
        // pin and centerCode are not checked, and a null among the four checked fields throws
        // NullPointerException rather than returning false.
        if (orgUnitId.isEmpty() ||
                cardNum.isEmpty() ||
                digitalSignature.isEmpty() ||
                keyAndDataEncipherment.isEmpty()) {
            return false;
        }
        return true;
    }
    public void setOrgUnitName(String orgUnitName) {
        this.orgUnitName = orgUnitName;
    }
}
