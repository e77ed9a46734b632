/*
 * Runs a woven Bom persist body: run takes both the Bom and the join point from the closure state,
 * ignores args, and returns null.
 */
package com.fenmetia.tm.data;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class Bom$AjcClosure3 extends AroundClosure {

    public Bom$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        Bom bom = (Bom) state[0];
        Bom.persist_aroundBody2(bom, (JoinPoint) state[1]);
        return null;
    }

}
