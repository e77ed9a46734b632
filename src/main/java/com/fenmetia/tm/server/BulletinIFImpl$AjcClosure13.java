/*
 * Resumes an around-advised call to createBulletinRole_aroundBody12 using the argument array kept
 * as closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure13 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure13(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slot 0 is the instance, slots 1 to 3 are unboxed to int, slot 4 is a string and slot 5
        // the join point; run then returns null because the body is void.
        BulletinIFImpl.createBulletinRole_aroundBody12((BulletinIFImpl)state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),(String)state[4],(JoinPoint)state[5]);
        return null;
    }
}
