package net.po.enceladus.exception;

/**
 * Failure while setting up or launching the engine.
 */
public class EnceladusException extends RuntimeException {
    public EnceladusException(String message) {
        super(message);
    }

    public EnceladusException(Throwable cause) {
        super(cause);
    }
}
