package app.errors;

/**
 * Unchecked failure of loading or of a connection, wrapping the cause or carrying a message.
 */
public class RenderException extends RuntimeException {
	public RenderException(String message) {
		super(message);
	}

	public RenderException(Throwable cause) {
		super(cause);
	}
}
