/*
 * An ApplicationException subtype with no state or behavior of its own; each constructor only
 * passes a message, a cause, or both to ApplicationException.
 */
package com.fenmetia.tm.ws.rest;

public class WebServiceFailException extends ApplicationException {

    public WebServiceFailException(String message) {
        super(message);
    }

    public WebServiceFailException(Throwable cause) {
        super(cause);
    }

    public WebServiceFailException(String message, Throwable cause) {
        super(message, cause);
    }
}
