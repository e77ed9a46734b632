/*
 * Resumes an around-advised call to createBulletinBoard_aroundBody18 using only the closure state
 * and returns its int result boxed as an object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure19 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure19(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slot 0 is the instance, slots 1 to 3 are unboxed to int, slot 4 is the FormSetting, slot
        // 5 a boolean and slot 6 the join point; intObject wraps the int because run returns
        // Object.
        return Conversions.intObject(BulletinIFImpl.createBulletinBoard_aroundBody18((BulletinIFImpl)state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),(FormSetting)state[4],Conversions.booleanValue(state[5]),(JoinPoint)state[6]));
    }
}
