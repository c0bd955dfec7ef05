/*
 * A clickable button that pairs a TextLabel with a StateAnimationRenderer holding one image per
 * interaction state. Keys in one code group notify listeners through onBegin then onApply.
 * onScroll notifies them through onStep then onApply. setBuffers copies four float arrays into
 * direct buffers and, when Screen.useBufferObjects is set, turns each into a ResourceManager
 * buffer handle. reloadResources, once setBuffers has run, removes those handles and drops the
 * client buffers.
 */
package app.ui.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import app.input.KeyInput;
import app.assets.BufferUtil;
import app.assets.ResourceManager;
import app.assets.Screen;
import app.input.TouchEvent;
import app.layout.TextLabel;
import app.layout.VertexBuffer;
import app.render.ImageTexture;
import app.render.sprite.StateAnimationRenderer;

public final class TextButton extends UiNode {
	public FloatBuffer vertexBuffer3;
    public FloatBuffer texBuffer;
    public FloatBuffer posBuffer;
    public FloatBuffer diffuseBuffer;
    public VertexBuffer normalTexture;
    public VertexBuffer texTexture;
    public VertexBuffer posTexture;
    public VertexBuffer diffuseTexture;
	/**
	 * Starts true and is cleared once state images are set; after that, a touch-down marks state 2
	 * and onScroll returns it to 0.
	 */
	public boolean ready = true;
	public TextLabel text;
	public boolean locked = false;
	/**
	 * Set by setActiveImage.
	 */
	public boolean selected = false;

	/**
	 * Scale 1 by 1 with no renderer passed up; the image setters below cast bounds to
	 * StateAnimationRenderer.
	 */
	public TextButton(final String text) {
		super(null, 0, 0, 1, 1);
		this.clickable = true;
		this.setSize(new StateAnimationRenderer());
		this.text = new TextLabel(text, 0.0f, 0.0f);
		this.text.parseFontSpec();
	}

	/**
	 * x and y are passed as the scale arguments, not as a position.
	 */
	public TextButton(final String text, final float x, final float y) {
		super(null, 0, 0, x, y);
		this.clickable = true;
		this.setSize(new StateAnimationRenderer());
		this.text = new TextLabel(text, 0.0f, 0.0f);
		this.text.parseFontSpec();
	}

	@Override
	public final boolean onGenericMotion(final TouchEvent touchEvent) {
		return false;
	}

	@Override
	public final boolean onKeyDown(final KeyInput keyEvent) {
		final int keyCode = keyEvent.getKeyCode();
		// A key in this group calls onBegin then onApply on each listener with this button and
		// consumes the key; all other keys are left unconsumed.
		if(keyCode == 66 || keyCode == 23 || keyCode == 96 || keyCode == 188 || keyCode == 99 || keyCode == 192) {
			notifyListeners(this, keyEvent);
			return true;
		}
		return false;
	}

	@Override
	public final boolean onKeyUp(final KeyInput keyEvent) {
		return false;
	}

	@Override
	public final boolean onMotionDown(final TouchEvent touchEvent) {
		// Marks a pressed state only after images have been set; the touch itself is never
		// consumed.
		if(!this.ready) {
			this.state = 2;
		}

		return false;
	}

	@Override
	public final boolean onMotionMove(final TouchEvent touchEvent) {
		return false;
	}

	@Override
	public final boolean onMotionUp(final TouchEvent touchEvent) {
		return false;
	}

	@Override
	public final boolean onScroll(final TouchEvent touchEvent) {
		// A state-2 press returns to 0 only when images are set. Each listener then gets onStep
		// before onApply, unlike key activation, which uses onBegin.
		if(this.state == 2) {
			if(!this.ready) {
				this.state = 0;
			}
		}
		for (final NodeBehavior listener : this.listeners) {
			listener.onStep();
			listener.onApply(this);
		}

		return true;
	}
	
