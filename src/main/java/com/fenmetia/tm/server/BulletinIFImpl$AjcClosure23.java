/*
 * Resumes an around-advised call to createBulletinRole_aroundBody22 from the argument array stored
 * as closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure23 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure23(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are both cast to BulletinIFImpl, slots 2 to 4 are unboxed to int, slot 5
        // is a string and slot 6 the join point; null follows because the body is void.
        BulletinIFImpl.createBulletinRole_aroundBody22((BulletinIFImpl)state[0], (BulletinIFImpl)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),(String)state[5],(JoinPoint)state[6]);
        return null;
    }
}
