/*
 * Resumes an around-advised call to updateTopBulletinPost_aroundBody104 using the arguments stored
 * as closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.BulletinPostBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure105 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure105(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Every argument, including the instance in slot 0, is read from state; slot 2 is unboxed
        // to int and null is returned because the body is void.
        BulletinIFImpl.updateTopBulletinPost_aroundBody104((BulletinIFImpl)state[0], (BulletinPostBase)state[1],Conversions.intValue(state[2]),(JoinPoint)state[3]);
        return null;
    }
}
