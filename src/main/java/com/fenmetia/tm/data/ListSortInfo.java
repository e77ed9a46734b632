/*
 * Holds one list of domain objects per instance, sorts it by a chosen attribute code and hands it
 * out a page at a time. The object type given to the constructor picks which inner comparator
 * doSortUp builds; the setList overloads, setAttrIndex and setRecordNumPerPage store the list and
 * attribute, sort ascending, and switch direction by reversing the list in place while toggling
 * _sortUp. The paging fields are read by getList, getTotalPage and the item-index getters, which
 * leave page slicing and counting to CtuWMUtil. The comparators are non-static inner classes, so
 * they all share the outer instance's null-tolerant compare helpers. The setList overloads, reset,
 * reverse and doSortUp are synchronized on the instance; setAttrIndex, setPageNum and
 * setRecordNumPerPage are not.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.CtuWMUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListSortInfo
  implements Serializable
{
  /**
   * Shared by every instance. The comparators, compareTimeStamp and comparePath write their debug
   * and warning output through it.
   */
  static Logger _cat = LoggerFactory.getLogger(ListSortInfo.class);

  private static final long serialVersionUID = 1L;
  /**
   * These are the values passed to the constructor as the type and matched by the switch in
   * doSortUp. 16 and 17 have no case there, so lists of those types are never reordered by
   * doSortUp.
   */
  public static final int OBJECT_TYPE_TASK = 0;
  public static final int OBJECT_TYPE_TOPIC = 1;
  public static final int OBJECT_TYPE_DOC = 2;
  public static final int OBJECT_TYPE_MOD = 3;
  public static final int OBJECT_TYPE_USER = 4;
  public static final int OBJECT_TYPE_MARS_ISSUE = 7;
  public static final int OBJECT_TYPE_MARS_ACTION = 8;
  public static final int OBJECT_TYPE_MARS_MEETING_INSTANCE = 9;
  public static final int OBJECT_TYPE_SP_MANPOWER_REQUIREMENT = 10;
  public static final int OBJECT_TYPE_SP_SUBPROJ = 12;
  public static final int OBJECT_TYPE_SP_MANPOWER_REQUIREMENT_CHANGE = 13;
  public static final int OBJECT_TYPE_SP_SUBPROJ_INFO = 14;
  public static final int OBJECT_TYPE_SP_RESEARCH_ACHIEVEMENT = 15;
  public static final int OBJECT_TYPE_ONLINE_HELP = 16;
  public static final int OBJECT_TYPE_DAILY_REPORT = 17;
  public static final int OBJECT_TYPE_WORKSHEET_MASTERDATA = 18;
  /**
   * -1 means no list is stored yet. The ten-argument setList compares an incoming key with this
   * one to decide whether a call brings a new list or re-sorts the current one.
   */
  private int _objKey = -1;
  /**
   * Set only by the constructor and never cleared by reset, so one instance always sorts with the
   * same kind of comparator.
   */
  private int _type = -1;
  /**
   * The caller's list object is stored by reference, and Collections.sort and Collections.reverse
   * work on it in place. Any other holder of that list therefore sees its order change.
   */
  private List _sortedList = null;
  /**
   * -1 means no attribute has been chosen. The task and master-data comparators treat any negative
   * value as sequence-number order, and setRecordNumPerPage skips re-sorting while it is negative.
   */
  private int _attrIndex = -1;

  /**
   * Reflects the current direction only because every reversal goes through reverse(), which flips
   * it. Code that sorts ascending sets it back to true first.
   */
  private boolean _sortUp = true;
  /**
   * Read only by the ten-argument setList when a new objKey arrives. Because reset does not clear
   * it, a -1 stored by one call still applies to later new lists.
   */
  private int _sortingOrder = 1;

  /**
   * reset sets this to 0, and setRecordNumPerPage clamps negatives to 0. A negative value can
   * still arrive through setList, and the item-index getters then treat the whole list as a single
   * page.
   */
  private int _recordNumPerPage = 0;
  private int _pageNum = 0;
  private ProjUda _projUda = null;
  private ProjSda _projSda = null;
  private WorkSheetUda _workSheetUda = null;

  /**
   * The shorter setList overloads pass -999 here. DocComparator only looks up an SDA definition
   * when this value is 3.
   */
  private int _sdaSet = -1;
  private int _udaSet = -1;
  /**
   * Holds Integer parent keys whose positions define path order for comparePath through indexOf.
   */
  private List _treeNodeList = null;
  /**
   * The tree root and the tree-level flag are handed only to TaskComparator and survive reset.
   * Changing them has no effect until the next doSortUp.
   */
  private TreeRoot _treeRoot = null;
  private boolean _isSortByTreeLevel = false;

  private Map<Integer, ProjectBase> _projBaseMap = null;

  /**
   * The type is fixed for the lifetime of the object, and reset puts every list and paging field
   * into its empty state.
   */
  public ListSortInfo(int type)
  {
    this._type = type;
    reset();
  }

  /**
   * Clears the key, list, attribute, direction and paging. It leaves _type, _sortingOrder, the UDA
   * and SDA holders, both set numbers and the tree fields untouched, so they carry over to the
   * next list.
   */
  public synchronized void reset() {
    this._objKey = -1;
    this._sortedList = null;
    this._attrIndex = -1;
    this._sortUp = true;

    this._recordNumPerPage = 0;
    this._pageNum = 0;
  }

  public boolean isSortedUp() {
    return this._sortUp;
  }

  public int getAttrIndex() {
    return this._attrIndex;
  }

  /**
   * Passes the sorted list, the current page number and the page size to CtuWMUtil.makePage. The
   * page returned therefore reflects whatever order the last sort or reverse left in place.
   */
  public List getList() {
    return CtuWMUtil.makePage(this._sortedList, this._pageNum, this._recordNumPerPage);
  }

  /**
   * The page count comes from CtuWMUtil using the same list and page size as getList.
   */
  public int getTotalPage()
  {
    return CtuWMUtil.calculateTotalPages(this._sortedList, this._recordNumPerPage);
  }

  /**
   * Returns 0 when no list is stored, not an error.
   */
  public int getDataTotalCount()
  {
    return this._sortedList != null ? this._sortedList.size() : 0;
  }

  /**
   * Returns the 1-based position of the first item on the current page. For example, page 3 with
   * 10 items per page gives (3-1)*10+1 = 21. An empty or missing list gives 0.
   */
  public int getCurrentPageMinItemIndex()
  {
    if ((this._sortedList == null) || (this._sortedList.isEmpty())) return 0;

    // A negative page size means no paging, so the first item is always 1.
    if (this._recordNumPerPage < 0) return 1;
    int pageNum = this._pageNum;
    // Page 0 or below is read as page 1, so before any page is chosen the first page is reported.
    if (pageNum <= 0) pageNum = 1;

    return (pageNum - 1) * this._recordNumPerPage + 1;
  }

  /**
   * Builds on the minimum index and caps the end at the list size. For example, 25 items on page 3
   * at 10 per page gives start 21 and end 30, which is capped to 25.
   */
  public int getCurrentPageMaxItemIndex() {
    int startRecord = getCurrentPageMinItemIndex();
    // An empty or missing list passes the 0 straight through.
    if (startRecord <= 0) return startRecord;

    // If the page starts past the end of the list, maxSize is raised to the start index. With 25
    // items, page 5 and 10 per page, both getters then return 41.
    int maxSize = this._sortedList.size();
    if (maxSize < startRecord) {
      maxSize = startRecord;
    }
    // Without paging the last item is the list size.
    if (this._recordNumPerPage < 0) return maxSize;

    int endRecord = startRecord - 1 + this._recordNumPerPage;
    if (endRecord > maxSize) return maxSize;

    return endRecord;
  }

  /**
   * Takes effect only when the next sort builds a TaskComparator. Setting it does not re-sort the
   * list.
   */
  public void setTreeRoot(TreeRoot treeRoot)
  {
    this._treeRoot = treeRoot;
  }

  /**
   * Only TaskComparator reads this, and only when the UDA set is 0 and a tree root is present.
   */
  public void setIsSortByTreeLevel(boolean isSortByTreeLevel)
  {
    this._isSortByTreeLevel = isSortByTreeLevel;
  }
  public boolean getIsSortByTreeLevel() {
    return this._isSortByTreeLevel;
  }

  /**
   * Replaces the list without sorting it. The list keeps the order the caller passed, and the page
   * size and page number stay at 0 after reset.
   */
  public synchronized void setList(int objKey, List list)
  {
    reset();

    this._objKey = objKey;
    this._sortedList = list;
  }

  /**
   * Also unsorted. It starts on page 1 with the given page size.
   */
  public synchronized void setList(int objKey, List list, int recordNumPerPage)
  {
    setList(objKey, list);

    this._pageNum = 1;
    this._recordNumPerPage = recordNumPerPage;
  }

  /**
   * Runs through the ten-argument form with paging 0 and sdaSet -999.
   */
  @Deprecated
  public synchronized void setList(int objKey, List list, ProjUda projUda, int attrIndex, ProjSda projSda, int udaSet, List treeNodeList)
  {
    setList(objKey, list, projUda, attrIndex, projSda, udaSet, 0, 0, treeNodeList);
  }

  /**
   * Stores the list as given, with no sort, and clears the ProjUda, ProjSda and project map
   * references. A later setAttrIndex call will therefore sort without UDA or SDA definitions
   * unless they are set again.
   */
  @Deprecated
  public synchronized void setList(int objKey, List list, ProjUda projUda, int recordNumPerPage, int pageNum)
  {
    reset();

    this._objKey = objKey;
    this._sortedList = list;
    this._projSda = null;
    this._projUda = null;
    this._projBaseMap = null;

    this._recordNumPerPage = recordNumPerPage;
    this._pageNum = pageNum;
  }

  /**
   * Delegates to the four-argument form, which sorts through the ten-argument form with no SDA
   * holder, UDA set -1 and paging 0.
   */
  @Deprecated
  public synchronized void setList(int objKey, List list, ProjUda projUda, int attrIndex, boolean reverse)
  {
    setList(objKey, list, projUda, attrIndex);
  }

  /**
   * Uses a null ProjSda and UDA set -1, so TaskComparator finds a UDA definition only if projUda
   * accepts set -1.
   */
  @Deprecated
  public synchronized void setList(int objKey, List list, ProjUda projUda, int attrIndex)
  {
    setList(objKey, list, projUda, attrIndex, null, -1);
  }

  /**
   * Stores sortingOrder before delegating, so a call with a new objKey ends reversed when it is
   * -1. The stored value also stays in effect for later calls.
   */
  @Deprecated
  public synchronized void setList(int objKey, List list, ProjUda projUda, int attrIndex, ProjSda projSda, int udaSet, int sortingOrder) {
    this._sortingOrder = sortingOrder;
    setList(objKey, list, projUda, attrIndex, projSda, udaSet);
  }

  /**
   * Paging is passed as 0 and 0, so the stored page size and page number are overwritten with
   * zeros.
   */
  @Deprecated
  public synchronized void setList(int objKey, List list, ProjUda projUda, int attrIndex, ProjSda projSda, int udaSet)
  {
    setList(objKey, list, projUda, attrIndex, projSda, udaSet, 0, 0, null);
  }

  /**
   * sdaSet is fixed at -999 here, so DocComparator never builds an SDA definition through this
   * path.
   */
  @Deprecated
  public synchronized void setList(int objKey, List list, ProjUda projUda, int attrIndex, ProjSda projSda, int udaSet, int recordNumPerPage, int pageNum, List treeNodeList) {
    setList(objKey, list, projUda, attrIndex, projSda, udaSet, recordNumPerPage, pageNum, treeNodeList, -999);
  }

  /**
   * All the deprecated sorting overloads end here. The objKey decides between a new list, a
   * repeated attribute that toggles direction, and a new attribute that re-sorts ascending.
   */
  @Deprecated
  public synchronized void setList(int objKey, List list, ProjUda projUda, int attrIndex, ProjSda projSda, int udaSet, int recordNumPerPage, int pageNum, List treeNodeList, int sdaSet)
  {
    // Paging is stored before the branch so it applies in every case. The new-list branch calls
    // reset, which zeroes it, and then restores it.
    this._recordNumPerPage = recordNumPerPage;
    this._pageNum = pageNum;
    // A different objKey means a new list. Everything but the paging is reset and the list is
    // sorted ascending. It is then reversed when the stored sorting order is -1.
    if (this._objKey != objKey)
    {
      reset();
      this._recordNumPerPage = recordNumPerPage;
      this._pageNum = pageNum;

      this._objKey = objKey;
      this._sortedList = list;

      this._projSda = projSda;
      this._projUda = projUda;
      this._sdaSet = sdaSet;
      this._udaSet = udaSet;

      this._attrIndex = attrIndex;
      this._treeNodeList = treeNodeList;
      doSortUp();
      // _sortingOrder may come from an earlier call, because only the seven-argument overload with
      // sortingOrder sets it before reaching this point.
      if (this._sortingOrder == -1)
        reverse();
    }
    else if (this._attrIndex == attrIndex)
    {
      // With the same key and attribute, the incoming list is not re-sorted. It is only reversed,
      // so the result is the reverse of the order the caller passed and _sortUp flips. _sdaSet and
      // _udaSet keep their earlier values in this branch.
      this._sortedList = list;
      this._treeNodeList = treeNodeList;
      this._projSda = projSda;
      this._projUda = projUda;
      reverse();
    }
    else
    {
      // With the same key and a new attribute, everything the comparators read is replaced and the
      // list is sorted ascending. _sortingOrder is not applied in this branch.
      this._sortedList = list;

      this._projSda = projSda;
      this._projUda = projUda;
      this._sdaSet = sdaSet;
      this._udaSet = udaSet;

      this._attrIndex = attrIndex;
      this._sortUp = true;
      this._treeNodeList = treeNodeList;
      doSortUp();
    }
  }

  /**
   * Builds a WorkSheetMasterDataComparator because it is meant for the master-data type. Paging
   * fields are kept because reset is not called.
   */
  public synchronized void setList(int objKey, int attrIndex, int sortingOrder, List<?> list, WorkSheetUda workSheetUda)
  {
    // The objKey is stored without any comparison, so every call re-sorts the given list from
    // scratch instead of toggling as the ten-argument form does.
    this._objKey = objKey;
    this._attrIndex = attrIndex;
    this._sortingOrder = sortingOrder;
    this._sortedList = list;
    this._workSheetUda = workSheetUda;
    // Always sorts ascending first. This method does not call reset(), so _sortUp is set back to
    // true before reverse() toggles it.
    this._sortUp = true;
    doSortUp();
    // Tests the parameter rather than the stored field, though both now hold the same value.
    if (sortingOrder == -1)
      reverse();
  }

  /**
   * Turns ascending into descending or back again. Because Collections.sort is stable, reversing
   * also reverses the relative order of equal elements. The flag flips even when there is no list.
   */
  private synchronized void reverse()
  {
    this._sortUp = (!this._sortUp);
    // Reverses the stored list object itself, not a copy.
    if (this._sortedList != null) Collections.reverse(this._sortedList);
  }

  /**
   * Builds the comparator for _type from the current fields and sorts the stored list ascending in
   * place. Each call creates a fresh comparator, so changes made through the setters are picked up
   * here.
   */
  private synchronized void doSortUp()
  {
    // With no list there is nothing to sort, and the direction flag is left unchanged.
    if (this._sortedList == null) {
      return;
    }

    Comparator comparator = null;

    switch (this._type)
    {
    case 0:
      // The tree root and tree-level flag are read at this moment. A TaskComparator created
      // earlier would keep the old values.
      comparator = new TaskComparator(this._attrIndex, this._projUda, this._projSda, this._udaSet, this._treeRoot, this._isSortByTreeLevel);

      break;
    case 1:
      comparator = new TopicComparator(this._attrIndex, this._projUda);

      break;
    case 2:
      comparator = new DocComparator(this._attrIndex, this._projSda, this._projUda, this._sdaSet, this._udaSet);

      break;
    case 3:
      comparator = new ModComparator(this._attrIndex);

      break;
    case 4:
      comparator = new UserComparator(this._attrIndex);

      break;
    case 7:
      comparator = new MarsIssueComparator(this._attrIndex);

      break;
    case 8:
      comparator = new MarsActionComparator(this._attrIndex);

      break;
    case 9:
      comparator = new MarsMeetingInstanceComparator(this._attrIndex);

      break;
    case 10:
      comparator = new SpManpowerRequirementComparator(this._attrIndex);

      break;
    case 12:
      comparator = new SpSubprojComparator(this._attrIndex);

      break;
    case 13:
      comparator = new SpManpowerRequirementChangeComparator(this._attrIndex);

      break;
    case 14:
      comparator = new SpSubprojInfoComparator(this._attrIndex);

      break;
    case 15:
      comparator = new SpResearchAchievementComparator(this._attrIndex);

      break;
    // The master-data type needs the WorkSheetUda given to the five-argument setList; without it,
    // UDA attributes fall back to the ID order.
    case 18:
      comparator = new WorkSheetMasterDataComparator(this._attrIndex, this._workSheetUda);
      // The object key is added as a final tie-breaker, so rows that are equal on the chosen
      // attribute still get a fixed order. Reversing the list later also reverses that tie order.
      comparator = comparator.thenComparing(Comparator.comparing(MasterDataBase::getMasterDataObjKey));
    }

    // Types without a case leave the comparator null, and the list keeps its current order.
    // Collections.sort is stable, and every element must be of the type the comparator expects, or
    // the sort throws ClassCastException.
    if (comparator != null) Collections.sort(this._sortedList, comparator);
  }

  /**
   * Returns a comparator that gives the same result as c and logs both task IDs, both object keys
   * and the result at debug level for each comparison.
   */
  static Comparator<TaskBase> logging(Comparator<TaskBase> c) {
    return (a, b) -> {
      int r = c.compare(a, b);
      _cat.debug("{}({}), {}({}) => {}", new Object[] { 
        a.getTaskId(), Integer.valueOf(a.getTaskObjKey()), b.getTaskId(), Integer.valueOf(b.getTaskObjKey()), Integer.valueOf(r) });
      return r;
    };
  }

  /**
   * Orders master-data rows by a fixed code: 40001 ID, 40002 name, 40005 creator, 40007 creation
   * time, 40008 last modification. Any other non-negative code is treated as a UDA index.
   */
  private class WorkSheetMasterDataComparator implements Comparator<MasterDataBase>
  {
    private final int _attrIndex;
    private UdaDef _udaDef = null;

    public WorkSheetMasterDataComparator(int attrIndex, WorkSheetUda workSheetUda) {
      this._attrIndex = attrIndex;

      // Without a WorkSheetUda, _udaDef stays null, so UDA codes fall through to ID order.
      if (workSheetUda == null)
        return;
      // The UDA definition is looked up in set 17 using the attribute index as given.
      this._udaDef = workSheetUda.getUdaDef(17, this._attrIndex);
    }

    public int compare(MasterDataBase md1, MasterDataBase md2) {
      int seqNoComparison = 0;

      // A negative index orders by sequence number and breaks ties by object key, which gives a
      // total order whenever keys are unique.
      if (this._attrIndex < 0) {
        seqNoComparison = ListSortInfo.this.compareInt(md1.getSeqNo(), md2.getSeqNo());
        return seqNoComparison != 0 ? seqNoComparison : ListSortInfo.this.compareInt(md1.getMasterDataObjKey(), md2.getMasterDataObjKey());
      }

      switch (this._attrIndex) {
      case 40001:
        return ListSortInfo.this.compareString(md1.getMasterDataId(), md2.getMasterDataId());
      case 40002:
        return ListSortInfo.this.compareString(md1.getMasterDataName(), md2.getMasterDataName());
      case 40005:
        return ListSortInfo.this.compareInt(md1.getCreatedBy(), md2.getCreatedBy());
      case 40007:
        return ListSortInfo.this.compareTimeStamp(md1.getCreatedAt(), md2.getCreatedAt());
      case 40008:
        return ListSortInfo.this.compareTimeStamp(md1.getLastModifiedAt(), md2.getLastModifiedAt());
      }

      // The UDA type decides how the stored string values are compared: types 1 and 11 as whole
      // numbers, type 8 as decimals, and anything else as text. Values that do not parse fall back
      // to text inside the helpers.
      if (this._udaDef != null) {
        if ((this._udaDef.getUdaType() == 1) || (this._udaDef.getUdaType() == 11))
        {
          return ListSortInfo.this.compareIntString(md1.getUdaValue(this._attrIndex), md2.getUdaValue(this._attrIndex));
        }if (this._udaDef.getUdaType() == 8)
        {
          return ListSortInfo.this.compareDoubleString(md1.getUdaValue(this._attrIndex), md2.getUdaValue(this._attrIndex));
        }
        return ListSortInfo.this.compareString(md1.getUdaValue(this._attrIndex), md2.getUdaValue(this._attrIndex));
      }

      // Unknown codes with no UDA definition fall back to master-data ID order.
      return ListSortInfo.this.compareString(md1.getMasterDataId(), md2.getMasterDataId());
    }
  }

  /**
   * Orders tasks either by their position in a task tree or by a single attribute. Tree order
   * applies only when the UDA set is 0, tree-level sorting is on and a tree root is present;
   * compareInline supplies the attribute order in every other case.
   */
  private class TaskComparator
    implements Comparator<TaskBase>
  {
    private int _attrIndex = 0;
    private UdaDef _udaDef = null;
    private SdaDef _sdaDef = null;
    private int _sdaRefNo = 0;
    private int _udaSet = -1;
    private TreeRoot _treeRoot = null;
    private boolean _isSortByTreeLevel = false;

    public TaskComparator(int attrIndex, ProjUda projUda, ProjSda projSda, int udaset, TreeRoot treeRoot, boolean isSortByTreeLevel)
    {
      this._treeRoot = treeRoot;
      this._isSortByTreeLevel = isSortByTreeLevel;

      this._attrIndex = attrIndex;
      this._udaSet = udaset;
      // The UDA definition is taken only when projUda confirms it is valid for this set and index.
      // Codes of 10000 and above also name an SDA field whose reference number is the code minus
      // 10000, so 10003 reads SDA reference 3.
      if ((projUda != null) && (projUda.hasValidTaskUdaDef(udaset, this._attrIndex)))
      {
        this._udaDef = projUda.getUdaDef(udaset, this._attrIndex);
      }
      if ((this._attrIndex >= 10000) && (projSda != null)) {
        this._sdaRefNo = (attrIndex - 10000);
        this._sdaDef = projSda.getSdaDef(udaset, this._sdaRefNo);
      }
    }

    public int compare(TaskBase task1, TaskBase task2) {
      // Tree ordering compares two tasks by climbing toward common ancestors and then ordering the
      // ancestors found by attribute.
      if ((this._udaSet == 0) && (this._isSortByTreeLevel) && (this._treeRoot != null))
      {
        TreeNode treeNode1 = this._treeRoot.getTreeNode(task1.getTaskObjKey());
        TreeNode treeNode2 = this._treeRoot.getTreeNode(task2.getTaskObjKey());

        // Tree-based steps run only when both tasks are nodes of the tree. Otherwise the topic
        // serial numbers decide the order below.
        if ((treeNode1 != null) && (treeNode2 != null))
        {
          TreeNode rootTreeNode1 = this._treeRoot.getRootTreeNode(treeNode1);
          TreeNode rootTreeNode2 = this._treeRoot.getRootTreeNode(treeNode2);

          // Two top-level tasks are ordered by attribute.
          if ((treeNode1.getTreeLevel() == 1) && (treeNode2.getTreeLevel() == 1))
            return compareInline(task1, task2);
          // Tasks with the same parent key are ordered by attribute within that parent.
          if (task1.getParentObjKey() == task2.getParentObjKey())
          {
            return compareInline(task1, task2);
          }
          // When treeNode1 reports task2's key through isDescendent, the result is 1; in the
          // mirror case it is -1. These checks run before any climbing.
          if (treeNode1.isDescendent(task2.getTaskObjKey()))
            return 1;
          if (treeNode2.isDescendent(task1.getTaskObjKey()))
          {
            return -1;
          }
          // Under the same root, the deeper task is replaced by its parent and the comparison
          // repeats until both sit at the same level. Siblings at that point are compared by
          // attribute; otherwise both are lifted together. Each ancestor's value is cast to
          // TaskBase, so every ancestor reached must hold a task.
          if (rootTreeNode1.getNodeKey() == rootTreeNode2.getNodeKey())
          {
            // For example, a level-3 task against a level-2 task compares the level-3 task's
            // parent with the level-2 task.
            if (treeNode1.getTreeLevel() < treeNode2.getTreeLevel())
            {
              TreeNode pnode2 = (TreeNode)treeNode2.getParent();
              TaskBase ntask2 = (TaskBase)pnode2.getValue();
              return compare(task1, ntask2);
            }if (treeNode1.getTreeLevel() > treeNode2.getTreeLevel())
            {
              TreeNode pnode1 = (TreeNode)treeNode1.getParent();
              TaskBase ntask1 = (TaskBase)pnode1.getValue();
              return compare(ntask1, task2);
            }if (task1.getParentObjKey() != task2.getParentObjKey())
            {
              // Same level but different parents, so both tasks move up one level and are compared
              // again.
              TreeNode pnode1 = (TreeNode)treeNode1.getParent();
              TaskBase ntask1 = (TaskBase)pnode1.getValue();
              TreeNode pnode2 = (TreeNode)treeNode2.getParent();
              TaskBase ntask2 = (TaskBase)pnode2.getValue();

              return compare(ntask1, ntask2);
            }

            // Same level and same parent under one root are ordered by attribute.
            return compareInline(task1, task2);
          }

          // Under different roots, if one task is itself a root, only the other task climbs. If
          // neither is a root, both climb, so the comparison ends up between the two roots'
          // subtrees.
          if ((this._treeRoot.getRootTreeNode(treeNode1).getNodeKey() == treeNode1.getNodeKey()) || (this._treeRoot.getRootTreeNode(treeNode2).getNodeKey() == treeNode2.getNodeKey()))
          {
            if (this._treeRoot.getRootTreeNode(treeNode1).getNodeKey() != treeNode1.getNodeKey())
            {
              TreeNode pnode1 = (TreeNode)treeNode1.getParent();
              TaskBase ntask1 = (TaskBase)pnode1.getValue();
              return compare(ntask1, task2);
            }

            TreeNode pnode2 = (TreeNode)treeNode2.getParent();
            TaskBase ntask2 = (TaskBase)pnode2.getValue();
            return compare(task1, ntask2);
          }

          // Neither task is a root, so both are replaced by their parents.
          TreeNode pnode1 = (TreeNode)treeNode1.getParent();
          TaskBase ntask1 = (TaskBase)pnode1.getValue();

          TreeNode pnode2 = (TreeNode)treeNode2.getParent();
          TaskBase ntask2 = (TaskBase)pnode2.getValue();

          return compare(ntask1, ntask2);
        }

        // When either task is missing from the tree, tasks are ordered by the serial numbers of
        // their parent topics, and tasks under the same topic are ordered by attribute.
        int topicObjKey1 = task1.getParentObjKey();
        int topicObjKey2 = task2.getParentObjKey();

        if (topicObjKey1 == topicObjKey2)
        {
          return compareInline(task1, task2);
        }
        // Any exception here, including a serial number that will not split or parse, makes the
        // pair fall back to attribute order.
        try
        {
          String topicSN1 = this._treeRoot.getSerialNumberByTopicKey(topicObjKey1);
          String topicSN2 = this._treeRoot.getSerialNumberByTopicKey(topicObjKey2);

          return ListSortInfo.this.compareSerialNumber(topicSN1, topicSN2);
        }
        catch (Exception ex) {
          return compareInline(task1, task2);
        }
      }
      return compareInline(task1, task2);
    }

    /**
     * Maps fixed task codes to getters, then tries the UDA definition, then the SDA definition,
     * and finally falls back to task ID. When both definitions exist, the UDA one wins.
     */
    public int compareInline(TaskBase task1, TaskBase task2)
    {
      // A negative index means manual order: sequence number first, then object key.
      if (this._attrIndex < 0) {
        int seqNoCompare = ListSortInfo.this.compareInt(task1.getSeqNo(), task2.getSeqNo());
        if (seqNoCompare == 0) {
          return ListSortInfo.this.compareInt(task1.getTaskObjKey(), task2.getTaskObjKey());
        }

        return seqNoCompare;
      }

      switch (this._attrIndex) {
      case 1000:
        return ListSortInfo.this.compareString(task1.getTaskId(), task2.getTaskId());
      case 1008:
        // Integer keys are turned into strings so compareIntString can parse them back as longs,
        // which gives numeric order.
        return ListSortInfo.this.compareIntString(task1.getStateKey() + "", task2.getStateKey() + "");
      case 1033:
        return ListSortInfo.this.compareInt(task1.getBaselineStart(), task2.getBaselineStart());
      case 1034:
        return ListSortInfo.this.compareInt(task1.getBaselineFinish(), task2.getBaselineFinish());
      case 1025:
        return ListSortInfo.this.compareInt(task1.getActualStart(), task2.getActualStart());
      case 1026:
        return ListSortInfo.this.compareInt(task1.getActualFinish(), task2.getActualFinish());
      case 1027:
        return ListSortInfo.this.compareInt(task1.getPlannedStart(), task2.getPlannedStart());
      case 1028:
        return ListSortInfo.this.compareInt(task1.getPlannedFinish(), task2.getPlannedFinish());
      case 1037:
        return ListSortInfo.this.compareDouble(task1.getSchedulePercentage(), task2.getSchedulePercentage());
      case 1038:
        return ListSortInfo.this.compareDouble(task1.getPerformancePercentage(), task2.getPerformancePercentage());
      case 1047:
        return ListSortInfo.this.compareDouble(task1.getSPI(), task2.getSPI());
      case 1002:
        return ListSortInfo.this.compareTimeStamp(task1.getCreatedAt(), task2.getCreatedAt());
      case 1004:
        return ListSortInfo.this.compareTimeStamp(task1.getLastModifiedAt(), task2.getLastModifiedAt());
      case 1007:
        return ListSortInfo.this.compareIntString(task1.getTaskOwnerKey() + "", task2.getTaskOwnerKey() + "");
      case 1003:
        return ListSortInfo.this.compareString(task1.getCreatedByID(), task2.getCreatedByID());
      case 1001:
        return ListSortInfo.this.compareString(task1.getTopicSummary(), task2.getTopicSummary());
      case 1006:
        return ListSortInfo.this.compareString(task1.getIsArchivedFlag(), task2.getIsArchivedFlag());
      case 1058:
        return ListSortInfo.this.compareString(task1.getKnowledgeTypes(), task2.getKnowledgeTypes());
      }
      // The UDA value is read with the full attribute index, while the SDA value below uses the
      // reference number with 10000 removed.
      if (this._udaDef != null)
      {
        if ((this._udaDef.getUdaType() == 1) || (this._udaDef.getUdaType() == 11))
        {
          return ListSortInfo.this.compareIntString(task1.getUdaValue(this._attrIndex), task2.getUdaValue(this._attrIndex));
        }if (this._udaDef.getUdaType() == 8)
        {
          return ListSortInfo.this.compareDoubleString(task1.getUdaValue(this._attrIndex), task2.getUdaValue(this._attrIndex));
        }
        return ListSortInfo.this.compareString(task1.getUdaValue(this._attrIndex), task2.getUdaValue(this._attrIndex));
      }if (this._sdaDef != null)
      {
        // SDA types 1 and 11 compare numerically; every other SDA type compares as text.
        if ((this._sdaDef.getSdaType() == 1) || (this._sdaDef.getSdaType() == 11))
        {
          return ListSortInfo.this.compareIntString(task1.getSdaValue(this._sdaRefNo), task2.getSdaValue(this._sdaRefNo));
        }
        return ListSortInfo.this.compareString(task1.getSdaValue(this._sdaRefNo), task2.getSdaValue(this._sdaRefNo));
      }

      // Codes with no match and no definition fall back to task ID order.
      return ListSortInfo.this.compareString(task1.getTaskId(), task2.getTaskId());
    }
  }

  /**
   * Orders topics by fixed codes 2000 to 2007 or by a topic UDA. Unknown codes fall back to the
   * topic summary.
   */
  private class TopicComparator
    implements Comparator<TopicBase>
  {
    private int _attrIndex = 0;
    private UdaDef _udaDef = null;

    public TopicComparator(int attrIndex, ProjUda projUda)
    {
      this._attrIndex = attrIndex;
      // The topic UDA lookup takes no set number, unlike the task and document lookups.
      if ((projUda != null) && (projUda.hasValidTopicUdaDef(this._attrIndex)))
        this._udaDef = projUda.getUdaDef(this._attrIndex);
    }

    public int compare(TopicBase topic1, TopicBase topic2)
    {
      // Logs both topic keys at debug level on every comparison.
      ListSortInfo._cat.debug("TopicBase1: " + topic1.getTopicObjKey() + ", TopicBase2: " + topic2.getTopicObjKey());

      switch (this._attrIndex) {
      case 2000:
        return ListSortInfo.this.compareString(topic1.getTopicSummary(), topic2.getTopicSummary());
      case 2001:
        return ListSortInfo.this.compareTimeStamp(topic1.getCreatedAt(), topic2.getCreatedAt());
      case 2003:
        return ListSortInfo.this.compareTimeStamp(topic1.getLastModifiedAt(), topic2.getLastModifiedAt());
      case 2004:
        return ListSortInfo.this.compareString(topic1.getIsArchivedFlag(), topic2.getIsArchivedFlag());
      case 2005:
        return ListSortInfo.this.compareIntString(topic1.getTopicOwnerKey() + "", topic2.getTopicOwnerKey() + "");
      case 2007:
        return ListSortInfo.this.compareIntString(topic1.getStateKey() + "", topic2.getStateKey() + "");
      case 2002:
        return ListSortInfo.this.compareString(topic1.getCreatedByID(), topic2.getCreatedByID());
      }if (this._udaDef != null)
      {
        if ((this._udaDef.getUdaType() == 1) || (this._udaDef.getUdaType() == 11))
        {
          return ListSortInfo.this.compareIntString(topic1.getUdaValue(this._attrIndex), topic2.getUdaValue(this._attrIndex));
        }if (this._udaDef.getUdaType() == 8)
        {
          return ListSortInfo.this.compareDoubleString(topic1.getUdaValue(this._attrIndex), topic2.getUdaValue(this._attrIndex));
        }
        return ListSortInfo.this.compareString(topic1.getUdaValue(this._attrIndex), topic2.getUdaValue(this._attrIndex));
      }

      return ListSortInfo.this.compareString(topic1.getTopicSummary(), topic2.getTopicSummary());
    }
  }

  /**
   * Orders documents by fixed codes 3000 to 3021, then by a UDA or SDA definition, and finally by
   * creation time.
   */
  private class DocComparator
    implements Comparator<Doc>
  {
    private int _attrIndex = 0;
    private UdaDef _udaDef = null;
    private SdaDef _sdaDef = null;

    /**
     * Maps an SDA set number to the UDA set used for SDA lookups: -1 gives -1, 3 gives 5, and any
     * other value returns udaSet unchanged. The constructor passes -999 with sdaSet 3, which
     * yields 5.
     */
    public int convertSdaSetToUdaSet(int udaSet, int sdaSet) {
      if (sdaSet == -1)
      {
        udaSet = -1;
      }
      else if (sdaSet == 3) {
        udaSet = 5;
      }

      return udaSet;
    }

    public DocComparator(int attrIndex, ProjSda projSda, ProjUda projUda, int sdaSet, int udaSet) {
      this._attrIndex = attrIndex;
      int convertUdaSet;
      // A valid UDA definition takes priority. An SDA definition is built only when no valid UDA
      // definition exists and sdaSet is 3, and it is looked up in set 5 with the attribute index
      // itself, with no 10000 offset as in tasks.
      if ((projUda != null) && (projUda.hasValidTaskUdaDef(udaSet, this._attrIndex)))
      {
        this._udaDef = projUda.getUdaDef(udaSet, this._attrIndex);

      }
      else if ((projSda != null) && (sdaSet == 3)) {
        convertUdaSet = convertSdaSetToUdaSet(-999, sdaSet);
        this._sdaDef = projSda.getSdaDef(convertUdaSet, this._attrIndex);
      }
    }

    public int compare(Doc doc1, Doc doc2)
    {
      // Logs both document keys at debug level on every comparison.
      ListSortInfo._cat.debug("Doc1: " + doc1.getDocObjKey() + ", Doc2: " + doc2.getDocObjKey());

      switch (this._attrIndex) {
      case 3000:
        return ListSortInfo.this.compareString(doc1.getSerialNumber(), doc2.getSerialNumber());
      case 3001:
        return ListSortInfo.this.compareString(doc1.getDocSummary(), doc2.getDocSummary());
      case 3002:
        return ListSortInfo.this.compareIntString(doc1.getParentObjKey() + "", doc2.getParentObjKey() + "");
      case 3003:
        return ListSortInfo.this.compareIntString(doc1.getDocType() + "", doc2.getDocType() + "");
      case 3004:
        return ListSortInfo.this.compareTimeStamp(doc1.getLastModifiedAt(), doc2.getLastModifiedAt());
      case 3017:
        return ListSortInfo.this.compareString(doc1.getStateName(), doc2.getStateName());
      case 3005:
        return ListSortInfo.this.compareString(doc1.getIsArchivedFlag(), doc2.getIsArchivedFlag());
      case 3006:
        // The current version is compared as a decimal when both values parse, so "2.5" sorts
        // before "10".
        return ListSortInfo.this.compareDoubleString(doc1.getCurrVersion(), doc2.getCurrVersion());
      case 3018:
        return ListSortInfo.this.compareString(doc1.getAuthorName(), doc2.getAuthorName());
      case 3013:
        // The verification value is compared as text.
        return ListSortInfo.this.compareString(doc1.getVerifiedAt(), doc2.getVerifiedAt());
      case 3014:
        return ListSortInfo.this.compareIntString(doc1.getConfidentialityKey() + "", doc2.getConfidentialityKey() + "");
      case 3020:
        return ListSortInfo.this.compareTimeStamp(doc1.getCreatedAt(), doc2.getCreatedAt());
      case 3021:
        return ListSortInfo.this.compareString(doc1.getCreatedByName(), doc2.getCreatedByName());
      }if (this._udaDef != null)
      {
        if ((this._udaDef.getUdaType() == 1) || (this._udaDef.getUdaType() == 11))
        {
          return ListSortInfo.this.compareIntString(doc1.getUdaValue(this._attrIndex), doc2.getUdaValue(this._attrIndex));
        }if (this._udaDef.getUdaType() == 8)
        {
          return ListSortInfo.this.compareDoubleString(doc1.getUdaValue(this._attrIndex), doc2.getUdaValue(this._attrIndex));
        }if (this._udaDef.getUdaType() == 9)
        {
          // UDA type 9 values are compared by the part after their first semicolon, through
          // compareUrlString.
          return ListSortInfo.this.compareUrlString(doc1.getUdaValue(this._attrIndex), doc2.getUdaValue(this._attrIndex));
        }

        return ListSortInfo.this.compareString(doc1.getUdaValue(this._attrIndex), doc2.getUdaValue(this._attrIndex));
      }if (this._sdaDef != null)
      {
        // The SDA branch uses the same type rules as the UDA branch, reading values by the
        // attribute index.
        if ((this._sdaDef.getSdaType() == 1) || (this._sdaDef.getSdaType() == 11))
        {
          return ListSortInfo.this.compareIntString(doc1.getSdaValue(this._attrIndex), doc2.getSdaValue(this._attrIndex));
        }if (this._sdaDef.getSdaType() == 8)
        {
          return ListSortInfo.this.compareDoubleString(doc1.getSdaValue(this._attrIndex), doc2.getSdaValue(this._attrIndex));
        }if (this._sdaDef.getSdaType() == 9)
        {
          return ListSortInfo.this.compareUrlString(doc1.getSdaValue(this._attrIndex), doc2.getSdaValue(this._attrIndex));
        }

        return ListSortInfo.this.compareString(doc1.getSdaValue(this._attrIndex), doc2.getSdaValue(this._attrIndex));
      }

      // The fallback order is creation time, with a null time sorting first.
      return ListSortInfo.this.compareTimeStamp(doc1.getCreatedAt(), doc2.getCreatedAt());
    }
  }

  /**
   * Orders Lucene Documents by named stored fields. Document.get returns the field's string value,
   * or null when the field is absent; the helpers treat null as an empty string.
   */
  private class ModComparator
    implements Comparator<Document>
  {
    public ModComparator(int attrIndex)
    {
      // The index is written to the enclosing ListSortInfo rather than to the comparator, and
      // compare reads it from there. doSortUp passes that same field, so its value is unchanged.
      ListSortInfo.this._attrIndex = attrIndex;
    }

    public int compare(Document doc1, Document doc2)
    {
      switch (ListSortInfo.this._attrIndex) {
      case 4000:
        // Codes 4000 and 4001 parse the stored strings as numbers when both parse; otherwise they
        // compare as text.
        return ListSortInfo.this.compareIntString(doc1.get("root_obj_key"), doc2.get("root_obj_key"));
      case 4001:
        return ListSortInfo.this.compareIntString(doc1.get("obj_type"), doc2.get("obj_type"));
      case 4002:
        return ListSortInfo.this.compareString(doc1.get("summary"), doc2.get("summary"));
      case 4003:
        // The modification time is compared as stored text.
        return ListSortInfo.this.compareString(doc1.get("last_modified_at"), doc2.get("last_modified_at"));
      }
      // The fallback compares root_obj_key as text, unlike code 4000, which compares it
      // numerically.
      return ListSortInfo.this.compareString(doc1.get("root_obj_key"), doc2.get("root_obj_key"));
    }
  }

  /**
   * Orders user briefs by fixed codes 5000 to 5008, with unknown codes falling back to numeric
   * user key.
   */
  private class UserComparator
    implements Comparator<UserBrief>
  {
    private int _attrIndex = 0;

    public UserComparator(int attrIndex)
    {
      this._attrIndex = attrIndex;
    }

    public int compare(UserBrief u1, UserBrief u2)
    {
      ListSortInfo._cat.debug("UserBrief1: " + u1.getUserKey() + ", UserBrief2: " + u2.getUserKey());

      switch (this._attrIndex) {
      case 5000:
        return ListSortInfo.this.compareString(u1.getUserID(), u2.getUserID());
      case 5001:
        return ListSortInfo.this.compareString(u1.getUserName(), u2.getUserName());
      case 5002:
        return ListSortInfo.this.compareString(u1.getAdminByID(), u2.getAdminByID());
      case 5003:
        return ListSortInfo.this.compareString(u1.getWorkPhone(), u2.getWorkPhone());
      case 5004:
        return ListSortInfo.this.compareString(u1.getEmail(), u2.getEmail());
      case 5005:
        return ListSortInfo.this.compareTimeStamp(u1.getLastLogin(), u2.getLastLogin());
      case 5008:
        // The phone extension is compared numerically when both values parse as long; otherwise as
        // text.
        return ListSortInfo.this.compareIntString(u1.getWorkPhoneExt(), u2.getWorkPhoneExt());
      case 5006:
        return ListSortInfo.this.compareString(u1.getIsFromLdapFlag(), u2.getIsFromLdapFlag());
      case 5007:
        // Returns the difference between the two idle times cast to int, and its sign gives the
        // order.
        return (int)(u1.getMaxIdleTime() - u2.getMaxIdleTime());
      }
      return ListSortInfo.this.compareIntString(u1.getUserKey() + "", u2.getUserKey() + "");
    }
  }

  /**
   * Orders issues by fixed codes between 6000 and 6030, falling back to the summary.
   */
  private class MarsIssueComparator
    implements Comparator<Issue>
  {
    private int _attrIndex = 0;

    public MarsIssueComparator(int attrIndex) {
      this._attrIndex = attrIndex;
    }

    public int compare(Issue issue1, Issue issue2) {
      ListSortInfo._cat.debug("Issue1: " + issue1.getIssueObjKey() + ", Issue2: " + issue2.getIssueObjKey());

      switch (this._attrIndex) {
      case 6000:
        return ListSortInfo.this.compareString(issue1.getSummary(), issue2.getSummary());
      case 6001:
        return ListSortInfo.this.compareString(issue1.getProjName(), issue2.getProjName());
      case 6002:
        return ListSortInfo.this.compareString(issue1.getIssueType(), issue2.getIssueType());
      case 6003:
        return ListSortInfo.this.compareString(issue1.getOwnerID(), issue2.getOwnerID());
      case 6004:
        return ListSortInfo.this.compareString(issue1.getManagerID(), issue2.getManagerID());
      case 6005:
        return ListSortInfo.this.compareString(issue1.getPriorityName(), issue2.getPriorityName());
      case 6006:
        return ListSortInfo.this.compareTimeStamp(issue1.getCreatedAt(), issue2.getCreatedAt());
      case 6011:
        return ListSortInfo.this.compareTimeStamp(issue1.getPlanFinish(), issue2.getPlanFinish());
      case 6012:
        return ListSortInfo.this.compareTimeStamp(issue1.getActualFinish(), issue2.getActualFinish());
      // Each side picks its state name separately. The workflow state name is used when that
      // issue's process key is positive, and the issue state name otherwise, so mixed issues are
      // compared on whichever name each one uses.
      case 6020:
        String issue1StateName = issue1.getIssueStateName();
        String issue2StateName = issue2.getIssueStateName();
        if (issue1.getProcessKey() > 0) {
          issue1StateName = issue1.getWorkflowStateName();
        }

        if (issue2.getProcessKey() > 0) {
          issue2StateName = issue2.getWorkflowStateName();
        }
        return ListSortInfo.this.compareString(issue1StateName, issue2StateName);
      case 6021:
        return ListSortInfo.this.compareTimeStamp(issue1.getFinish(), issue2.getFinish());
      case 6022:
        return ListSortInfo.this.compareString(issue1.getOwnerOrgName(), issue2.getOwnerOrgName());
      case 6023:
        return ListSortInfo.this.compareString(issue1.getManagerOrgName(), issue2.getManagerOrgName());
      case 6025:
        // Remaining days go through string form, and negative values still parse, so -3 sorts
        // before 2.
        return ListSortInfo.this.compareIntString(Integer.toString(issue1.getRemainingDays()), Integer.toString(issue2.getRemainingDays()));
      case 6027:
        return ListSortInfo.this.compareInt(issue1.getIssueObjKey(), issue2.getIssueObjKey());
      case 6028:
        return ListSortInfo.this.compareInt(issue1.getAttachmentNumber(), issue2.getAttachmentNumber());
      case 6030:
        return ListSortInfo.this.compareString(issue1.getIsArchivedFlag(), issue2.getIsArchivedFlag());
      }
      return ListSortInfo.this.compareString(issue1.getSummary(), issue2.getSummary());
    }
  }

  /**
   * Orders actions by fixed codes between 6021 and 6049, falling back to the summary.
   */
  private class MarsActionComparator
    implements Comparator<Action>
  {
    private int _attrIndex = 0;

    public MarsActionComparator(int attrIndex)
    {
      this._attrIndex = attrIndex;
    }

    public int compare(Action action1, Action action2) {
      ListSortInfo._cat.debug("Action1: " + action1.getActionObjKey() + ", Action2: " + action2.getActionObjKey());

      switch (this._attrIndex) {
      case 6035:
        return ListSortInfo.this.compareString(action1.getSummary(), action2.getSummary());
      case 6036:
        return ListSortInfo.this.compareString(action1.getProjName(), action2.getProjName());
      case 6040:
        return ListSortInfo.this.compareTimeStamp(action1.getCreatedAt(), action2.getCreatedAt());
      case 6038:
        return ListSortInfo.this.compareString(action1.getOwnerID(), action2.getOwnerID());
      case 6039:
        return ListSortInfo.this.compareString(action1.getOwnerOrgName(), action2.getOwnerOrgName());
      case 6021:
        return ListSortInfo.this.compareTimeStamp(action1.getFinish(), action2.getFinish());
      case 6049:
        return ListSortInfo.this.compareIntString(Integer.toString(action1.getRemainingDays()), Integer.toString(action2.getRemainingDays()));
      case 6037:
        return ListSortInfo.this.compareString(String.valueOf(action1.getActionStateKey()), String.valueOf(action2.getActionStateKey()));
      }
      return ListSortInfo.this.compareString(action1.getSummary(), action2.getSummary());
    }
  }

  /**
   * Orders meeting instances by codes 6067 to 6072. These codes also appear in the manpower
   * comparators, where they name different fields, because each code is read only by the
   * comparator chosen for the list's type.
   */
  private class MarsMeetingInstanceComparator
    implements Comparator<MeetingInstanceBase>
  {
    private int _attrIndex = 0;

    public MarsMeetingInstanceComparator(int attrIndex)
    {
      this._attrIndex = attrIndex;
    }

    public int compare(MeetingInstanceBase instance1, MeetingInstanceBase instance2) {
      switch (this._attrIndex) {
      case 6067:
        return ListSortInfo.this.compareString(instance1.getSummary(), instance2.getSummary());
      case 6068:
        return ListSortInfo.this.compareString(instance1.getHostName(), instance2.getHostName());
      case 6069:
        // Code 6069 and the default both use the date, hour, minute and summary chain in
        // compareMeetingInstanceTime.
        return ListSortInfo.this.compareMeetingInstanceTime(instance1, instance2);
      case 6070:
        return ListSortInfo.this.compareIntString(instance1.getClassificationID() + "", instance2.getClassificationID() + "");
      case 6071:
        return ListSortInfo.this.compareString(instance1.getProjName(), instance2.getProjName());
      case 6072:
        return ListSortInfo.this.compareInt(instance1.getLatestAttachmentNumber(), instance2.getLatestAttachmentNumber());
      }
      return ListSortInfo.this.compareMeetingInstanceTime(instance1, instance2);
    }
  }

  /**
   * Orders manpower requirements by codes 6060 to 6073, falling back to identification numbers.
   */
  private class SpManpowerRequirementComparator
    implements Comparator<SpManpowerRequirement>
  {
    private int _attrIndex = 0;

    public SpManpowerRequirementComparator(int attrIndex)
    {
      this._attrIndex = attrIndex;
    }

    public int compare(SpManpowerRequirement spMr1, SpManpowerRequirement spMr2) {
      switch (this._attrIndex) {
      case 6060:
        return ListSortInfo.this.compareString(spMr1.getIdentificationNumbers(), spMr2.getIdentificationNumbers());
      case 6063:
        return ListSortInfo.this.compareString(spMr1.getName(), spMr2.getName());
      case 6061:
        return ListSortInfo.this.compareInt(spMr1.getNationality(), spMr2.getNationality());
      case 6062:
        return ListSortInfo.this.compareInt(spMr1.getGender(), spMr2.getGender());
      case 6064:
        return ListSortInfo.this.compareInt(spMr1.getEducationQualifications(), spMr2.getEducationQualifications());
      case 6065:
        return ListSortInfo.this.compareInt(spMr1.getGraduationYear(), spMr2.getGraduationYear());
      case 6066:
        return ListSortInfo.this.compareInt(spMr1.getGraduationMonth(), spMr2.getGraduationMonth());
      case 6067:
        return ListSortInfo.this.compareString(spMr1.getExperience(), spMr2.getExperience());
      case 6068:
        return ListSortInfo.this.compareDouble(spMr1.getWorkingSeniority(), spMr2.getWorkingSeniority());
      case 6069:
        return ListSortInfo.this.compareInt(spMr1.getOfficialRank(), spMr2.getOfficialRank());
      case 6070:
        return ListSortInfo.this.compareString(spMr1.getPost(), spMr2.getPost());
      case 6071:
        return ListSortInfo.this.compareDouble(spMr1.getInvestedMonth(), spMr2.getInvestedMonth());
      case 6072:
        return ListSortInfo.this.compareInt(spMr1.getEmployedState(), spMr2.getEmployedState());
      case 6073:
        return ListSortInfo.this.compareString(spMr1.getNote(), spMr2.getNote());
      }
      return ListSortInfo.this.compareString(spMr1.getIdentificationNumbers(), spMr2.getIdentificationNumbers());
    }
  }

  /**
   * Orders subprojects by codes 6100 to 6104 and 6115, falling back to the summary.
   */
  private class SpSubprojComparator
    implements Comparator<SpSubproject>
  {
    private int _attrIndex = 0;

    public SpSubprojComparator(int attrIndex)
    {
      this._attrIndex = attrIndex;
    }

    public int compare(SpSubproject spSubproj1, SpSubproject spSubproj2) {
      switch (this._attrIndex) {
      case 6100:
        return ListSortInfo.this.compareString(spSubproj1.getSubprojectSummary(), spSubproj2.getSubprojectSummary());
      case 6101:
        return ListSortInfo.this.compareString(spSubproj1.getSubprojectUnit(), spSubproj2.getSubprojectUnit());
      case 6102:
        return ListSortInfo.this.compareDouble(spSubproj1.getCommissionedFund(), spSubproj2.getCommissionedFund());
      case 6103:
        return ListSortInfo.this.compareDouble(spSubproj1.getOwnedFund(), spSubproj2.getOwnedFund());
      case 6104:
        return ListSortInfo.this.compareString(spSubproj1.getNote(), spSubproj2.getNote());
      case 6115:
        return ListSortInfo.this.compareInt(spSubproj1.getOriginalLaborTaskKey(), spSubproj2.getOriginalLaborTaskKey());
      }
      return ListSortInfo.this.compareString(spSubproj1.getSubprojectSummary(), spSubproj2.getSubprojectSummary());
    }
  }

  /**
   * Uses the same codes as the requirement comparator plus 6120 to 6123 for change fields, and
   * falls back to identification numbers.
   */
  private class SpManpowerRequirementChangeComparator
    implements Comparator<SpManpowerRequirementChange>
  {
    private int _attrIndex = 0;

    public SpManpowerRequirementChangeComparator(int attrIndex)
    {
      this._attrIndex = attrIndex;
    }

    public int compare(SpManpowerRequirementChange spMrc1, SpManpowerRequirementChange spMrc2) {
      switch (this._attrIndex) {
      case 6060:
        return ListSortInfo.this.compareString(spMrc1.getIdentificationNumbers(), spMrc2.getIdentificationNumbers());
      case 6063:
        return ListSortInfo.this.compareString(spMrc1.getName(), spMrc2.getName());
      case 6061:
        return ListSortInfo.this.compareInt(spMrc1.getNationality(), spMrc2.getNationality());
      case 6062:
        return ListSortInfo.this.compareInt(spMrc1.getGender(), spMrc2.getGender());
      case 6064:
        return ListSortInfo.this.compareInt(spMrc1.getEducationQualifications(), spMrc2.getEducationQualifications());
      case 6065:
        return ListSortInfo.this.compareInt(spMrc1.getGraduationYear(), spMrc2.getGraduationYear());
      case 6066:
        return ListSortInfo.this.compareInt(spMrc1.getGraduationMonth(), spMrc2.getGraduationMonth());
      case 6067:
        return ListSortInfo.this.compareString(spMrc1.getExperience(), spMrc2.getExperience());
      case 6068:
        return ListSortInfo.this.compareDouble(spMrc1.getWorkingSeniority(), spMrc2.getWorkingSeniority());
      case 6069:
        return ListSortInfo.this.compareInt(spMrc1.getOfficialRank(), spMrc2.getOfficialRank());
      case 6070:
        return ListSortInfo.this.compareString(spMrc1.getPost(), spMrc2.getPost());
      case 6071:
        return ListSortInfo.this.compareDouble(spMrc1.getInvestedMonth(), spMrc2.getInvestedMonth());
      case 6072:
        return ListSortInfo.this.compareInt(spMrc1.getEmployedState(), spMrc2.getEmployedState());
      case 6123:
        return ListSortInfo.this.compareString(spMrc1.getChangedNote(), spMrc2.getChangedNote());
      case 6122:
        return ListSortInfo.this.compareInt(spMrc1.getChangedAt(), spMrc2.getChangedAt());
      case 6121:
        return ListSortInfo.this.compareInt(spMrc1.getChangedReason(), spMrc2.getChangedReason());
      case 6120:
        return ListSortInfo.this.compareDouble(spMrc1.getChangedMonth(), spMrc2.getChangedMonth());
      }
      return ListSortInfo.this.compareString(spMrc1.getIdentificationNumbers(), spMrc2.getIdentificationNumbers());
    }
  }

  /**
   * Orders subproject info by codes 6140 to 6151, falling back to the planned summary.
   */
  private class SpSubprojInfoComparator
    implements Comparator<SpSubprojectInfo>
  {
    private int _attrIndex = 0;

    public SpSubprojInfoComparator(int attrIndex)
    {
      this._attrIndex = attrIndex;
    }

    public int compare(SpSubprojectInfo spSubprojInfo1, SpSubprojectInfo spSubprojInfo2) {
      switch (this._attrIndex) {
      case 6140:
        return ListSortInfo.this.compareString(spSubprojInfo1.getPlanSubprojectSummary(), spSubprojInfo2.getPlanSubprojectSummary());
      case 6141:
        return ListSortInfo.this.compareString(spSubprojInfo1.getActualSubprojectSummary(), spSubprojInfo2.getActualSubprojectSummary());
      case 6142:
        return ListSortInfo.this.compareInt(spSubprojInfo1.getStatus(), spSubprojInfo2.getStatus());
      case 6143:
        return ListSortInfo.this.compareInt(spSubprojInfo1.getVerifiedFinishSeason(), spSubprojInfo2.getVerifiedFinishSeason());
      case 6144:
        return ListSortInfo.this.compareString(spSubprojInfo1.getPlanSubcontractUnit(), spSubprojInfo2.getPlanSubcontractUnit());
      case 6145:
        return ListSortInfo.this.compareString(spSubprojInfo1.getActualSubcontractUnit(), spSubprojInfo2.getActualSubcontractUnit());
      case 6146:
        return ListSortInfo.this.compareDouble(spSubprojInfo1.getSubprojectBudget(), spSubprojInfo2.getSubprojectBudget());
      case 6147:
        return ListSortInfo.this.compareDouble(spSubprojInfo1.getContractCommissionedFund(), spSubprojInfo2.getContractCommissionedFund());
      case 6148:
        return ListSortInfo.this.compareDouble(spSubprojInfo1.getContractOwnedFund(), spSubprojInfo2.getContractOwnedFund());
      case 6149:
        return ListSortInfo.this.compareDouble(spSubprojInfo1.getContractFundSum(), spSubprojInfo2.getContractFundSum());
      case 6150:
        return ListSortInfo.this.compareString(spSubprojInfo1.getNote(), spSubprojInfo2.getNote());
      case 6151:
        return ListSortInfo.this.compareInt(spSubprojInfo1.getOriginalLaborTaskKey(), spSubprojInfo2.getOriginalLaborTaskKey());
      }
      return ListSortInfo.this.compareString(spSubprojInfo1.getPlanSubprojectSummary(), spSubprojInfo2.getPlanSubprojectSummary());
    }
  }

  /**
   * Codes 6160 to 6168 select the getters from getXda0 to getXda8 in order, each compared as text.
   */
  private class SpResearchAchievementComparator
    implements Comparator<SpResearchAchievement>
  {
    private int _attrIndex = 0;

    public SpResearchAchievementComparator(int attrIndex)
    {
      this._attrIndex = attrIndex;
    }

    public int compare(SpResearchAchievement spRa1, SpResearchAchievement spRa2) {
      switch (this._attrIndex) {
      case 6160:
        return ListSortInfo.this.compareString(spRa1.getXda0(), spRa2.getXda0());
      case 6161:
        return ListSortInfo.this.compareString(spRa1.getXda1(), spRa2.getXda1());
      case 6162:
        return ListSortInfo.this.compareString(spRa1.getXda2(), spRa2.getXda2());
      case 6163:
        return ListSortInfo.this.compareString(spRa1.getXda3(), spRa2.getXda3());
      case 6164:
        return ListSortInfo.this.compareString(spRa1.getXda4(), spRa2.getXda4());
      case 6165:
        return ListSortInfo.this.compareString(spRa1.getXda5(), spRa2.getXda5());
      case 6166:
        return ListSortInfo.this.compareString(spRa1.getXda6(), spRa2.getXda6());
      case 6167:
        return ListSortInfo.this.compareString(spRa1.getXda7(), spRa2.getXda7());
      case 6168:
        return ListSortInfo.this.compareString(spRa1.getXda8(), spRa2.getXda8());
      }
      return ListSortInfo.this.compareString(spRa1.getXda0(), spRa2.getXda0());
    }
  }

  private int comparePath(Doc doc1, Doc doc2)
  {
    if ((this._treeNodeList == null) || (this._treeNodeList.size() == 0)) {
      _cat.warn("sort by path need _treeNodeList : _treeNodeList is null");
      return 0;
    }
    int index1 = this._treeNodeList.indexOf(Integer.valueOf(doc1.getParentObjKey()));
    int index2 = this._treeNodeList.indexOf(Integer.valueOf(doc2.getParentObjKey()));

    if (index1 < index2) return -1;
    if (index1 > index2) return 1;

    int re = compareString(doc1.getSerialNumber(), doc2.getSerialNumber());
    if (re == 0) {
      re = compareString(doc1.getDocSummary(), doc2.getDocSummary());
      if (re == 0) {
        return compareIntString(doc1.getDocObjKey() + "", doc2.getDocObjKey() + "");
      }
    }

    return re;
  }

  /**
   * Splits both serial numbers on dots and compares the parts numerically from left to right. For
   * example, "1.10" against "1.9" gives 1, because 10 is greater than 9. A part that is not an
   * integer throws NumberFormatException, and a null argument throws NullPointerException.
   */
  public int compareSerialNumber(String serialNumber1, String serialNumber2) {
    String[] snArray1 = serialNumber1.split("\\.");
    String[] snArray2 = serialNumber2.split("\\.");
    int minLength = snArray1.length < snArray2.length ? snArray1.length : snArray2.length;

    for (int i = 0; i < minLength; i++) {
      int sn1 = Integer.parseInt(snArray1[i]);
      int sn2 = Integer.parseInt(snArray2[i]);
      if (sn1 > sn2)
        return 1;
      if (sn1 < sn2) return -1;
      // Once the lengths differ and the shorter number runs out with all parts equal, the shorter
      // one sorts after. For "1.2" against "1.2.3" the check at index 1 returns 1.
      if (snArray1.length == snArray2.length) continue;
      if (snArray1.length - 1 == i) return 1;
      if (snArray2.length - 1 == i) return -1;
    }

    return 0;
  }

  /**
   * Compares meeting date, then start hour, then start minute, then summary, and stops at the
   * first difference. The numbers go through string form so compareIntString can order them
   * numerically.
   */
  public int compareMeetingInstanceTime(MeetingInstanceBase instance1, MeetingInstanceBase instance2) {
    int compare = 0;
    // compare starts at 0, so the date comparison always runs.
    compare = compare == 0 ? compareIntString("" + instance1.getMeetingDate(), "" + instance2.getMeetingDate()) : compare;
    compare = compare == 0 ? compareIntString("" + instance1.getStartTimeHour(), "" + instance2.getStartTimeHour()) : compare;
    compare = compare == 0 ? compareIntString("" + instance1.getStartTimeMinute(), "" + instance2.getStartTimeMinute()) : compare;
    compare = compare == 0 ? compareString(instance1.getSummary(), instance2.getSummary()) : compare;
    return compare;
  }

  /**
   * Null counts as the empty string, so null values sort with empty ones before any non-empty
   * text. String.compareTo is case-sensitive and orders by UTF-16 code units.
   */
  private int compareString(String s1, String s2) {
    if (s1 == null) s1 = "";
    if (s2 == null) s2 = "";
    return s1.compareTo(s2);
  }

  /**
   * Logs both values at debug level on every call.
   */
  private int compareTimeStamp(Timestamp t1, Timestamp t2) {
    _cat.debug("t1: " + t1 + ", t2: " + t2);
    // Identical references, including two nulls, are equal; otherwise a null sorts before any
    // timestamp.
    if (t1 == t2) return 0;
    if (t1 == null) return -1;
    if (t2 == null) return 1;

    return t1.compareTo(t2);
  }

  /**
   * Integer.compareTo returns the sign of the order without subtracting, so extreme values cannot
   * overflow the result.
   */
  private int compareInt(int i1, int i2)
  {
    return Integer.valueOf(i1).compareTo(Integer.valueOf(i2));
  }

  private int compareLong(long l1, long l2)
  {
    return Long.valueOf(l1).compareTo(Long.valueOf(l2));
  }

  /**
   * Double.compareTo places NaN above every other value and -0.0 below 0.0.
   */
  private int compareDouble(double d1, double d2)
  {
    return Double.valueOf(d1).compareTo(Double.valueOf(d2));
  }

  /**
   * Compares the strings as longs when both parse, and otherwise as text. For example, "9" against
   * "10" gives -1 numerically, while "9" against "abc" falls back to text. A null becomes the
   * empty string, which does not parse, so that pair is compared as text.
   */
  private int compareIntString(String s1, String s2)
  {
    if (s1 == null) s1 = "";
    if (s2 == null) s2 = "";
    try
    {
      // A parse failure on either side skips the numeric comparison for both sides.
      return compareLong(Long.parseLong(s1), Long.parseLong(s2));
    }
    catch (Exception e) {
    }
    return s1.compareTo(s2);
  }

  /**
   * Works like compareIntString but parses decimals, so "2.5" sorts before "10".
   * Double.parseDouble also accepts forms such as "1e3" and surrounding whitespace.
   */
  private int compareDoubleString(String s1, String s2)
  {
    if (s1 == null) s1 = "";
    if (s2 == null) s2 = "";
    try
    {
      return compareDouble(Double.parseDouble(s1), Double.parseDouble(s2));
    }
    catch (Exception e) {
    }
    return s1.compareTo(s2);
  }

  /**
   * Keeps only the text after the first semicolon of each value. A null value or one without a
   * semicolon becomes the empty string. The two parts are then compared as decimals if both parse,
   * so "x;3" sorts before "y;12".
   */
  private int compareUrlString(String docUrl1, String docUrl2) {
    String docUrl1Summary = "";
    String docUrl2Summary = "";
    if (docUrl1 != null) {
      int semicolonIndex1 = docUrl1.indexOf(";");
      if (semicolonIndex1 != -1) {
        docUrl1Summary = docUrl1.substring(semicolonIndex1 + 1);
      }
    }

    if (docUrl2 != null) {
      int semicolonIndex2 = docUrl2.indexOf(";");
      if (semicolonIndex2 != -1) {
        docUrl2Summary = docUrl2.substring(semicolonIndex2 + 1);
      }
    }
    return compareDoubleString(docUrl1Summary, docUrl2Summary);
  }

  /**
   * Negative page numbers are ignored. Zero is accepted, and the value is not checked against
   * getTotalPage.
   */
  public void setPageNum(int pageNum) {
    if (pageNum < 0) return;
    this._pageNum = pageNum;
  }

  /**
   * Negative codes are ignored. Choosing the current attribute again reverses the list, and a new
   * attribute sorts ascending with the UDA and SDA holders and set numbers stored now.
   */
  public void setAttrIndex(int attrIndex) {
    if (attrIndex < 0) return;

    // Toggling only reverses and does not re-sort, so it relies on the list still being in the
    // order the last sort left.
    if (this._attrIndex == attrIndex)
    {
      reverse();
    }
    else
    {
      this._attrIndex = attrIndex;
      this._sortUp = true;
      doSortUp();
    }
  }

  /**
   * Changing the page size also re-sorts the list when an attribute is chosen, so the stored list
   * is put back in order in its current direction.
   */
  public void setRecordNumPerPage(int recordNumPerPage) {
    if (recordNumPerPage <= 0) recordNumPerPage = 0;
    this._recordNumPerPage = recordNumPerPage;
    // With no attribute chosen, the list keeps its current order.
    if (this._attrIndex < 0) return;

    doSortUp();
    // doSortUp always leaves the list ascending. When the previous direction was descending, the
    // flag is set to true so that reverse() flips it back to false while reversing the list.
    if (!this._sortUp) {
      this._sortUp = true;
      reverse();
    }
  }

  public int getPageNum() {
    return this._pageNum;
  }

  public ProjUda getProjUda() {
    return this._projUda;
  }

  /**
   * The UDA and SDA holders and set numbers are read only when the next comparator is built, so
   * these setters do not re-sort.
   */
  public void setProjUda(ProjUda projUda) {
    this._projUda = projUda;
  }

  public ProjSda getProjSda() {
    return this._projSda;
  }

  public void setProjSda(ProjSda projSda) {
    this._projSda = projSda;
  }

  public void setProjBaseMap(Map<Integer, ProjectBase> projBaseMap) {
    this._projBaseMap = projBaseMap;
  }

  public int getSdaSet() {
    return this._sdaSet;
  }

  public void setSdaSet(int sdaSet) {
    this._sdaSet = sdaSet;
  }

  public int getUdaSet() {
    return this._udaSet;
  }

  public void setUdaSet(int udaSet) {
    this._udaSet = udaSet;
  }

  public List getTreeNodeList() {
    return this._treeNodeList;
  }

  public void setTreeNodeList(List treeNodeList) {
    this._treeNodeList = treeNodeList;
  }

  /**
   * Returns the whole stored list object rather than a page, in the order the last sort or
   * reversal left it.
   */
  public List getSortedList() {
    return this._sortedList;
  }
}
