/*
 * Draws one BufferedEntity as a six-vertex textured quad using its shadowTexture, through the
 * fixed-function GL10 pipeline or a GLES20 shader. Opacity comes from the node's scaleX, and
 * node.additive picks additive or source-over blending. The fixed path draws the shared
 * ImageTexture quad tinted by the node's colour, while the shader path uploads the entity's own
 * vertexData. Both paths turn depth writes off for the draw and back on after it.
 */
package app.render;

import android.opengl.GLES20;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

import app.layout.BufferedEntity;
import app.layout.Camera;
import app.layout.Color;
import app.layout.SceneNode2;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class BufferedSpriteRenderer extends Renderer
{
	public static BufferedSpriteRenderer instance = new BufferedSpriteRenderer();

	public BufferedSpriteRenderer()
	{
		dirty = true;
	}

	@Override
	public final void drawFixed( SceneNode2 node, app.layout.Renderer renderer )
	{
		// A value of exactly 0 draws nothing; negative values are not caught and still reach the
		// draw.
		float alpha = node.scaleX;

		BufferedEntity entity = (BufferedEntity) node;

		GL10 gl10 = renderer.gl10;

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

		Color color = node.color;

		if ( gl10 == null )
		{
			return;
		}

		// Matched by the pop below, so the translate and the uniform scale (scaleY on all three
		// axes, so 2 doubles the quad) affect only this draw.
		gl10.glPushMatrix();
		gl10.glTranslatef( posX, posY, posZ );
		gl10.glScalef( scale, scale, scale );

		gl10.glActiveTexture( GL10.GL_TEXTURE0 );

		gl10.glEnable( GL10.GL_TEXTURE_2D );
		gl10.glDisable( GL10.GL_LIGHTING );

		// Render sprite without z-buffer writes
		gl10.glDepthMask( false );

		gl10.glEnable( GL10.GL_BLEND );

		if ( node.additive )
		{
			// Adds the alpha-weighted source onto the existing colour, brightening it, rather than
			// replacing it in proportion to alpha.
			gl10.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE );
		}
		else
		{
			gl10.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		}

		gl10.glAlphaFunc( GL10.GL_GREATER, 0 );

		gl10.glBindTexture( GL10.GL_TEXTURE_2D, entity.shadowTexture.textureId );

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

		gl10.glPopMatrix();

		// Depth writes come back on only at this path's normal end; the early returns come before
		// the mask is changed, so they leave it as it was.
		gl10.glDepthMask( true );
	}


	public Matrix4 matrix = new Matrix4();

	@Override
	public final void drawShader( SceneNode2 node, app.layout.Renderer renderer )
	{
		float alpha = node.scaleX;

		BufferedEntity entity = (BufferedEntity) node;

		Camera camera = renderer.camera;

		if ( alpha == 0 )
		{
			return;
		}

		float posX = node.posX;
		float posY = node.posY;
		float posZ = node.posZ;

		// Neither scale nor a camera-facing turn is applied here; node.scaleY only affects the
		// fixed path.
		matrix.setTranslation( posX, posY, posZ );

		matrix.mul( matrix.m, renderer.scratchB.m, renderer.scratchA.m );

		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );

		// Set blend mode
		GLES20.glDepthMask( false );

		if ( node.additive )
		{
			GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE );
		}
		else
		{
			GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
		}

		GLES20.glBindTexture( GL10.GL_TEXTURE_2D, entity.shadowTexture.textureId );

		// Use shader program
		ShaderProgram program = ShaderRegistry.defaultProgram;

		GLES20.glUseProgram( program.programId );

		GLES20.glFrontFace( GLES20.GL_CCW );

		int positionLocation = program.positionLoc;

		// Copy the entity's vertices into its vertex buffer before rendering
		( (Buffer) entity.vertexBuffer ).position( 0 );
		// The put starts at position 0 and leaves the position after the copied floats, so the
		// position is reset because the attribute pointer reads from the buffer's current
		// position. Calling position through Buffer binds to Buffer.position(int) rather than a
		// subclass override.
		entity.vertexBuffer.put( entity.vertexData );
		( (Buffer) entity.vertexBuffer ).position( 0 );

		GLES20.glVertexAttribPointer( positionLocation, 3, GLES20.GL_FLOAT, false, 0, entity.vertexBuffer );
		GLES20.glVertexAttribPointer( program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, entity.texCoords );

		GLES20.glEnableVertexAttribArray( program.positionLoc );
		GLES20.glEnableVertexAttribArray( program.texCoordLoc );

		GLES20.glUniformMatrix4fv( program.transformLoc, 1, false, matrix.getBuffer() );

		// 0 - GL_TEXTURE0
		GLES20.glUniform1i( program.textureLoc, 0 );

		GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, 6 );

		// Restore states
		GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
		GLES20.glDepthMask( true );
	}
}
