/*
 * Reports how many floating and named users are online for a domain ID and company key, both read
 * from the inherited _vsession for the eztw module.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.servlet.VirtualSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainWSIF extends WSIFBase {

    private Logger _cat;

    public MainWSIF() {
        _cat = LoggerFactory.getLogger(this.getClass());
    }

    public int getOnlineFloatingUsers(String domainID, int companyKey) {
        return _vsession.getOnlineFloatingUsers(domainID, companyKey, VirtualSession.Module.eztw);
    }

    public int getOnlineNamedUsers(String domainID, int companyKey) {
        return _vsession.getOnlineNamedUsers(domainID, companyKey, VirtualSession.Module.eztw);

    }

}
