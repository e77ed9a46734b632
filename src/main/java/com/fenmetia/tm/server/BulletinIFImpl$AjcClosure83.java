/*
 * Lets around advice proceed into archiveBulletinPost with a captured company and two int
 * arguments; run always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure83 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure83( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // The instance comes from array[0]; slots 2 and 3 unbox to int.
        BulletinIFImpl.archiveBulletinPost_aroundBody82( (BulletinIFImpl) array[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4] );
        return null;
    }
}
