/*
 * AspectJ around closure that calls genResourceCategoryHashMapByParentObjKey_aroundBody10 with its
 * captured state and returns null to the proceeding advice.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure11
  extends AroundClosure
{
  public ResourceIFImpl$AjcClosure11(Object[] args)
  {
    super(args);
  }
  
  @Override
  public Object run(Object[] args)
  {
    Object[] state = super.state;
    // Slot 1 holds the map, slots 2 and 3 boxed ints unboxed via Conversions.intValue; the run
    // arguments are ignored.
    ResourceIFImpl.genResourceCategoryHashMapByParentObjKey_aroundBody10((ResourceIFImpl)state[0], (Map)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
    
    return null;
  }
}
