/*
 * Holds the render state of one text sprite: font textures for the outline, highlight, shadow and
 * back layers, a shader material, colour arrays and a TextSlots of strings. Setters only store
 * references. setMaterial also takes listcolor and uj from the shader's uniform arrays. clone
 * builds a new sprite that shares the same textures, arrays and material.
 */
package app.font2;

import app.render.ImageTexture;
import app.shader.ShaderProgram;

import java.nio.FloatBuffer;

public final class TextSprite
{
	public ImageTexture outlineFont, highlightFont, shadowFont, backFont;
	public TextSlots slots;

	/**
	 * Set to -1 by the constructor and to 1 by activate.
	 */
	public int numState;
	public int numLine;
	public float sc;
	public boolean visible;
	public int arrange;
	public float[] listcolor;
	public String strings;
	public ImageTexture assignedSpriteSheet;

	public float[][] uj;
	public ShaderProgram material;
	public ImageTexture font;
	public String name;
	/** Lit by the fixed-function lights (ModelRenderer switches lighting off otherwise). */
	public boolean lit = true;
	/** Texture a car skin change is waiting to put in place. */
	public ImageTexture pendingFont;
	// Colours and flags read from the model file.
	public float[] ambient, diffuse, specular;
	public int flags;

	/**
	 * Colour arrays start empty rather than null, so readers see length 0 until setMaterial
	 * replaces them; ambient, diffuse and specular stay null until set.
	 */
	public TextSprite(String n)
	{
		slots = new TextSlots();
		this.sc = 0.2f;
		this.numState = -1;
		this.numLine = 0;
		visible = true;
		arrange = 0;

		listcolor = new float[]{};
		float[][] ui = new float[0][2];
		this.uj = new float[0][3];
		float[][] entityColor = new float[0][4];

		this.strings = "";
		assignedSpriteSheet = null;

		material = null;
		this.name = n;
	}

	public void setBackFont(ImageTexture backFont2)
	{
		backFont = backFont2;
	}

	public void setShadowFont(ImageTexture f)
	{
		shadowFont = f;
	}

	public final ShaderProgram getMaterial()
	{
		return this.material;
	}

	public void setMaterial(ShaderProgram root)
	{
		this.material = root;
		// A null material leaves the earlier listcolor and uj in place.
		if (this.material != null)
		{
			listcolor = this.material.uniformValues1;
			uj = this.material.uniformValues2;
		}
	}

	public void setHighlightFont(ImageTexture above2)
	{
		highlightFont = above2;
	}

	public void setOutlineFont(ImageTexture outline)
	{
		this.outlineFont = outline;
	}

	public ImageTexture getFont()
	{
		return font;
	}

	public void setFont(ImageTexture font2)
	{
		this.font = font2;
	}

	public void setName(String f)
	{
		this.name = f;
	}

	@Override
	public TextSprite clone()
	{
		// The constructor gives the copy fresh empty slots, and arrange, strings,
		// assignedSpriteSheet, lit, pendingFont, flags and the lighting colours are not carried
		// over.
		TextSprite escaped = new TextSprite(name);
		escaped.font = font;
		escaped.outlineFont = this.outlineFont;
		escaped.shadowFont = this.shadowFont;
		escaped.highlightFont = this.highlightFont;
		escaped.backFont = this.backFont;
		escaped.sc = this.sc;
		escaped.numState = this.numState;
		escaped.numLine = this.numLine;
		escaped.visible = this.visible;
		escaped.listcolor = this.listcolor;
		escaped.uj = this.uj;
		escaped.material = this.material;

		return escaped;
	}

	public void setAmbient(float[] ambient)
	{
		this.ambient = ambient;
	}

	public void setDiffuse(float[] diffuse)
	{
		this.diffuse = diffuse;
	}

	public void setSpecular(float[] specular)
	{
		this.specular = specular;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public void activate()
	{
		this.numState = 1;
	}

	public void uploadVertices(float[] vertices)
	{
		FloatBuffer.wrap(vertices);
	}

	public void uploadUvs(float[] uvs)
	{
		FloatBuffer.wrap(uvs);
	}

	public void uploadColors(float[] colors)
	{
		FloatBuffer.wrap(colors);
	}

	/**
	 * Returns the live object, so changes to it show on this sprite.
	 */
	public TextSlots getSlots()
	{
		return slots;
	}
}
