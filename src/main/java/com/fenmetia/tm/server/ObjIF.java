/*
 * Declares a server object service that adds an object cache to IFServer and CacheManager. Entries
 * are addressed by company id and object id, optionally narrowed by an Integer sub key, and can be
 * evicted singly, by object type or all at once. It also loads an object for a company, reports an
 * object's type and lists its modification logs.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ModLog;

import java.util.List;

public abstract interface ObjIF extends IFServer, CacheManager<String, Object>
{
  /**
   * The sub key lets several entries share one company and object id; the overloads without it use
   * no sub key.
   */
  public abstract void cacheObject(int companyId, int objId, Integer subKey, Object obj);

  public abstract void cacheObject(int companyId, int objId, Object obj);

  public abstract Object getCachedObject(int companyId, int objId, Integer subKey);

  public abstract Object getCachedObject(int companyId, int objId);

  public abstract void removeCachedObject(int companyId, int objId, Integer subKey);

  public abstract void removeCachedObject(int companyId, int objId);

  public abstract void removeCachedObjectsByType(int objType);

  public abstract void removeAllCachedData();

  public abstract Object getObject(Company company, int objId)
    throws ServerException;

  public abstract int getObjType(int companyId, int objId);

  public abstract List<ModLog> getModLogs(int objId)
    throws ServerException;

  /**
   * This cache is addressed by company, udaId and layer instead of object id; the remove and get
   * methods below take the same three values.
   */
  public abstract void cacheObjectForUdaMultiLayerSelectionTree(int companyId, int udaId, int layer, Object obj);

  public abstract void removeCachedObjectForUdaMultiLayerSelectionTree(int companyId, int udaId, int layer);

  public abstract Object getCachedObjectForUdaMultiLayerSelectionTree(int companyId, int udaId, int layer);
}
