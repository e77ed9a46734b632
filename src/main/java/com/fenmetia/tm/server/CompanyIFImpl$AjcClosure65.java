/*
 * Runs updateMeetingAlarmWhen_aroundBody64 as an AspectJ around closure. run reads the target,
 * Company, String and JoinPoint from slots 0 to 3 of the stored state array, and
 * Conversions.intObject boxes the int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure65 extends AroundClosure {
    public CompanyIFImpl$AjcClosure65(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return Conversions.intObject(CompanyIFImpl.updateMeetingAlarmWhen_aroundBody64((CompanyIFImpl)state[0], (Company)state[1], (String)state[2], (JoinPoint)state[3]));
    }
}
