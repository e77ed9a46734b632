/*
 * Represents one node of an attendance organisation tree, holding identity keys, a child list and
 * flags for supervisory rights that drive the ordering of siblings. compareTo ranks organisational
 * supervisors first, then external directors among the non-supervisors, then orders by numeric
 * seqNo and finally by id, so a sorted child list follows that rank. External-director membership
 * is kept as a set of organisation keys, filled from a comma-separated string and queried per
 * organisation, apart from the separate extDirector flag. clone returns a shallow copy.
 */
package com.fenmetia.tm.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AttendanceTreeNode implements Comparable<AttendanceTreeNode>, Cloneable {

  private String key;
  private String parentKey;
  private String name;

  // 是看這個是否是用方便辨識的內碼
  private String id;

  /**
   * Defaults to '\0' until set, and no allowed values are checked here.
   */
  private char type;

  /**
   * May be null until set; clone copies only this reference, so a clone and its source share one
   * list.
   */
  private List<AttendanceTreeNode> childrenNodes;

  /**
   * Kept as text; compareTo parses it as an integer and falls back to a shared tier value when it
   * is null or not numeric.
   */
  private String seqNo;

  // 有沒有組織編制上的督導權
  private boolean orgSupervisor;

  // extDirectedOrgs不為空的話，表示這個使用者對其他組織有外聘主管的資格
  private Set<String> extDirectedOrgs = new HashSet<String>();

  // 是否有帶任何組織的外聘主管資格
  private boolean extDirector;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getParentKey() {
    return parentKey;
  }

  public void setParentKey(String parentKey) {
    this.parentKey = parentKey;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public char getType() {
    return type;
  }

  public void setType(char type) {
    this.type = type;
  }

  public List<AttendanceTreeNode> getChildrenNodes() {
    return childrenNodes;
  }

  public void setChildrenNodes(List<AttendanceTreeNode> childrenNodes) {
    this.childrenNodes = childrenNodes;
  }

  public String getSeqNo() {
    return seqNo;
  }

  public void setSeqNo(String seqNo) {
    this.seqNo = seqNo;
  }

  public boolean isOrgSupervisor() {
    return orgSupervisor;
  }

  public void setOrgSupervisor(boolean orgSupervisor) {
    this.orgSupervisor = orgSupervisor;
  }

  @JsonIgnore
  public Set<String> getExtDirectedOrgs() {
    return extDirectedOrgs;
  }

  /**
   * Null or empty input leaves the current set untouched rather than clearing it. Otherwise the
   * set is replaced by the comma-separated parts with no trimming: "12,34,12" yields {"12","34"},
   * and "12, 34" keeps " 34" with its leading space.
   */
  public void setExtDirectedOrgs(String extDirectedOrgList) {
    if (extDirectedOrgList == null || extDirectedOrgList.isEmpty()) {
      return;
    }
    String[] orgKeys = extDirectedOrgList.split(",");
    extDirectedOrgs = Arrays.stream(orgKeys).collect(Collectors.toSet());
  }

  @JsonIgnore
  public boolean isExtDirector(String orgId) {
    return extDirectedOrgs.contains(orgId);
  }

  public boolean isExtDirector() {
    return extDirector;
  }

  public void setExtDirector(boolean extDirector) {
    this.extDirector = extDirector;
  }

  /**
   * 依序比較督導權、外聘主管資格、seqNo(由小到大)與id來決定樹狀結構中節點的排序。
   * 
   * @see Comparable#compareTo(Object)
   */
  @Override
  @JsonIgnore
  public int compareTo(AttendanceTreeNode targetNode) {
    int compareResult = 0;

    // 排序順序為：
    // 直屬主管 > 非直屬外聘主管 > 部門屬員
    int sourceOrgSupervisorValue = 0;
    int targetOrgSupervisorValue = 0;
    // A supervisor sorts before a non-supervisor: with this=1 and target=0 the result is 0-1=-1,
    // so this node comes first.
    sourceOrgSupervisorValue = this.isOrgSupervisor() ? 1 : 0;
    targetOrgSupervisorValue = targetNode.isOrgSupervisor() ? 1 : 0;
    if (sourceOrgSupervisorValue != targetOrgSupervisorValue) {
      return targetOrgSupervisorValue - sourceOrgSupervisorValue;
    }
    // The extDirector flag breaks the tie only when neither node is an org supervisor; two
    // supervisors go straight to seqNo.
    if (sourceOrgSupervisorValue == 0) {
      sourceOrgSupervisorValue = this.isExtDirector() ? 1 : 0;
      targetOrgSupervisorValue = targetNode.isExtDirector() ? 1 : 0;
      if (sourceOrgSupervisorValue != targetOrgSupervisorValue) {
        return targetOrgSupervisorValue - sourceOrgSupervisorValue;
      }
    }


    // 如果有seqNo的話，則要依照此值來排
    int sourceSeqValue = sourceOrgSupervisorValue;
    // Each side starts from the tier value both nodes now share, which is 1 for two supervisors
    // and otherwise their equal extDirector value, and that value stands in when seqNo is null or
    // non-numeric. For two supervisors where this seqNo is "3" and the target's is null, the
    // result is 3-1=2, so this node sorts after the target.
    int targetSeqValue = targetOrgSupervisorValue;
    try {
      sourceSeqValue = Integer.parseInt(this.seqNo);
    } catch (Exception e) {
      // seqNo並非整數時沿用原值
    }
    try {
      targetSeqValue = Integer.parseInt(targetNode.getSeqNo());
    } catch (Exception e) {
      // seqNo並非整數時沿用原值
    }
    if (sourceSeqValue != targetSeqValue) {
      return sourceSeqValue - targetSeqValue;
    }

    // Null ids count as empty strings, so the final lexicographic tie-break never calls compareTo
    // on null; nodes equal on every key compare as 0.
    String sourceId = this.getId() == null ? "" : this.getId();
    String targetId = targetNode.getId() == null ? "" : targetNode.getId();
    compareResult = sourceId.compareTo(targetId);

    return compareResult;
  }

  @Override
  @JsonIgnore
  public AttendanceTreeNode clone() {
    try {
      // Object.clone copies fields shallowly, so childrenNodes and extDirectedOrgs stay shared and
      // in-place changes made through either node show in both.
      return (AttendanceTreeNode) super.clone();
    } catch (CloneNotSupportedException e) {
      // Unreachable, because the class implements Cloneable.
      throw new AssertionError();
    }
  }

}
