/*
 * Resumes an around-advised call to batchDeleteBulletinPost_aroundBody118 entirely from the stored
 * closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure119 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure119(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slot 0 is the instance, slot 1 the Company, slot 2 an untyped List, slot 3 a boolean
        // unboxed by Conversions, and slot 4 the join point.
        BulletinIFImpl.batchDeleteBulletinPost_aroundBody118((BulletinIFImpl)state[0], (Company)state[1],(List)state[2],Conversions.booleanValue(state[3]),(JoinPoint)state[4]);
        return null;
    }
}
