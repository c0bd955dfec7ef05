package app.assets;

import app.render.ImageTexture;

/**
 * Receives a texture loaded in the background (see RegisterTask).
 */
public interface ScreenListener {
	void setCarTexture(int index, ImageTexture texture);
}
