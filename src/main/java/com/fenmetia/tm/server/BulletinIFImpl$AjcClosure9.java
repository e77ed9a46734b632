/*
 * Proceeds into createBulletinBoard for around advice, reading the instance and arguments from
 * captured state and boxing the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure9 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure9( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // Slots 1 to 3 unbox to int, 4 to 9 are cast to String, 10 unboxes to boolean, and 11 is
        // the join point.
        return Conversions.intObject( BulletinIFImpl.createBulletinBoard_aroundBody8( (BulletinIFImpl) state[0], Conversions.intValue( state[1] ), Conversions.intValue( state[2] ), Conversions.intValue( state[3] ), (String) state[4], (String) state[5], (String) state[6], (String) state[7], (String) state[8], (String) state[9], Conversions.booleanValue( state[10] ), (JoinPoint) state[11] ) );
    }
}