    /**
     * Copies four arrays into direct buffers of length × 4 bytes. The third argument fills
     * diffuseBuffer and the fourth fills posBuffer.
     */
    public final void setBuffers(float[] buffer, float[] buffer2, float[] buffer3, float[] buffer4) {
        // Set first so that reloadResources will release what this method creates.
        uploaded = true;
        this.vertexBuffer3 = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(buffer.length * 4));
        // put advances the position, so position(0) below rewinds each buffer for reading from the
        // start.
        this.vertexBuffer3.put(buffer);
        ((Buffer) this.vertexBuffer3).position(0);
        // With buffer objects, each client buffer is handed to createBuffer and dropped, leaving
        // only its VertexBuffer handle.
        if (Screen.useBufferObjects) {
            this.normalTexture = ResourceManager.createBuffer("customCT_tn", this.vertexBuffer3);
            this.vertexBuffer3 = null;
        }
        this.texBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(buffer2.length * 4));
        this.texBuffer.put(buffer2);
        ((Buffer) this.texBuffer).position(0);
        if (Screen.useBufferObjects) {
            this.texTexture = ResourceManager.createBuffer("customCT_tf", this.texBuffer);
            this.texBuffer = null;
        }
        this.posBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(buffer4.length * 4));
        this.posBuffer.put(buffer4);
        ((Buffer) this.posBuffer).position(0);
        if (Screen.useBufferObjects) {
            this.posTexture = ResourceManager.createBuffer("customCT_tp", this.posBuffer);
            this.posBuffer = null;
        }
        this.diffuseBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(buffer3.length * 4));
        this.diffuseBuffer.put(buffer3);
        ((Buffer) this.diffuseBuffer).position(0);
        if (Screen.useBufferObjects) {
            this.diffuseTexture = ResourceManager.createBuffer("customCT_td", this.diffuseBuffer);
            this.diffuseBuffer = null;
        }
    }
    
	/**
	 * Uses one image for the idle, hover, press and release states, and clears ready.
	 */
	public final void setStateImages(final ImageTexture image) {
		this.ready = false;
		this.setDefaultImage(image);
		((StateAnimationRenderer)this.bounds).hoverAnim = image;
		this.setFocusedImage(image);
		this.setDisabledImage(image);
	}
	
    public final void setFocusedImage(final ImageTexture image) {
    	((StateAnimationRenderer)this.bounds).pressAnim = image;
    }

    public final void setDefaultImage(final ImageTexture image) {
    	((StateAnimationRenderer)this.bounds).idleAnim = image;
    }

    /**
     * Stores the image in disabledAnim and marks the button selected.
     */
    public final void setActiveImage(final ImageTexture image) {
    	this.selected = true;
    	((StateAnimationRenderer)this.bounds).disabledAnim = image;
    }
    
	/**
	 * Stores the image in releaseAnim and clears ready, as setStateImages does.
	 */
	public final void setDisabledImage(final ImageTexture image) {
        this.ready = false;
    	((StateAnimationRenderer)this.bounds).releaseAnim = image;
    }

	public final void setText(final String text) {
		this.text.setText(text);
	}
	
	public final void setTextSize(final float size) {
		this.text.setTextSize(size);
	}

	@Override
	public final void reloadResources() {
		// Does nothing until setBuffers has set uploaded.
		if(this.uploaded) {
            if(Screen.useBufferObjects) {
                // Removes the inherited mesh and each non-null handle from ResourceManager.
                if(this.mesh != null) {
                    ResourceManager.removeBuffer(this.mesh);
                }
                if(this.normalTexture != null) {
                    ResourceManager.removeBuffer(this.normalTexture);
                }
                if(this.posTexture != null) {
                    ResourceManager.removeBuffer(this.posTexture);
                }
                if(this.texTexture != null) {
                    ResourceManager.removeBuffer(this.texTexture);
                }
                if(this.diffuseTexture != null) {
                    ResourceManager.removeBuffer(this.diffuseTexture);
                }
                
            }
            // Drops every client buffer if either vertex buffer is still held.
            if(super.vertexBuffer != null || this.vertexBuffer3 != null) {
    	        super.vertexBuffer = null;
    	        this.texBuffer = null;
    	        this.posBuffer = null;
    	        this.vertexBuffer3 = null;
    	        this.diffuseBuffer = null;
            }
        }
	}

	/**
	 * Unlike the base test, the right and bottom edges count as inside.
	 */
	@Override
	public final boolean hitTest(final float x, final float y) {
		return this.posX <= x && this.posX + this.sizeXScale >= x && this.posY <= y && this.posY + this.sizeYScale >= y;
	}
}
