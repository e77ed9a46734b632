/*
 * Registers a single "homepage" request with the ASP dispatch manager at startup. The request is
 * answered by passing the cross_projs_profile display to TMWMUtil.setDisplay under the homepage
 * name. Nothing is put into the context here.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class HomepageWIF {

    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private VirtualSession session;
    @Autowired
    private UserIF userIF;
    @Autowired
    private ProjectIF projectIF;

    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("homepage", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                homepage(cont);
            }
        });
    }

    /**
     * Reads no company, user or form values and only selects the display, so the template must
     * gather whatever it shows.
     */
    private void homepage(WebContext cont) throws ServerException {
        TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "homepage");
    }
}
