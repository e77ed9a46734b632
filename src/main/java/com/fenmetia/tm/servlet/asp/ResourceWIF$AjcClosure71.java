/*
 * Holds the arguments of an updateEditedTimeCode call for around advice; run pulls them from the
 * state array and forwards them to the static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure71 extends AroundClosure {
   public ResourceWIF$AjcClosure71(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Only slot 2 needs unboxing; the FormSetting in slot 3 and the JoinPoint in slot 4 are
      // passed as cast.
      ResourceWIF.updateEditedTimeCode_aroundBody70((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], Conversions.intValue(closureState[2]), (FormSetting)closureState[3], (JoinPoint)closureState[4]);
      return null;
   }
}
