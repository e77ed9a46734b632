/*
 * Runs saveCustomizedHomepageComponentAuth_aroundBody0 as an AspectJ around closure, so the save
 * can pass through advice before it executes.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedHomepageComponentAuthIFImpl$AjcClosure1 extends AroundClosure {
    public CustomizedHomepageComponentAuthIFImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The target comes from args[0] of run. Company, User, the unboxed component key, both
        // Sets and the JoinPoint come from state slots 1 to 6, and run returns null for the void
        // body.
        CustomizedHomepageComponentAuthIFImpl.saveCustomizedHomepageComponentAuth_aroundBody0((CustomizedHomepageComponentAuthIFImpl)args[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), (Set)state[4], (Set)state[5], (JoinPoint)state[6]);
        return null;
    }
}
