/*
 * Draws a Carousel as a single row: a text label shows the selected item, coloured by the bar's
 * state. Left and right arrow buttons are added at the bar's ends when it holds more than one
 * item. drawFixed and drawShader perform the same layout and differ only in calling drawFixed or
 * drawShader on the label's and buttons' own renderers. One TextLabel per renderer is reused for
 * every bar drawn, and the buttons' position, size and colour are rewritten on each draw.
 */
package app.render.sprite;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Screen;
import app.layout.Color;
import app.layout.Renderer;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.ui.scene.Carousel;
import app.ui.scene.TextButton;

public final class BarRenderer extends app.render.Renderer {
	/**
	 * Label colours by bar state: 0 is normal, 1 and 4 are highlight, 2 is alt and 3 is warn; by
	 * default alt and highlight are both white.
	 */
	public Color normalColor;
	public Color altColor;
	public Color highlightColor;
	public Color warnColor;
	public TextLabel labelText;
	public static BarRenderer INSTANCE = new BarRenderer();

	public BarRenderer(){
		super();
		this.normalColor = Color.LIGHT_GRAY;
		this.altColor = highlightColor = Color.WHITE;
		this.warnColor = Color.DARK_GRAY;
		// Shared across draws; its font, text, size, alignment, position and colour are all set
		// again each time.
		this.labelText = new TextLabel("", 0, 0);
		this.dirty = true;
	}

	@Override
	public final void drawFixed(SceneNode2 node, Renderer renderer) {
		Carousel bar = (Carousel)node;
		GL10 gl = renderer.gl10;
		float loadedSize = Screen.uiScale;
		TextLabel label;
		byte variant = bar.state;
		boolean greyedOut = variant == 2;

		TextButton leftButton = bar.lButton, rightButton = bar.rButton;
		float spacing = bar.spacing;

		(label = this.labelText).font = bar.font;
		label.setText(bar.getSelectedLabel());
		this.labelText.alignment = bar.defaultFocus;
		// With itemGap 0 the text is 80% of the bar height, so a bar 50 high gets size 40 and a
		// row height of 50.
		float textSize = bar.itemGap == 0 ? (bar.sizeYScale * 0.8F) : bar.itemGap;
		// the arrow buttons follow the larger of text size and bar height
		float rowHeight = bar.itemGap > bar.sizeYScale ? bar.itemGap : bar.sizeYScale;
		this.labelText.setTextSize(textSize);
		// Alignment 2 anchors the label at the bar's centre point. Otherwise it is placed past
		// the left arrow (spacing + 5) and centred vertically.
		if (bar.defaultFocus == 2) {
			label.posX = bar.posX + (bar.sizeXScale*0.5F);
			label.posY = bar.posY + (bar.sizeYScale*0.5F);
		} else {
			label.posX = bar.posX+spacing+5;
			// Centres the label vertically: bar posY 100, height 50 and a label textSize of 40
			// give 100 + 25 - 20 = 105.
			label.posY = bar.posY + (bar.sizeYScale*0.5F)-(this.labelText.textSize*0.5F);
		}

		// States outside 0 to 4 keep whatever colour the shared label had from the previous draw.
		switch (variant) {
		case 0:
			this.labelText.setColorProvider(this.normalColor);
			break;
		case 1:
		case 4:
			this.labelText.setColorProvider(this.highlightColor);
			break;
		case 2:
			this.labelText.setColorProvider(this.altColor);
			break;
		case 3:
			this.labelText.setColorProvider(this.warnColor);
			break;
		}

		this.labelText.bounds.drawFixed(this.labelText, renderer);

		// A bar with zero or one item draws only its label.
		if(bar.items.length>1) {
			if(leftButton != null) {
				leftButton.posX = bar.posX;
				// Buttons sit in the middle 80% of the row: a row height of 50 gives an offset of
				// 5 and a height of 40. Each button is spacing wide, and the right one is flush
				// with the bar's right edge.
				leftButton.posY = bar.posY + rowHeight*0.1F;
				leftButton.sizeXScale = spacing;
				leftButton.sizeYScale = rowHeight * 0.8F;
				// State 2 greys out both arrows.
				leftButton.color = (greyedOut) ? (Color.GRAY) : (Color.WHITE);
			}

			if(rightButton != null) {
				rightButton.posX = bar.posX + bar.sizeXScale - spacing;
				rightButton.posY = bar.posY + (rowHeight*0.1F);
				rightButton.sizeXScale = spacing;
				rightButton.sizeYScale = rowHeight * 0.8F;
				rightButton.color = (greyedOut) ? (Color.GRAY) : (Color.WHITE);
			}

			if(leftButton != null) {
				// Each button's bounds must be a StateAnimationRenderer or the cast throws; the
				// bar state is copied to the button only when it has a press animation.
				if (((StateAnimationRenderer) leftButton.bounds).pressAnim !=null) {
					leftButton.setState(bar.state);
				}
				leftButton.bounds.drawFixed(leftButton,renderer);
			}
			if(rightButton!=null) {
				if (((StateAnimationRenderer) rightButton.bounds).pressAnim !=null) {
					rightButton.setState(bar.state);
				}
				rightButton.bounds.drawFixed(rightButton,renderer);
			}
		}
	}

