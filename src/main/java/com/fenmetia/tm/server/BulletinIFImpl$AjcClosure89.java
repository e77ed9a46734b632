/*
 * Proceeds into unarchiveBulletinPost for around advice, reading the instance, company, two ints
 * and join point from captured state; always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure89 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure89( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // The run argument array is ignored; slot 0 is the instance.
        BulletinIFImpl.unarchiveBulletinPost_aroundBody88( (BulletinIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4] );
        return null;
    }
}
