/*
 * Resumes an around-advised call to deleteBulletinAttachment_aroundBody114 with arguments captured
 * in the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure115 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure115(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are both cast to BulletinIFImpl, slots 2 to 4 are unboxed to int, and slot
        // 5 is the join point; null is returned because the body is void.
        BulletinIFImpl.deleteBulletinAttachment_aroundBody114((BulletinIFImpl)state[0], (BulletinIFImpl)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),(JoinPoint)state[5]);
        return null;
    }
}