	@Override
	public final void drawShader(SceneNode2 node, Renderer renderer) {
		// Uses the same layout as drawFixed; the label alignment is set after positioning, which
		// reads bar.defaultFocus rather than the label's alignment.
		Carousel bar = (Carousel)node;

		byte variant;
		boolean greyedOut = (variant = bar.state) == 2;

		TextButton leftButton = bar.lButton, rightButton = bar.rButton;
		float spacing = bar.spacing;

		TextLabel label;
		(label = this.labelText).font = bar.font;
		{
			String text = bar.getSelectedLabel();
			label.setText(text);
		}

		float textSize = bar.itemGap == 0 ? (bar.sizeYScale * 0.8F) : bar.itemGap;
		// the arrow buttons follow the larger of text size and bar height
		float rowHeight = bar.itemGap > bar.sizeYScale ? bar.itemGap : bar.sizeYScale;
		label.setTextSize(textSize);
		if (bar.defaultFocus == 2) {
			this.labelText.posX = bar.posX + (bar.sizeXScale*0.5F);
			this.labelText.posY = bar.posY + (bar.sizeYScale*0.5F);
		} else {
			this.labelText.posX = bar.posX+spacing+5;
			this.labelText.posY = bar.posY + (bar.sizeYScale*0.5F)-(this.labelText.textSize*0.5F);
		}

		this.labelText.alignment = bar.defaultFocus;
		switch (variant) {
		case 0:
			this.labelText.setColorProvider(this.normalColor);
			break;
		case 1:
		case 4:
			this.labelText.setColorProvider(this.highlightColor);
			break;
		case 2:
			this.labelText.setColorProvider(this.altColor);
			break;
		case 3:
			this.labelText.setColorProvider(this.warnColor);
			break;
		}

		this.labelText.bounds.drawShader(this.labelText,renderer);

		if(bar.items.length>1) {
			if(leftButton != null) {
				leftButton.posX = bar.posX;
				leftButton.posY = bar.posY + rowHeight*0.1F;
				leftButton.sizeXScale = spacing;
				leftButton.sizeYScale = rowHeight * 0.8F;
				leftButton.color = (greyedOut) ? (Color.GRAY) : (Color.WHITE);
			}

			if(rightButton != null) {
				rightButton.posX = bar.posX + bar.sizeXScale - spacing;
				rightButton.posY = bar.posY + (rowHeight*0.1F);
				rightButton.sizeXScale = spacing;
				rightButton.sizeYScale = rowHeight * 0.8F;
				rightButton.color = (greyedOut) ? (Color.GRAY) : (Color.WHITE);
			}

			if(leftButton != null) {
				if (((StateAnimationRenderer) leftButton.bounds).pressAnim !=null) {
					leftButton.setState(bar.state);
				}
				leftButton.bounds.drawShader(leftButton,renderer);
			}
			if(rightButton!=null) {
				if (((StateAnimationRenderer) rightButton.bounds).pressAnim !=null) {
					rightButton.setState(bar.state);
				}
				rightButton.bounds.drawShader(rightButton,renderer);
			}
		}
	}
}
