/*
 * Lets around advice proceed into the deleteBulletinAttachment body with three captured int
 * arguments; run always returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure75 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure75( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // The instance comes from array[0]; state slots 1 to 3 unbox to int, and slot 4 is the
        // join point.
        BulletinIFImpl.deleteBulletinAttachment_aroundBody74( (BulletinIFImpl) array[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4] );
        return null;
    }
}
