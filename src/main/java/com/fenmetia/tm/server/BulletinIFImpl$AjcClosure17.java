/*
 * Resumes an around-advised call to createBulletinBoard_aroundBody16 that takes a FormSetting and
 * returns an int, boxed for the closure.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure17 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure17(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The instance is the first element of run's argument array; state gives three ints in
        // slots 1 to 3, the FormSetting in 4, a boolean in 5 and the join point in 6, and the int
        // result is boxed with intObject.
        return Conversions.intObject(BulletinIFImpl.createBulletinBoard_aroundBody16((BulletinIFImpl)args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),(FormSetting)state[4],Conversions.booleanValue(state[5]),(JoinPoint)state[6]));
    }
}
