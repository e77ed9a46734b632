/*
 * A key-value cache that drops entries older than a lifetime counted in whole seconds. Each value
 * is wrapped in a holder that keeps its key and a millisecond timestamp, and the holders are
 * stored in a ConcurrentHashMap. get checks the age of an entry before returning it and, when
 * refresh is enabled, resets the timestamp so that reading an entry keeps it alive. audit sweeps
 * out every expired entry at once, and applyFunctor drops the entries a functor rejects. With the
 * no-arg constructor the lifetime stays 0 until init fills it from the environment.
 */
package com.fenmetia.framework.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.core.env.Environment;

/**
 * 具备自动过期，判空处理功能的cache manager，注意:
 * 1.所有的查询，写入的key都不可以是null，否则看作无效的操作抛弃
 * 2.clear功能一般用在批处理后直接清空cache
 * 3.支持自动过期时间（下面的累积时间），有2个关键参数，控制逻辑：
 *   a. 缓存的过期时间
 *   b. 是否允许刷新
 * 
 * 此外提供一个无参 constructor，其默认属性为：
 * 1.缓存过期时间取配置项 MaxCachedObjectLifeTime，缺省 60 秒
 * 2.缓存允许刷新
 */
@Configurable
public class TimestampedObjectCacheManager<K, V> implements CacheManager<K, V>
{
  @Autowired private Environment env;
  private static final Logger LOGGER =
    LoggerFactory.getLogger(TimestampedObjectCacheManager.class);

  private class TimestampedObject<T>
  {
    public TimestampedObject(K key, V obj)
    {
      _key = key;
      _obj = obj;
      _timestamp = System.currentTimeMillis();
    }

    public V getObject()
    {
      return _obj;
    }

    public K getKey()
    {
      return _key;
    }

    public void refresh()
    {
      _timestamp = System.currentTimeMillis();
    }

    public int duration()
    {
      // Integer division truncates, so an entry that is 60.9 s old reports 60 and survives a limit
      // of 60, while one that is 61 s old does not.
      return (int)((System.currentTimeMillis() - _timestamp) / 1000);
    }

    private long _timestamp;
    private V _obj;
    private K _key;
  }

  private final Map<K, TimestampedObject<V>> cache;
  private int maxLifeTime = 0;
  private boolean enableRefresh = true;

  /**
   * @param maxLifeTime 缓存的过期时间
   * @param enableRefresh 是否激活刷新逻辑
   */
  public TimestampedObjectCacheManager(int maxLifeTime, boolean enableRefresh)
  {
    cache = new ConcurrentHashMap<K, TimestampedObject<V>>();
    this.maxLifeTime = maxLifeTime;
    this.enableRefresh = enableRefresh;
  }

  public TimestampedObjectCacheManager()
  {
    cache = new ConcurrentHashMap<K, TimestampedObject<V>>();
  }

  @PostConstruct
  public void init()
  {
    // 0 means unset, so a lifetime of 0 given to the constructor is also replaced by the
    // configured default. If init never runs, entries expire once they are a full second old.
    maxLifeTime = maxLifeTime == 0 ? getDefaultMaxLifeTime() : maxLifeTime;
  }

  public void put(K key, V data)
  {
    if(key == null) {return;}
    cache.put(key, new TimestampedObject<V>(key, data));
  }

  public boolean contains(K key)
  {
    if(key == null) {return false;}
    return cache.containsKey(key);
  }

  public V get(K key)
  {
    if(key == null) {return null;}
    TimestampedObject<V> tsobj = cache.get(key);
    if(tsobj == null) {return null;}

    if(tsobj.duration() > maxLifeTime)
    {
        // The two-argument remove deletes the entry only if it is still this same holder, so a
        // fresh value put by another thread is kept.
        cache.remove(key, tsobj);
        if(LOGGER.isDebugEnabled()) {LOGGER.debug("{} retired", key);}
        return null;
    }
    // Refresh happens only after the age check passes. With refresh disabled, the lifetime counts
    // from put.
    if(enableRefresh) {tsobj.refresh();}
    return tsobj.getObject();
  }

  public void remove(K key)
  {
    if(key == null) {return;}
    cache.remove(key);
  }

  public void clear()
  {
    cache.clear();
  }
  
  public Set<K> keySet(){
    // This is the map's live key view, so changes to the cache show through it.
    return cache.keySet();
  }

  public int size()
  {
    return cache.size();
  }

  /**
   * Removes each entry whose value the functor rejects by returning false. Age is not checked
   * here.
   */
  public void applyFunctor(CtuFunctor fun)
  {
    Collection<TimestampedObject<V>> values = cache.values();
    Iterator<TimestampedObject<V>> it = values.iterator();
    StringBuilder auditInfo = new StringBuilder();
    boolean logDebugEnabled = LOGGER.isDebugEnabled();
    while(it.hasNext())
    {
      TimestampedObject<V> tsobj = it.next();
      if(logDebugEnabled) {auditInfo.append("apply functor to ").append(tsobj.getKey());}
      if(!fun.apply(tsobj.getObject()))
      {
        if(logDebugEnabled) {auditInfo.append(", removed");}
        it.remove();
      }
      auditInfo.append("\n");
    }
    if(logDebugEnabled && auditInfo.length() > 0) {LOGGER.debug("apply functor info:\n{}", auditInfo);}
  }

  /**
   * Removes every entry older than maxLifeTime; unlike get, it never refreshes timestamps.
   */
  public void audit()
  {
    Collection<TimestampedObject<V>> values = cache.values();
    Iterator<TimestampedObject<V>> it = values.iterator();
    StringBuilder auditInfo = new StringBuilder();
    boolean logDebugEnabled = LOGGER.isDebugEnabled();
    while(it.hasNext())
    {
      TimestampedObject<V> tsobj = it.next();
      if(logDebugEnabled) {auditInfo.append(tsobj.getKey());}
      if(tsobj.duration() > maxLifeTime)
      {
          if(logDebugEnabled) {auditInfo.append(" retired");}
          it.remove();
      }
      else
      {
          if(logDebugEnabled) {auditInfo.append(" cached ").append(tsobj.duration()).append(" seconds");}
      }
      auditInfo.append("\n");
    }
    if(logDebugEnabled && auditInfo.length() > 0)
    {
      LOGGER.debug("cache audit info(max lifetime is {} seconds):\n{}", maxLifeTime, auditInfo);
    }
  }

  private int getDefaultMaxLifeTime()
  {
    // Reads MaxCachedObjectLifeTime as an Integer and falls back to 60 when the property is
    // absent.
    return env.getProperty("MaxCachedObjectLifeTime", Integer.class, 60);
  }
}
