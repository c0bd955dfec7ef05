package androidx.appcompat.widget;

import android.view.KeyEvent;

/**
 * The engine's key event: key code, device id and the Android KeyEvent, which may be null.
 */
public final class k_2 {
	public final KeyEvent a;
	private final int code;
	private final long deviceId;

	public k_2(int code, long deviceId, KeyEvent a) {
		this.code = code;
		this.deviceId = deviceId;
		this.a = a;
	}

	/** Device id. */
	public long c() {
		return deviceId;
	}

	/** Key code. */
	public int d() {
		return code;
	}
}
