/*
 * Runs a woven Bom persist body: run takes the Bom from args[0] and the join point from the
 * closure state, then returns null.
 */
package com.fenmetia.tm.data;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class Bom$AjcClosure1 extends AroundClosure {

    public Bom$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        Bom bom = (Bom) args[0];
        Bom.persist_aroundBody0(bom, (JoinPoint) state[1]);
        return null;
    }

}
