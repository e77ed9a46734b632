/*
 * Lets around advice resume createBulletinLog_aroundBody100, reading every argument from the state
 * array the constructor hands to AroundClosure.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure101 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure101(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The instance sits in slot 0, three ints in slots 1 to 3, and the join point in slot 4;
        // the body is void, so run yields null.
        BulletinIFImpl.createBulletinLog_aroundBody100((BulletinIFImpl)state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),(JoinPoint)state[4]);
        return null;
    }
}
