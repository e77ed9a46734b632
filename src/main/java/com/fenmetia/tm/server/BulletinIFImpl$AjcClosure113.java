/*
 * Resumes an around-advised call to archiveBulletinPost_aroundBody112 from arguments kept in the
 * closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure113 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure113(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are both cast to BulletinIFImpl, slot 2 is the Company, slots 3 and 4 are
        // unboxed to int, and slot 5 carries the join point through to the body.
        BulletinIFImpl.archiveBulletinPost_aroundBody112((BulletinIFImpl)state[0], (BulletinIFImpl)state[1], (Company)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),(JoinPoint)state[5]);
        return null;
    }
}
