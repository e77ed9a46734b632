/*
 * Resumes an around-advised call to deleteBulletinPostV9_aroundBody130 entirely from the closure
 * state, and returns null because the body is void.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.BulletinPostBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BulletinIFImpl$AjcClosure131 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure131(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // State slot 0 supplies the instance, slot 1 the post and slot 2 the join point.
        BulletinIFImpl.deleteBulletinPostV9_aroundBody130((BulletinIFImpl)state[0], (BulletinPostBase)state[1],(JoinPoint)state[2]);
        return null;
    }
}
