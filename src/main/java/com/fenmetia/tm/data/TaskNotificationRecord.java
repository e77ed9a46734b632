/*
 * Tracks the object keys noticed for one company, project and rule at one noticedAt value, keeping
 * keys added after construction apart from the initial ones. Storing goes through an injected
 * TriggerIF, not through the connection passed in.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.server.TriggerIF;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire=Autowire.BY_TYPE)
public class TaskNotificationRecord
{

	@Autowired
    private TriggerIF triggerIF;
    protected final int companyKey;
    protected final int projObjKey;
    protected final int ruleObjKey;
    protected final int noticedAt;
    protected final Set<Integer> objKeys;
    protected final Set<Integer> addedObjKeys;

    public TaskNotificationRecord(int companyKey, int projObjKey, int ruleObjKey, int noticedAt, Collection<Integer> objKeys)
    {
      this.objKeys = new HashSet();
      this.addedObjKeys = new HashSet();
      this.companyKey = companyKey;
      this.projObjKey = projObjKey;
      this.ruleObjKey = ruleObjKey;
      this.noticedAt = noticedAt;
      this.objKeys.addAll(objKeys);
    }

    public int getCompanyKey() {
      return this.companyKey; }

    public int getProjObjKey() {
      return this.projObjKey; }

    public int getRuleObjKey() {
      return this.ruleObjKey; }

    public int getNoticedAt() {
      return this.noticedAt; }

    /**
     * This returns a copy, so callers cannot change the record's sets; getAddedObjKeys does the
     * same.
     */
    public Set<Integer> getObjKeys() {
      Set ret = new HashSet();
      ret.addAll(this.objKeys);
      return ret;
    }

    public Set<Integer> getAddedObjKeys() {
      Set ret = new HashSet();
      ret.addAll(this.addedObjKeys);
      return ret;
    }

    /**
     * The key goes into both sets. Built with {1, 2}, then addObjKey(2) and addObjKey(5) leave
     * objKeys as {1, 2, 5} and addedObjKeys as {2, 5}, because a key that is already present still
     * counts as added.
     */
    public void addObjKey(int objKey) {
      this.objKeys.add(Integer.valueOf(objKey));
      this.addedObjKeys.add(Integer.valueOf(objKey));
    }

    public boolean containsObjKey(int objKey) {
      return this.objKeys.contains(Integer.valueOf(objKey));
    }

    public void store(Connection conn) throws ServerException
    {
      this.triggerIF.updateTaskNotificationRecord(this);
    }
}
