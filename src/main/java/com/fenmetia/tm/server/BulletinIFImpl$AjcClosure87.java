/*
 * Lets around advice proceed into unarchiveBulletinPost with a captured company and two int
 * arguments; run always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure87 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure87( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // The instance comes from array[0]; state[0] is not read here.
        BulletinIFImpl.unarchiveBulletinPost_aroundBody86( (BulletinIFImpl) array[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4] );
        return null;
    }
}
