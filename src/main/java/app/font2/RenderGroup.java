/*
 * Groups scene nodes that are shown or hidden together; advance adds elapsed time and moves every
 * part along x by the same delta.
 */
package app.font2;

import app.layout.SceneNode2;

public final class RenderGroup
{

	public SceneNode2[] parts;

	public float time = 0;

	public boolean visible = true;

	/**
	 * Every element of parts must be non-null.
	 */
	public void hide()
	{

		visible = false;

		for (int i = 0, l = parts.length; i < l; i++)
			parts[i].setEnabled(false);
	}
	public void advance(float delta)
	{
		time += delta;

		for (int i = 0, l = parts.length; i < l; i++)
		{
			SceneNode2 obj = parts[i];
			obj.posY += 0.f;
			obj.posX += delta;
		}
	}

	public void show()
	{
		visible = true;

		for (int i = 0, l = parts.length; i < l; i++)
			parts[i].setEnabled(true);
	}

}
