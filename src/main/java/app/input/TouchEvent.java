package app.input;

import android.view.MotionEvent;

/**
 * A touch or motion event handed to the stages and scenes; it holds its own copy of the MotionEvent.
 */
public final class TouchEvent {
	/** Input source of an event that came without a MotionEvent. */
	public static final class Source {
		public int sourceId;
	}

	public MotionEvent motionEvent;
	public final Source source = new Source();
	public boolean consumed;

	public TouchEvent(MotionEvent ev) {
		this.motionEvent = MotionEvent.obtain(ev);
		this.source.sourceId = ev.getSource();
	}

	public float getX() {
		return motionEvent.getX();
	}

	public float getY() {
		return motionEvent.getY();
	}

	public int getAction() {
		return motionEvent.getActionMasked();
	}

	public int getSource() {
		return motionEvent.getSource();
	}

	public float getAxisValue(int axis) {
		return motionEvent.getAxisValue(axis);
	}

	public void consume() {
		this.consumed = true;
	}

	public void reset() {
		this.consumed = false;
	}

	/** Recycles the copy; later calls do nothing. */
	public void recycle() {
		if (motionEvent != null) {
			motionEvent.recycle();
			motionEvent = null;
		}
	}
}
