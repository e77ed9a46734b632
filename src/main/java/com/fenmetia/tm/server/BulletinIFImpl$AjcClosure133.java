/*
 * Resumes an around-advised call to createBulletinPostReplyV9_aroundBody132 and returns the body's
 * result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.BulletinPostBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BulletinIFImpl$AjcClosure133 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure133(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The instance is the first element of run's argument array; the post and join point come
        // from state slots 1 and 2.
        return BulletinIFImpl.createBulletinPostReplyV9_aroundBody132((BulletinIFImpl)args[0], (BulletinPostBase)state[1],(JoinPoint)state[2]);
    }
}
