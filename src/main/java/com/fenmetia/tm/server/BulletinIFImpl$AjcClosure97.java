/*
 * Proceeds into deleteSubscribe for around advice, taking the instance, three ints and join point
 * from captured state; always returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure97 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure97( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // The run argument array is ignored; slot 0 supplies the instance.
        BulletinIFImpl.deleteSubscribe_aroundBody96( (BulletinIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4] );
        return null;
    }
}
