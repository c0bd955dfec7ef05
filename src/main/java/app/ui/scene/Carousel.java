/*
 * Horizontal selector that keeps the current entry of the inherited items in rowCount and steps it
 * left or right, wrapping at both ends. Keys, a gamepad stick, taps on either half of the bar and
 * horizontal swipes all end in moveSelection. That method throttles by frame count, skips entries
 * whose item state is 1, keeps the previous index in columnCount and calls onDetach on each
 * listener.
 */
package app.ui.scene;

import android.view.InputDevice;
import android.view.MotionEvent;
import app.input.KeyInput;
import app.assets.EngineRenderer;
import app.assets.ResourceManager;
import app.assets.Screen;
import app.font2.GlyphBatch;
import app.input.TouchEvent;
import app.layout.Color;
import app.render.ImageTexture;
import app.render.sprite.BarRenderer;

final public class Carousel extends MenuGroup {

	/**
	 * Frame number of the last accepted step, checked against minInterval in moveSelection.
	 */
	public long lastScrollTime;
	public TextButton lButton = null;
	public TextButton rButton = null;
	/**
	 * X of the last scroll or release; -1 after a press means no scroll yet, which blocks swipe
	 * detection.
	 */
	public float lastX = -1;
	public GlyphBatch font = null;
	public float spacing = 40;
	public int minInterval = 10;
	/**
	 * Frame of the last key or stick step; the next one needs more than 9.9 frames (30 * 0.33)
	 * after it, so at least 10.
	 */
	public long lastSwipeTime = 0;

	public String getSelectedLabel() {

		if (rowCount >= 0 && rowCount < items.length) {
			TextButton btn = items[rowCount];
			return btn == null ? "" : btn.text.text;
		}
		return "";
	}

	public void selectItemByName(String name) {

		for (int i = 0; i < items.length; i++) {
			// Matching ignores case and the first match wins; with no match the selection is
			// unchanged.
			if (name.toLowerCase().equals(items[i].text.text.toLowerCase())) {
				this.rowCount = columnCount = i;
				break;
			}
		}
	}

