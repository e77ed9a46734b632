/*
 * Holds an array of values that run passes by position to DocIFImpl.fetchSn_aroundBody40,
 * returning its result as is.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure41 extends AroundClosure {

   public DocIFImpl$AjcClosure41(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // Index 1 carries the SnGeneratorIF and index 3 is the single slot unboxed to int, so the
      // array must keep this order.
      return DocIFImpl.fetchSn_aroundBody40(
              (DocIFImpl)state[0],
              (SnGeneratorIF)state[1],
              (Company)state[2],
              (int)Conversions.intValue(state[3]),
              (Doc)state[4],
              (String)state[5],
              (String)state[6],
              (JoinPoint)state[7]
      );
   }
}
