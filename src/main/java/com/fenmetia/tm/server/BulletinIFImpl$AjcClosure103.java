/*
 * Resumes an around-advised call to updateTopBulletinPost_aroundBody102 using values captured in
 * the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.BulletinPostBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure103 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure103(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The instance is taken from the first element of the array passed to run, while the post,
        // the unboxed int and the join point come from state slots 1 to 3.
        BulletinIFImpl.updateTopBulletinPost_aroundBody102((BulletinIFImpl)args[0], (BulletinPostBase)state[1],Conversions.intValue(state[2]),(JoinPoint)state[3]);
        return null;
    }
}
