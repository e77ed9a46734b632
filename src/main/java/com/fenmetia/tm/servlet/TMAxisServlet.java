/*
 * Exposes the inherited Axis2 SOAP request handling at every path under /services/, registered
 * through the servlet annotation alone.
 */
package com.fenmetia.tm.servlet;

import javax.servlet.annotation.WebServlet;

import org.apache.axis2.transport.http.AxisServlet;

@WebServlet(name = "SoapWebService", urlPatterns = {
    "/services/*"
})
public class TMAxisServlet extends AxisServlet {

    private static final long serialVersionUID = 1L;

    // the rest methods are simply inherited
}
