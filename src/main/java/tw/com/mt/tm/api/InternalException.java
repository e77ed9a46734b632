package tw.com.mt.tm.api;

/**
 * Thrown by the API services when the server fails to give what was asked for; the exception
 * that stopped it is the cause.
 */
public class InternalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
