/*
 * Resumes an around-advised call to batchDeleteBulletinPost_aroundBody116, mixing run's argument
 * array with the stored closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure117 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure117(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The instance is the first element of run's argument array; state gives the Company, an
        // untyped List, a Boolean unboxed by Conversions.booleanValue, and the join point.
        BulletinIFImpl.batchDeleteBulletinPost_aroundBody116((BulletinIFImpl)args[0], (Company)state[1],(List)state[2],Conversions.booleanValue(state[3]),(JoinPoint)state[4]);
        return null;
    }
}
