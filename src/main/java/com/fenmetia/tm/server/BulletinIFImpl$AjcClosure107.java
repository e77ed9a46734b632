/*
 * Resumes an around-advised call to updateBulletinPostDigestState_aroundBody106 with arguments
 * captured in the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.BulletinPostBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure107 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure107(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The instance comes from the first element of run's own argument array, and the post,
        // int, string and join point come from state slots 1 to 4.
        BulletinIFImpl.updateBulletinPostDigestState_aroundBody106((BulletinIFImpl)args[0], (BulletinPostBase)state[1],Conversions.intValue(state[2]),(String)state[3],(JoinPoint)state[4]);
        return null;
    }
}