	public void moveSelection(int d) {

		if (items.length > 1) {
			long now = (long) EngineRenderer.frameCount;
			// With minInterval 10, a call at frame 105 after one at 100 is dropped, while one at
			// 110 goes through.
			if (lastScrollTime <= now - minInterval) {

				lastScrollTime = now;
				columnCount = rowCount;
				rowCount += d;
				// With 3 items, stepping -1 from 0 gives 2 and +1 from 2 gives 0.
				if (rowCount < 0) rowCount = items.length-1;
				if (rowCount >= items.length) rowCount = 0;
				// skip entries in state 1, wrapping around at both ends; stops after one full round
				for (int n = 1; n < items.length && itemStates[rowCount] == 1; n++) {
					rowCount += d;
					if (rowCount < 0) rowCount = items.length-1;
					if (rowCount >= items.length) rowCount = 0;
				}
				for (NodeBehavior listener : listeners) {
					listener.onDetach(this);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(KeyInput event) {

		if (items.length == 1) return false;

		if (EngineRenderer.frameCount - lastSwipeTime > 30 * 0.33) {
			lastSwipeTime = (long) EngineRenderer.frameCount;
			// Code 21 steps back and 22 forward; other keys return false, but a key arriving
			// inside the throttle window is still reported as handled.
			if (event.getKeyCode() == 21) {
				moveSelection(-1);
			} else if (event.getKeyCode() == 22) {
				moveSelection(+1);
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp(KeyInput event) {
		return false;
	}

	public Carousel(int id) {

		super(id, 200f, 30f);
		this.clickable = true;
		this.posX = 0;
		this.posY = 0;
		bounds = BarRenderer.INSTANCE;
		this.sizeXScale = 200;
		GlyphBatch aFont;
		// The font falls back to null if reading the shared glyph batch throws.
		try {
			aFont = ResourceManager.glyphBatch;
		} catch (Exception e) {
			aFont = null;
		}
		font = aFont;
		this.defaultFocus = 0;
	}

	@Override
	public boolean onGenericMotion(TouchEvent event) {

		if (items.length == 1) return false;

		int thisDevice = event.getSource();
		int delta = 0;
		// Other sources leave delta at 0, so the event is not consumed.
		if (thisDevice == InputDevice.SOURCE_JOYSTICK || thisDevice == InputDevice.SOURCE_GAMEPAD) {

			float x = event.getAxisValue(MotionEvent.AXIS_X);
			boolean outdated = !(EngineRenderer.frameCount - lastSwipeTime > 30 * 0.33);
			if (outdated) return true;
			// Dead zone of 0.25 on the X axis: 0.6 gives +1, -0.3 gives -1 and 0.1 gives 0.
			if (x > 0.25f || x < -0.25f) {
				lastSwipeTime = (long) EngineRenderer.frameCount;
			}
			delta = x > .25f ? 1 : 0;
			if (x < -.25f) delta = -1;
		}
		if (delta == 0) return false;
		moveSelection(delta);
		return true;
	}

	@Override
	public boolean onMotionDown(TouchEvent event) {
		lastX = -1;
		// The hit height is the larger of itemGap and sizeYScale; with posX 0 and width 200, x 40
		// steps back and x 150 steps forward.
		float cursorWidth = itemGap > sizeYScale ? itemGap : sizeYScale;
		if (event.getX() >= posX && event.getX() <= posX + sizeXScale * 0.5f && event.getY() >= posY && event.getY() <= posY + cursorWidth) {
			moveSelection(-1);
		}
		if (event.getX() >= posX + sizeXScale * 0.5f && event.getX() <= posX + sizeXScale && event.getY() >= posY && event.getY() <= posY + cursorWidth) {
			moveSelection(+1);
		}
		return true;
	}

	@Override
	public boolean onMotionMove(TouchEvent event) {
		return false;
	}

	@Override
	public boolean onMotionUp(TouchEvent event) {
		// onMotionDown resets lastX and onScroll sets it, so a swipe counts only after a scroll.
		// It must travel over 10% of Screen.screenWidth, for example 108 when that is 1080.
		if (state == 1 && lastX >= 0) {
			if (event.getX() > lastX + Screen.screenWidth*0.1f) {
				moveSelection(+1);
			}
			else if (event.getX() < lastX - Screen.screenWidth*0.1f) {
				moveSelection(-1);
			}
		}
		lastX = event.getX();
		event.getY();
		return true;
	}

	@Override
	public boolean onScroll(TouchEvent event) {
		lastX = event.getX();
		event.getY();
		return true;
	}

	public void applyColors() {
		Color transparent = Color.WHITE;
		// All four BarRenderer colors become Color.WHITE; any other renderer is left untouched.
		if (bounds instanceof BarRenderer) {
			((BarRenderer) bounds).normalColor = transparent;
			((BarRenderer) bounds).altColor = transparent;
			((BarRenderer) bounds).highlightColor = transparent;
			((BarRenderer) bounds).warnColor = transparent;
		}
	}

	public void addLeftHandler(ImageTexture texture) {
		// The button is created on first use with empty text; Handler methods set its default
		// image and View methods its focused image, and the right side does the same on rButton.
		if (lButton == null) {
			lButton = new TextButton("");
		}
		lButton.setDefaultImage(texture);
	}

	public void addLeftView(ImageTexture texture) {
		if (lButton == null) {
			lButton = new TextButton("");
		}
		lButton.setFocusedImage(texture);
	}

	public void addRightHandler(ImageTexture texture) {
		if (rButton == null) {
			rButton = new TextButton("");
		}
		rButton.setDefaultImage(texture);
	}

	public void addRightView(ImageTexture texture) {
		if (rButton == null) {
			rButton = new TextButton("");
		}
		rButton.setFocusedImage(texture);
	}
}
