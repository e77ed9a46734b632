/*
 * Checked exception that CtuServlet.handle answers with an HTTP 400 response.
 */
package com.fenmetia.framework.servlet;

public class  BadRequestException extends Exception {

    public BadRequestException(String msg) {
        super(msg);
    }

}
