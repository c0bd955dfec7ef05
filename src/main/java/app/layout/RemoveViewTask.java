/*
 * Runnable that detaches a label's TextView from an overlay; TextLabel.update posts it on the
 * label's main-thread handler.
 */
package app.layout;

import app.assets.Overlay;

public final class RemoveViewTask implements Runnable {
	
	public final TextLabel textLabel;
	public final Overlay overlay;
	
	public RemoveViewTask(TextLabel textLabel, Overlay overlay) {
		this.textLabel = textLabel;
		this.overlay = overlay;
	}
	
	@Override
	public void run() {
		overlay.removeView(textLabel.label);
	}
	
}
