package com.fenmetia.tm.web.error;

/**
 * Thrown by CaptchaServiceIF.processResponse when a ReCaptcha response is not valid.
 */
public final class ReCaptchaInvalidException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
