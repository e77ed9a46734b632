/*
 * Replays a call to ResourceIFImpl.releaseTaskResources_aroundBody302 and returns whatever that
 * method returns.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure303 extends AroundClosure {

    public ResourceIFImpl$AjcClosure303(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // All four arguments come from the state array given to the constructor, so slot 0 must
        // hold the ResourceIFImpl, and a wrong type in any slot fails with ClassCastException.
        return ResourceIFImpl.releaseTaskResources_aroundBody302(
                (ResourceIFImpl) temp[0],
                (Company) temp[1],
                (Project) temp[2],
                (JoinPoint) temp[3]);
    }
}
