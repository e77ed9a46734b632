/*
 * Lets AspectJ around advice proceed into attach_aroundBody12, forwarding a company, a user, two
 * ints, an UploadedFile, a list and a boolean, and boxes the int the body returns.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure13 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The body returns a primitive int, so Conversions.intObject boxes it to fit run's Object
      // return type; the instance comes from os[0] and the rest from state slots 1 to 8.
      return Conversions.intObject(DocDeliveryIFImpl.attach_aroundBody12((DocDeliveryIFImpl)os[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (UploadedFile)state[5], (List)state[6], Conversions.booleanValue(state[7]), (JoinPoint)state[8]));
   }

   public DocDeliveryIFImpl$AjcClosure13(Object[] os) {
      super(os);
   }
}
