/*
 * Resumes an around-advised call to updateBulletinPostDigestState_aroundBody108 with arguments
 * held in the closure state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.BulletinPostBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure109 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure109(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slot 0 supplies the instance, slot 1 the post, slot 2 an int unboxed by Conversions,
        // slot 3 a string and slot 4 the join point.
        BulletinIFImpl.updateBulletinPostDigestState_aroundBody108((BulletinIFImpl)state[0], (BulletinPostBase)state[1],Conversions.intValue(state[2]),(String)state[3],(JoinPoint)state[4]);
        return null;
    }
}
