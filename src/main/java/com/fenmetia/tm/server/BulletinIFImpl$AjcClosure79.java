/*
 * Lets around advice proceed into deleteBulletinPost with a captured company and three int
 * arguments; run always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure79 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure79( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // The instance comes from array[0]; state[0] is unused here.
        BulletinIFImpl.deleteBulletinPost_aroundBody78( (BulletinIFImpl) array[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5] );
        return null;
    }
}
