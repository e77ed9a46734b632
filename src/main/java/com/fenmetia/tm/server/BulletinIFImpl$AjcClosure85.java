/*
 * Proceeds into archiveBulletinPost for around advice, using only captured state for the instance,
 * company and two ints; always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure85 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure85( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // Slot 0 holds the instance and slot 4 the join point; the run argument array is not read.
        BulletinIFImpl.archiveBulletinPost_aroundBody84( (BulletinIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4] );
        return null;
    }
}
