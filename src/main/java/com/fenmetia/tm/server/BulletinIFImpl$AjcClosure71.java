/*
 * Lets around advice proceed into the updateBulletinPostAttr body with the captured company, post
 * and form setting, boxing its int result for the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure71 extends AroundClosure
{
    public BulletinIFImpl$AjcClosure71( final Object[] params )
    {
        super( params );
    }

    @Override
    public Object run( final Object[] array )
    {
        final Object[] state = this.state;
        // The instance comes from the run argument array[0]; state[0] is not read here.
        return Conversions.intObject( BulletinIFImpl.updateBulletinPostAttr_aroundBody70( (BulletinIFImpl) array[0], (Company) state[1], (BulletinPostBase) state[2], (FormSetting) state[3], (JoinPoint) state[4] ) );
    }
}
