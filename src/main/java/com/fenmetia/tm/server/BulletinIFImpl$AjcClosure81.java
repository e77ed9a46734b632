/*
 * Proceeds into deleteBulletinPost for around advice, taking the instance, company, three ints and
 * join point from captured state; always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure81 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure81( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // Slots 2 to 4 unbox to int; the run argument array is not read.
        BulletinIFImpl.deleteBulletinPost_aroundBody80( (BulletinIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5] );
        return null;
    }
}
