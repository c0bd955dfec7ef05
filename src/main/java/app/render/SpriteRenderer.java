/*
 * Draws every live particle of a ParticlePool as a camera-facing textured quad, all sharing the
 * six-vertex ImageTexture geometry. Each path sets the shared GL state once, then walks the pool.
 * For each particle it builds the transform, picks the blend mode, binds the texture and sets the
 * tint before drawing. The fixed path gets the facing angle from Math.atan2, while the shader path
 * looks it up in TrigTable after folding the offsets into one quadrant and also spins each quad
 * about Z by sizeW.
 */
package app.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Screen;
import app.geom.TrigTable;
import app.layout.Color;
import app.layout.Particle;
import app.layout.ParticlePool;
import app.layout.SceneNode2;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class SpriteRenderer extends Renderer
{
	public static SpriteRenderer instance = new SpriteRenderer();

	public SpriteRenderer()
	{
		dirty = true;
	}

	@Override
	public final void drawFixed( SceneNode2 node, app.layout.Renderer renderer )
	{
		// The node must be a ParticlePool; n is the array length, so free slots are walked too and
		// filtered out in the loop.
		Particle[] particles = ((ParticlePool) node).particles;

		final int n = particles.length;

		GL10 gl10 = renderer.gl10;
		SceneNode2 camera = renderer.camera;

		if ( gl10 == null )
		{
			return;
		}

		// Enable client-side vertex array
		gl10.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		gl10.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );

		gl10.glVertexPointer( 3, GL10.GL_FLOAT, 0, ImageTexture.vertexBuffer );
		gl10.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, ImageTexture.texCoordBuffer );

		// Set model state
		gl10.glAlphaFunc( GL10.GL_GREATER, 0 );

		gl10.glActiveTexture( GL10.GL_TEXTURE0 );

		gl10.glEnable( GL10.GL_TEXTURE_2D );
		gl10.glDisable( GL10.GL_LIGHTING );

		gl10.glEnable( GL10.GL_BLEND );

		for ( int i = 0; i < n; ++i )
		{
			Particle particle = particles[ i ];

			// Opacity is scaleX; unlike the single-sprite renderers, negative values are skipped
			// as well as 0.
			float alpha = particle.scaleX;

			// Only draw visible sprites
			if ( alpha <= 0 || !particle.inUse )
			{
				continue;
			}

			gl10.glPushMatrix();

			float posX = particle.posX;
			float posY = particle.posY;
			float posZ = particle.posZ;

			float scale = particle.scaleY;
			float sizeXScale = particle.sizeXScale;
			float sizeYScale = particle.sizeYScale;

			gl10.glTranslatef( posX, posY, posZ );

			Color color = particle.color;
			float dx = camera.posX - posX;
			float dz = camera.posZ - posZ;

			// Radians to degrees
			float angle = (float) ( Math.atan2( dx, dz ) * 57.2957763671875 );

			gl10.glRotatef( angle, 0, 1, 0 );
			gl10.glScalef( sizeXScale * scale, sizeYScale * scale, scale );

			// With no material, the texture bound last stays bound, so the particle draws with the
			// previous particle's texture or whatever was bound before the loop.
			if ( particle.material != null )
			{
				gl10.glBindTexture( GL10.GL_TEXTURE_2D, particle.material.textureId );
			}

			// Choose blending mode
			gl10.glBlendFunc( GL10.GL_SRC_ALPHA, particle.additive ? GL10.GL_ONE : GL10.GL_ONE_MINUS_SRC_ALPHA );

			if ( color != null )
			{
				gl10.glColor4f( color.red, color.green, color.blue, alpha );
			}
			else
			{
				gl10.glColor4f( 1, 1, 1, alpha );
			}

			// Draw using 2 triangles (6 vertices)
			gl10.glDrawArrays( GL10.GL_TRIANGLES, 0, 6 );

			gl10.glPopMatrix();
		}

		// Clean exit
		gl10.glDisableClientState( GL10.GL_VERTEX_ARRAY );
		gl10.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );

		gl10.glDisable( GL10.GL_TEXTURE_2D );

		gl10.glEnable( GL10.GL_LIGHTING );
	}


	/**
	 * Static, so every SpriteRenderer instance shares this one matrix, which is rebuilt for each
	 * particle.
	 */
	public static Matrix4 matrix = new Matrix4();

	@Override
	public final void drawShader( SceneNode2 node, app.layout.Renderer renderer )
	{
		Particle[] particles = ((ParticlePool) node).particles;

		final int n = particles.length;

		SceneNode2 camera = renderer.camera;

		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );

	    GLES20.glDepthMask( false );
	    GLES20.glEnable( GLES20.GL_BLEND );

	    // Use shader program
	    ShaderProgram program = ShaderRegistry.flatProgram;

		GLES20.glUseProgram( program.programId );

		// Enable vertex buffer
		if ( Screen.useBufferObjects )
		{
			// While a buffer is bound, the last pointer argument is a byte offset into it. The
			// attributes keep their VBO after the unbind below, and the unbind is needed so later
			// client-side pointer calls are not read as offsets.
			GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, ImageTexture.vertexVbo.handle );
			GLES20.glVertexAttribPointer( program.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0 );

			GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, ImageTexture.texCoordVbo.handle );
			GLES20.glVertexAttribPointer( program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0 );

			GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
		}
		else
		{
			GLES20.glVertexAttribPointer( program.positionLoc, 3, GLES20.GL_FLOAT, false, 0, ImageTexture.vertexBuffer );
			GLES20.glVertexAttribPointer( program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, ImageTexture.texCoordBuffer );
		}
		GLES20.glEnableVertexAttribArray( program.positionLoc );
		GLES20.glEnableVertexAttribArray( program.texCoordLoc );

		GLES20.glUniform1i( program.textureLoc, 0 ); // Texture unit 0

		for ( int i = 0; i < n; ++i )
		{
			Particle particle = particles[ i ];

			float alpha = particle.scaleX;

			// Only draw visible sprites
			if ( alpha <= 0 || !particle.inUse )
			{
				continue;
			}

			// Set model matrix

			float posX = particle.posX;
			float posY = particle.posY;
			float posZ = particle.posZ;

			float scale = particle.scaleY;
			float sizeXScale = particle.sizeXScale;
			float sizeYScale = particle.sizeYScale;

			float dx = camera.posX - posX;
			float dz = camera.posZ - posZ;

			// Rotate to face camera
            float sign = -1;

            // With t the table value for the folded offsets, dx 3 and dz 4 give t, dx -3 and dz 4
            // give -t, dx 3 and dz -4 give pi minus t, and dx -3 and dz -4 give t minus pi, all in
            // radians before conversion.
            float rotation;

            // Fold into the first quadrant, remembering sign and offset
            if ( dz < 0 )
            {
                dz = -dz;

                if ( dx < 0 )
                {
                    dx = -dx;
                    sign = 1;
                }

                rotation = -3.1415927f;
            }
            else
            {
                if ( dx < 0 )
                {
                    dx = -dx;
                }
                else
                {
                    sign = 1;
                }

                rotation = 0;
            }

            // Use the larger coordinate to scale and index
            final float invMax = TrigTable.TABLE_MAX / ( dz < dx ? dx : dz );

            // The larger offset maps to TABLE_MAX and the other to its share, with dx picking the
            // row of TABLE_SIZE entries and dz the column: dx 3 and dz 4 give row (int)(0.75 *
            // TABLE_MAX) and column TABLE_MAX. If both offsets are 0, invMax is infinite, 0 times
            // infinity is NaN, and the int casts make the index 0.
            final float atan = TrigTable.ATAN2_TABLE[ (int) (dx * invMax) * TrigTable.TABLE_SIZE + (int) (dz * invMax) ];

            // Radians to degrees
            final float angle = ( atan + rotation ) * sign * 57.295776f;

			float spin = particle.sizeW;

			// Built as translation, spin about Z, turn about Y, then scale. It is then combined
			// with the renderer's scratchC matrix alone, not the two scratch matrices the other
			// sprite renderers use.
			matrix.setTranslation( posX, posY, posZ );

			// Rotate for spin
			if ( spin != 0 )
			{
				matrix.rotateZ( spin );
			}

			// Rotate to face camera
			if ( angle != 0 )
			{
				matrix.rotateY( angle );
			}

			// Scale size of sprite
			matrix.scale( sizeXScale * scale, sizeYScale * scale, scale );

			// Combine with the renderer's matrix
			matrix.mul( matrix.m, renderer.scratchC.m );

			// Choose blending mode
			GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, particle.additive ? GLES20.GL_ONE : GLES20.GL_ONE_MINUS_SRC_ALPHA );

			// Bind texture and update uniforms
            ImageTexture material = particle.material;

            if ( material != null )
            {
                GLES20.glBindTexture( GL10.GL_TEXTURE_2D, material.textureId );
            }

			// Flat shader
			Color color = particle.color;

			if ( color != null )
			{
				GLES20.glUniform4f( program.uniformLocations2[ 0 ], color.red, color.green, color.blue, alpha );
			}
			else
			{
				GLES20.glUniform4f( program.uniformLocations2[ 0 ], 1, 1, 1, alpha );
			}

			// Uploaded after the combine, so each draw uses its own particle's matrix before the
			// next iteration overwrites it.
			GLES20.glUniformMatrix4fv( program.transformLoc, 1, false, matrix.getBuffer() );

            // Draw using 2 triangles (6 vertices)
            GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, 6 );
        }

		// Restore states
        GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
		// Only the shader path changes the depth mask, so only it turns depth writes back on; the
		// vertex attribute arrays stay enabled.
		GLES20.glDepthMask( true );
	}
}
