/*
 * Draws one camera-facing textured quad whose texture comes from the Particle given to the
 * constructor, while position, size, opacity, tint and blend mode come from the node passed to
 * each call. Both paths translate to the node, turn it about the vertical axis toward the
 * renderer's camera and scale it. The fixed path does this through GL10 and the shared
 * ImageTexture quad, and the shader path through a Matrix4 and the flat program.
 */
package app.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.layout.Color;
import app.layout.Particle;
import app.layout.SceneNode2;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class SingleSpriteRenderer extends Renderer
{
	public Particle sprite;

	public SingleSpriteRenderer( Particle sprite )
	{
		this.sprite = sprite;
	}

	@Override
	public final void drawFixed( SceneNode2 node, app.layout.Renderer renderer )
	{
		float alpha = node.scaleX;

		GL10 gl10 = renderer.gl10;
		SceneNode2 camera = renderer.camera;

		if ( alpha == 0 )
		{
			return;
		}

		// Get scene node's location
		float posX = node.posX;
		float posY = node.posY;
		float posZ = node.posZ;

		// Scale node
		float scale = node.scaleY;
		float sizeXScale = node.sizeXScale;
		float sizeYScale = node.sizeYScale;

		Color color = node.color;

		if ( gl10 == null )
		{
			return;
		}

		gl10.glPushMatrix();
		gl10.glTranslatef( posX, posY, posZ );

		// Radians to degrees
		float angle = (float) ( Math.atan2( camera.posX - posX, camera.posZ - posZ ) * 57.2957763671875 );

		gl10.glRotatef( angle, 0, 1, 0 );
		// Width and height are multiplied by the overall scale, and depth uses it alone:
		// sizeXScale 2, sizeYScale 1 and scaleY 0.5 give 1 by 0.5 by 0.5.
		gl10.glScalef( sizeXScale*scale, sizeYScale*scale, scale );

		gl10.glActiveTexture( GL10.GL_TEXTURE0 );

		gl10.glEnable( GL10.GL_TEXTURE_2D );
		gl10.glDisable( GL10.GL_LIGHTING );

		gl10.glEnable( GL10.GL_BLEND );
		gl10.glBlendFunc( GL10.GL_SRC_ALPHA, node.additive ? GL10.GL_ONE : GL10.GL_ONE_MINUS_SRC_ALPHA );

		gl10.glAlphaFunc( GL10.GL_GREATER, 0 );

		gl10.glBindTexture( GL10.GL_TEXTURE_2D, sprite.material.textureId );

		if ( color != null )
		{
			gl10.glColor4f( color.red, color.green, color.blue, alpha );
		}
		else
		{
			gl10.glColor4f( 1, 1, 1, alpha );
		}

		gl10.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		gl10.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );

		gl10.glVertexPointer( 3, GL10.GL_FLOAT, 0, ImageTexture.vertexBuffer );
		gl10.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, ImageTexture.texCoordBuffer );

		gl10.glDrawArrays( GL10.GL_TRIANGLES, 0, 6 );

		gl10.glDisableClientState( GL10.GL_VERTEX_ARRAY );
		gl10.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );

		gl10.glDisable( GL10.GL_TEXTURE_2D );
		gl10.glEnable( GL10.GL_LIGHTING );

		// Lighting is switched on after the pop whatever it was before; this path never touches
		// the depth mask, and the blend function chosen above is left in place.
		gl10.glPopMatrix();
	}


	public Matrix4 matrix = new Matrix4();

	@Override
	public final void drawShader( SceneNode2 node, app.layout.Renderer renderer )
	{
		float alpha = node.scaleX;

		SceneNode2 camera = renderer.camera;

		if ( alpha == 0 )
		{
			return;
		}

		float posX = node.posX;
		float posY = node.posY;
		float posZ = node.posZ;

		float scale = node.scaleY;
		float sizeXScale = node.sizeXScale;
		float sizeYScale = node.sizeYScale;

		// Angle that turns the sprite toward the camera
		float angle = (float) ( Math.atan2( camera.posX - posX, camera.posZ - posZ ) * 57.2957763671875 );

		matrix.setTranslation( posX, posY, posZ );

		// Rotate sprite to face camera
		if ( angle != 0 )
		{
			matrix.rotateY( angle );
		}

		// Scale node
		matrix.scale( sizeXScale * scale, sizeYScale * scale, scale );

		// Combine with the renderer's matrices
		matrix.mul( matrix.m, renderer.scratchB.m, renderer.scratchA.m );

		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );

		// Set blend mode
		if ( node.additive )
		{
			GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE );
		}
		else
		{
			GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
		}

		GLES20.glBindTexture( GL10.GL_TEXTURE_2D, sprite.material.textureId );

		// Use shader program
		ShaderProgram program = ShaderRegistry.flatProgram;

		GLES20.glUseProgram( program.programId );

		GLES20.glFrontFace( GLES20.GL_CCW );

		// Always uses client-side arrays, whatever Screen.useBufferObjects says.
		GLES20.glVertexAttribPointer( program.positionLoc, 3, GLES20.GL_FLOAT, false, 0, ImageTexture.vertexBuffer );
		GLES20.glVertexAttribPointer( program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, ImageTexture.texCoordBuffer );

		GLES20.glEnableVertexAttribArray( program.positionLoc );
		GLES20.glEnableVertexAttribArray( program.texCoordLoc );

		GLES20.glUniformMatrix4fv( program.transformLoc, 1, false, matrix.getBuffer() );

		Color color = node.color;

		if ( color != null )
		{
			// Tint and opacity go into the flat program's first extra uniform, with opacity as the
			// fourth component; a null colour gives untinted white.
			GLES20.glUniform4f( program.uniformLocations2[ 0 ], color.red, color.green, color.blue, node.scaleX );
		}
		else
		{
			GLES20.glUniform4f( program.uniformLocations2[ 0 ], 1, 1, 1, node.scaleX );
		}

		// 0 - GL_TEXTURE0
		GLES20.glUniform1i( program.textureLoc, 0 );

		// After the draw only the blend function is reset; the program, bound texture and enabled
		// attribute arrays stay as set for whatever draws next.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, 6 );

		// Reset to alpha blending
		GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
	}
}
