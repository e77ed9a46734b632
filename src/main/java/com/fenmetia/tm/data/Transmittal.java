/*
 * Holds one transmittal record as a mutable bean that extends DocReport with its own text fields,
 * two timestamps and a list of ModLog entries. Each private field is reached through a plain
 * getter and setter that read or assign it with no checks, so null passes through and a field left
 * unset stays null.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;
import java.util.List;

/**
 * A transmittal: the report header of DocReport plus its doc_report_transmittal detail, as
 * DocReportDao selects them from the transmittal view. Filled by BeanPropertyRowMapper, so each
 * selected column has a setter of its name (person_cc, original_sn and engineering_sn come as
 * personCC, originalSN and engineeringSN); the change log is attached afterwards.
 */
public class Transmittal extends DocReport {
  /**
   * Identifiers are kept as strings; nothing here parses or checks their format, and an empty or
   * duplicate value is stored as given.
   */
  private String id;
  private String sn;
  private String unit;
  private String org;
  private String person;
  private String personCC;
  private String address;
  private String issuedBy;
  /**
   * Both timestamps may be null until set, and nothing here requires issuedAt to come before
   * receivedAt.
   */
  private Timestamp issuedAt;
  private Timestamp receivedAt;
  private String originalSN;
  private String engineeringSN;
  private String description;
  private String note;
  private String knowledges;
  /**
   * Kept as a String rather than a boolean, so any text is accepted and callers must agree on
   * which values mean abandoned.
   */
  private String isAbandonedFlag;
  /**
   * The setter stores the list reference as given and the getter returns that same reference, so
   * changes made through either one show up in this object.
   */
  private List<ModLog> modLog;

  /**
   * Lets a mapper create the object reflectively and then fill it through the setters; adding
   * another constructor without keeping this one would break that.
   */
  public Transmittal() {}

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getSn() {
    return this.sn;
  }

  public void setSn(String sn) {
    this.sn = sn;
  }

  public String getUnit() {
    return this.unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public String getOrg() {
    return this.org;
  }

  public void setOrg(String org) {
    this.org = org;
  }

  public String getPerson() {
    return this.person;
  }

  public void setPerson(String person) {
    this.person = person;
  }

  public String getPersonCC() {
    return this.personCC;
  }

  public void setPersonCC(String personCC) {
    this.personCC = personCC;
  }

  public String getAddress() {
    return this.address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getIssuedBy() {
    return this.issuedBy;
  }

  public void setIssuedBy(String issuedBy) {
    this.issuedBy = issuedBy;
  }

  public Timestamp getIssuedAt() {
    return this.issuedAt;
  }

  public void setIssuedAt(Timestamp issuedAt) {
    this.issuedAt = issuedAt;
  }

  public Timestamp getReceivedAt() {
    return this.receivedAt;
  }

  public void setReceivedAt(Timestamp receivedAt) {
    this.receivedAt = receivedAt;
  }

  public String getOriginalSN() {
    return this.originalSN;
  }

  public void setOriginalSN(String originalSN) {
    this.originalSN = originalSN;
  }

  public String getEngineeringSN() {
    return this.engineeringSN;
  }

  public void setEngineeringSN(String engineeringSN) {
    this.engineeringSN = engineeringSN;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getNote() {
    return this.note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String getKnowledges() {
    return this.knowledges;
  }

  public void setKnowledges(String knowledges) {
    this.knowledges = knowledges;
  }

  public String getIsAbandonedFlag() {
    return this.isAbandonedFlag;
  }

  public void setIsAbandonedFlag(String isAbandonedFlag) {
    this.isAbandonedFlag = isAbandonedFlag;
  }

  public List<ModLog> getModLog() {
    return this.modLog;
  }

  public void setModLog(List<ModLog> modLog) {
    this.modLog = modLog;
  }
}
