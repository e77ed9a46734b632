/*
 * Resumes an around-advised call to createBulletinPostV9_aroundBody120 and passes its result back
 * unchanged to the caller of run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.BulletinPostBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BulletinIFImpl$AjcClosure121 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure121(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The instance comes from run's argument array; the post and join point come from state
        // slots 1 and 2.
        return BulletinIFImpl.createBulletinPostV9_aroundBody120((BulletinIFImpl)args[0], (BulletinPostBase)state[1],(JoinPoint)state[2]);
    }
}
