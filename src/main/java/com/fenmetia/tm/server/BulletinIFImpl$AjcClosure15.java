/*
 * Resumes an around-advised call to createBulletinBoard_aroundBody14 from thirteen captured state
 * slots and returns its int result as an object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure15 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure15(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are both BulletinIFImpl, 2 to 4 are ints, 5 to 10 are six strings, 11 a
        // boolean and 12 the join point; intObject boxes the int result because run must return
        // Object.
        return Conversions.intObject(BulletinIFImpl.createBulletinBoard_aroundBody14((BulletinIFImpl)state[0], (BulletinIFImpl)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),(String)state[5],(String)state[6],(String)state[7],(String)state[8],(String)state[9],(String)state[10],Conversions.booleanValue(state[11]),(JoinPoint)state[12]));
    }
}
