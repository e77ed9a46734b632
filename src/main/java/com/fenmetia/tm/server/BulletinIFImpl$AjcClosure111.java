/*
 * Resumes an around-advised call to deleteBulletinPost_aroundBody110, taking every argument from
 * the state array passed to the AroundClosure constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure111 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure111(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are both cast to BulletinIFImpl, slot 2 is the Company, slots 3 to 5 are
        // unboxed to int and slot 6 is the join point; a wrongly typed element throws
        // ClassCastException.
        BulletinIFImpl.deleteBulletinPost_aroundBody110((BulletinIFImpl)state[0], (BulletinIFImpl)state[1], (Company)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),(JoinPoint)state[6]);
        return null;
    }
}
