/*
 * Runs saveCustomizedHomepageComponentAuth_aroundBody2 as an AspectJ around closure.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedHomepageComponentAuthIFImpl$AjcClosure3 extends AroundClosure {
    public CustomizedHomepageComponentAuthIFImpl$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Every argument is read from the stored state array: target, Company, User, unboxed
        // component key, the user and org sets, and the JoinPoint in slots 0 to 6. The body
        // returns nothing, so run returns null.
        CustomizedHomepageComponentAuthIFImpl.saveCustomizedHomepageComponentAuth_aroundBody2((CustomizedHomepageComponentAuthIFImpl)state[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), (Set)state[4], (Set)state[5], (JoinPoint)state[6]);
        return null;
    }
}
