package app.input;

import android.view.KeyEvent;

/**
 * The engine's key event: key code, device id and the Android KeyEvent, which may be null.
 */
public final class KeyInput {
	public final KeyEvent keyEvent;
	private final int code;
	private final long deviceId;

	public KeyInput(int code, long deviceId, KeyEvent keyEvent) {
		this.code = code;
		this.deviceId = deviceId;
		this.keyEvent = keyEvent;
	}

	/** Device id. */
	public long getDeviceId() {
		return deviceId;
	}

	/** Key code. */
	public int getKeyCode() {
		return code;
	}
}
