/*
 * Resumes an around-advised call to deleteBulletinPostV9_aroundBody128, which returns nothing, so
 * run yields null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.BulletinPostBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BulletinIFImpl$AjcClosure129 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure129(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The instance is taken from the first element of run's argument array, while the post and
        // join point come from state slots 1 and 2.
        BulletinIFImpl.deleteBulletinPostV9_aroundBody128((BulletinIFImpl)args[0], (BulletinPostBase)state[1],(JoinPoint)state[2]);
        return null;
    }
}
