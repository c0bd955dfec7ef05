/*
 * Adds in-place normalisation, a dot product and a table-based rotation about Y to Vector3;
 * rotateYInto passes through the shared static scratch array, so its result sits there until it is
 * copied into target.
 */
package app.geom;

public final class NormalizableVector3 extends Vector3 {
	public static NormalizableVector3 ZERO = new NormalizableVector3();
	/** Scratch vector for SoundManager.update; overwritten on each use. */
	public static final Vector3 temp = new Vector3();
	public static float[] scratch = new float[]{0.0F, 0.0F, 0.0F};

	public NormalizableVector3() {
		this.x = 0.0F;
		this.y = 0.0F;
		this.z = 0.0F;
	}

	public final void normalize() {
		float mag = (float) Math.sqrt(z * z + (y * y + x * x));		// length = sqrt((x*x)+(y*y)+(z*z))
		// A zero-length vector is left unchanged rather than divided by zero.
		if (mag == 0.0f) {
			return;
		}
		mag = 1.0f / mag;	// 1/length
		x *= mag;	// multiply each member by inverse
		y *= mag;
		z *= mag;

	}

	public final float dot(NormalizableVector3 other) {
		float[] sinTable = TrigTable.SIN_TABLE;
		return this.z * other.z + (this.y * other.y + this.x * other.x);
	}

	public final void rotateYInto(float angle, Vector3 target) {
		TrigTable.rotateY(angle, this.x, this.y, this.z, scratch);
		target.set(scratch[0], scratch[1], scratch[2]);
	}
}
