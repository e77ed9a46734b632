/*
 * Resumes an around-advised call to createBulletinRole_aroundBody10, taking most arguments from
 * the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure11 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure11(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The instance is read from the first element of the array given to run; state slots 1 to
        // 3 are unboxed to int, slot 4 is a string and slot 5 the join point.
        BulletinIFImpl.createBulletinRole_aroundBody10((BulletinIFImpl)args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),(String)state[4],(JoinPoint)state[5]);
        return null;
    }
}
