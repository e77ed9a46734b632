/*
 * Replays a call to ResourceIFImpl.releaseTaskResources_aroundBody300 and passes its result back
 * as the closure's result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure301 extends AroundClosure {

    public ResourceIFImpl$AjcClosure301(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The ResourceIFImpl comes from ajcArgs[0], the array handed to run, while the Company,
        // Project and JoinPoint come from state slots 1 to 3.
        return ResourceIFImpl.releaseTaskResources_aroundBody300(
                (ResourceIFImpl) ajcArgs[0],
                (Company) temp[1],
                (Project) temp[2],
                (JoinPoint) temp[3]);
    }
}
