/*
 * Shows a text label over a black quad and collects text lines in a list. The constructor computes
 * every position and size once, from the Screen dimensions it reads at that moment.
 */
package app.ui.scene;

import java.util.ArrayList;

import app.assets.Screen;
import app.layout.Color;
import app.layout.Quad;
import app.layout.SceneNode2;
import app.layout.TextLabel;

public final class LabelBox extends GlRootStage {
	public ArrayList<String> lines = new ArrayList<>(30);
	public int lineIndex = 0;
	public TextLabel textNode = new TextLabel("", 0.0F, 0.0F);
	public Quad boxNode;
	public float fontScale;
	public float lineHeight;
	public float marginRatio;
	public int maxLines;
	public boolean alignRight;

	public LabelBox() {
		super(0);
		this.boxNode = new Quad(0, 0);
		this.fontScale = 0.065F;
		this.lineHeight = 0.071499996F;
		this.marginRatio = 0.05F;
		this.maxLines = 4;
		this.alignRight = true;
		this.addNode(this.boxNode);
		this.addNode(this.textNode);
		float screenHeight = Screen.screenHeight;
		float textHeight = screenHeight * this.fontScale;
		// lineHeight replaces its field default with 1.25 times the text height. With screenHeight
		// 1080, textHeight is 70.2 and lineHeight is 87.75.
		this.lineHeight = 1.25F * textHeight;
		float textY;
		// alignRight is true at this point. So with height 1080, textY = 1080 - (54 + 70.2) =
		// 955.8, and the box starts half a line lower at 911.925.
		if(this.alignRight) {
			textY = screenHeight - (this.marginRatio * screenHeight + textHeight);
			this.textNode.posY = textY;
			this.boxNode.posY = textY - this.lineHeight * 0.5F;
		} else {
			textY = this.marginRatio * screenHeight + textHeight;
			this.textNode.posY = textY;
			this.boxNode.posY = textY + this.lineHeight * 0.5F;
		}

		SceneNode2 box = this.boxNode;
		box.posX = 0.0F;
		box.sizeXScale = 0.5F * Screen.screenWidth;
		// The box is half the screen wide and two lines tall.
		box.sizeYScale = 2.0F * this.lineHeight;
		box.color = Color.BLACK;
		box.scaleX = 0.6F;
		TextLabel label = this.textNode;
		label.posX = Screen.screenWidth * 0.05F;
		// Text size uses the smaller screen side; a 1080 by 2340 portrait screen gives 1080 *
		// 0.065 * 0.9 = 63.18.
		if(Screen.screenHeight > Screen.screenWidth) {
			label.setTextSize(Screen.screenWidth * this.fontScale * 0.9F);
		} else {
			label.setTextSize(Screen.screenHeight * this.fontScale * 0.9F);
		}

		this.textNode.alignment = 0;
	}

	/**
	 * Appends with no cap; this method neither applies maxLines nor updates textNode.
	 */
	public final void addLine(String text) {
		this.lines.add(text);
	}
}
