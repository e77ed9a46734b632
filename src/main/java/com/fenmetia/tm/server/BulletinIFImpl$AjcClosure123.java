/*
 * Resumes an around-advised call to createBulletinPostV9_aroundBody122 and returns whatever object
 * the body produces.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.BulletinPostBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BulletinIFImpl$AjcClosure123 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure123(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // All three arguments come from state: the instance in slot 0, the post in slot 1 and the
        // join point in slot 2.
        return BulletinIFImpl.createBulletinPostV9_aroundBody122((BulletinIFImpl)state[0], (BulletinPostBase)state[1],(JoinPoint)state[2]);
    }
}
