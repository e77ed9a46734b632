/*
 * Builds reverse lookups from task object keys to the critical paths that contain them. The
 * constructor numbers each CriticalPath by its position in the given list and writes that number
 * into the path's cpIndex. It then passes the path to hashCriticalPath, which files the path under
 * that index and adds the index to three task maps: one for all tasks, one for earliest tasks and
 * one for latest tasks. The public methods only read these maps afterwards.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.ServerException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 將各條critical path依task obj key建立索引，方便查詢某task屬於哪些critical path
 */
public class ProjCriticalPath {

  /**
   * 以critical path中存放的task obj key為key，對應到包含該task的cp index
   */
  protected Map<Integer, Set<Integer>> taskM2CpIndex = new HashMap<Integer, Set<Integer>>();

  protected Map<Integer, Set<Integer>> earliestTaskM2CpIndex = new HashMap<Integer, Set<Integer>>();

  protected Map<Integer, Set<Integer>> latestTaskM2CpIndex = new HashMap<Integer, Set<Integer>>();

  /**
   * 以cp index為key存放各條critical path
   */
  protected Map<Integer, CriticalPath> cpIndexM2CriticalPath = new HashMap<Integer, CriticalPath>();

  /**
   * A null list leaves every map empty, so size() is 0 and every lookup misses. Each element's
   * cpIndex is overwritten, which changes the objects passed in: a list of three paths gets
   * indexes 0, 1 and 2.
   */
  public ProjCriticalPath(List<CriticalPath> _allCp) {
    if (_allCp != null) {
      for (int i = 0; i < _allCp.size(); i++) {
        CriticalPath cp = _allCp.get(i);
        // The index must be set before hashing, because hashCriticalPath keys every map by
        // cpIndex.
        cp.cpIndex = i;
        this.hashCriticalPath(cp);
      }
    }
  }

  /**
   * The three sets are indexed independently. A key that is in earliestTasks but not in tasks
   * makes isEarliestCpTask true while isCpTask stays false. A task shared by paths 0 and 2 ends up
   * mapped to {0, 2}.
   */
  protected void hashCriticalPath(CriticalPath _cp) {
    this.cpIndexM2CriticalPath.put(_cp.cpIndex, _cp);

    // all critical path
    for (int taskObjKey : _cp.tasks) {
      Set<Integer> cpIndexSet = this.taskM2CpIndex.get(taskObjKey);
      if (cpIndexSet == null) {
        cpIndexSet = new HashSet<Integer>();
        this.taskM2CpIndex.put(taskObjKey, cpIndexSet);
      }
      cpIndexSet.add(_cp.cpIndex);
    }

    // earliest task
    for (int taskObjKey : _cp.earliestTasks) {
      Set<Integer> cpIndexSet = this.earliestTaskM2CpIndex.get(taskObjKey);
      if (cpIndexSet == null) {
        cpIndexSet = new HashSet<Integer>();
        this.earliestTaskM2CpIndex.put(taskObjKey, cpIndexSet);
      }
      cpIndexSet.add(_cp.cpIndex);
    }

    // latest task
    for (int taskObjKey : _cp.latestTasks) {
      Set<Integer> cpIndexSet = this.latestTaskM2CpIndex.get(taskObjKey);
      if (cpIndexSet == null) {
        cpIndexSet = new HashSet<Integer>();
        this.latestTaskM2CpIndex.put(taskObjKey, cpIndexSet);
      }
      cpIndexSet.add(_cp.cpIndex);
    }
  }

  public Set<Integer> getCpIndex(int _taskObjKey) throws ServerException {
    // Returns a new set, so callers can change it without touching the index. An unknown key gives
    // an empty set rather than null.
    Set<Integer> ret = new HashSet<Integer>();
    Set<Integer> cpIndex = this.taskM2CpIndex.get(_taskObjKey);
    if (cpIndex != null) {
      ret.addAll(cpIndex);
    }
    return ret;
  }

  public boolean isCpTask(int _taskObjKey) throws ServerException {
    return this.taskM2CpIndex.containsKey(_taskObjKey);
  }

  public boolean isCpTask(int _taskObjKey, int _cpIndex) throws ServerException {
    // The containsKey test runs first, so get never returns null here.
    return this.taskM2CpIndex.containsKey(_taskObjKey) && this.taskM2CpIndex.get(_taskObjKey).contains(_cpIndex);
  }

  public boolean isEarliestCpTask(int _taskObjKey) throws ServerException {
    return this.earliestTaskM2CpIndex.containsKey(_taskObjKey);
  }

  public boolean isEarliestCpTask(int _taskObjKey, int _cpIndex) throws ServerException {
    return this.earliestTaskM2CpIndex.containsKey(_taskObjKey)
        && this.earliestTaskM2CpIndex.get(_taskObjKey).contains(_cpIndex);
  }

  public boolean isLatestCpTask(int _taskObjKey) throws ServerException {
    return this.latestTaskM2CpIndex.containsKey(_taskObjKey);
  }

  public boolean isLatestCpTask(int _taskObjKey, int _cpIndex) throws ServerException {
    return this.latestTaskM2CpIndex.containsKey(_taskObjKey) && this.latestTaskM2CpIndex.get(_taskObjKey).contains(_cpIndex);
  }

  public int size() throws ServerException {
    return this.cpIndexM2CriticalPath.size();
  }

  public Set<Integer> getAllTaskObjKey(int _cpIndex) throws ServerException {
    Set<Integer> ret = new HashSet<Integer>();
    CriticalPath cp = this.cpIndexM2CriticalPath.get(_cpIndex);
    if (cp != null) {
      ret.addAll(cp.tasks);
    }
    return ret;
  }

  public int getEarliestTaskObjKey(int _cpIndex) throws ServerException {
    CriticalPath cp = this.cpIndexM2CriticalPath.get(_cpIndex);
    // Picks whichever element the HashSet iterates first, so when a path has several earliest
    // tasks the choice is not fixed. The result is -1 when there is no path with that index or its
    // set is empty.
    return (cp != null && !cp.earliestTasks.isEmpty()) ? cp.earliestTasks.iterator().next() : -1;
  }

  public int getLatestTaskObjKey(int _cpIndex) throws ServerException {
    CriticalPath cp = this.cpIndexM2CriticalPath.get(_cpIndex);
    return (cp != null && !cp.latestTasks.isEmpty()) ? cp.latestTasks.iterator().next() : -1;
  }

  public static class CriticalPath {

    /**
     * Stays -1 until the ProjCriticalPath constructor assigns the list position.
     */
    public int cpIndex = -1;

    public Set<Integer> earliestTasks = new HashSet<Integer>();

    public Set<Integer> latestTasks = new HashSet<Integer>();

    public Set<Integer> tasks = new HashSet<Integer>();

  }
}
