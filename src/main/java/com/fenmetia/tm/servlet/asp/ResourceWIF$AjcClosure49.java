/*
 * Holds an updateOrCreateResourceUsagesByRUDataMap call for around advice: receiver, service,
 * company, two maps and the join point.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure49 extends AroundClosure {

   public ResourceWIF$AjcClosure49(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Both maps are raw casts, so their keys and values are not checked here.
      ResourceWIF.updateOrCreateResourceUsagesByRUDataMap_aroundBody48((ResourceWIF)state[0], (ResourceIFImpl)state[1], (Company)state[2], (Map)state[3], (Map)state[4], (JoinPoint)state[5]);
      return null;
   }
}
