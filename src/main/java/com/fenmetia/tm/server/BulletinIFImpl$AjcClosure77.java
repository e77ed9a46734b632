/*
 * Proceeds into deleteBulletinAttachment, using only captured state for the target and arguments;
 * run always returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure77 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure77( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // Slot 0 is the instance; the run argument array is not read.
        BulletinIFImpl.deleteBulletinAttachment_aroundBody76( (BulletinIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4] );
        return null;
    }
}
