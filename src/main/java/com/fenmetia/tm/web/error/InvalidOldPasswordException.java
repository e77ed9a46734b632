package com.fenmetia.tm.web.error;

/**
 * Thrown when the old password given for a password change does not match the user's password.
 * InvalidOldPasswordExceptionHandler maps it to a 400 response.
 */
public final class InvalidOldPasswordException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidOldPasswordException() {
        super("The old password is invalid");
    }
}
