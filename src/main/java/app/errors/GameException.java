package app.errors;

/**
 * Unchecked failure of a scene, wrapping the cause or carrying a message.
 */
public class GameException extends RuntimeException {
	public GameException(String message) {
		super(message);
	}

	public GameException(Throwable cause) {
		super(cause);
	}
}
