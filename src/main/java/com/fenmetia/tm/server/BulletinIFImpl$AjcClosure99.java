/*
 * Lets around advice proceed into createBulletinLog with three captured int arguments; run always
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure99 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure99( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // The instance comes from array[0]; state[0] is not read here.
        BulletinIFImpl.createBulletinLog_aroundBody98( (BulletinIFImpl) array[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4] );
        return null;
    }
}
