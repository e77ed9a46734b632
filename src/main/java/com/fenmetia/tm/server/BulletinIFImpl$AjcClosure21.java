/*
 * Resumes an around-advised call to createBulletinBoard_aroundBody20 from thirteen state slots,
 * returning the int result wrapped as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure21 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure21(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are cast to BulletinIFImpl, 2 to 4 unboxed to int, 5 to 10 cast to String,
        // 11 unboxed to boolean and 12 taken as the join point.
        return Conversions.intObject(BulletinIFImpl.createBulletinBoard_aroundBody20((BulletinIFImpl)state[0], (BulletinIFImpl)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),(String)state[5],(String)state[6],(String)state[7],(String)state[8],(String)state[9],(String)state[10],Conversions.booleanValue(state[11]),(JoinPoint)state[12]));
    }
}
