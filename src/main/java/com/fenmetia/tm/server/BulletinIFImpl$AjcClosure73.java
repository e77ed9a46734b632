/*
 * Lets around advice proceed into updateBulletinPostAttr, reading the target instance and all
 * arguments from captured state and boxing the int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure73 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure73( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // The run argument array is ignored; slot 0 is the instance and slot 4 the join point.
        return Conversions.intObject( BulletinIFImpl.updateBulletinPostAttr_aroundBody72( (BulletinIFImpl) state[0], (Company) state[1], (BulletinPostBase) state[2], (FormSetting) state[3], (JoinPoint) state[4] ) );
    }
}
