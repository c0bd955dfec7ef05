/*
 * Degree-based angle helpers and small 2D and 3D vector operations over float arrays. The static
 * initializer fills sine and cosine tables covering 0 to 360 degrees and a 128x128 atan2 table.
 * sinDeg and cosDeg read the first two tables, and rotateY and rotateEulerFast build on them,
 * while rotateEuler calls Math directly.
 */
package app.geom;

public final class TrigTable {
	/**
	 * The index is degrees times 40, so entry 3600 holds the value at 90 degrees.
	 */
	public static final float[] SIN_TABLE = new float[14400];
	public static final float[] COS_TABLE = new float[14400];
	public static final int TABLE_SIZE;
	public static final float TABLE_MAX;
	/**
	 * Entry row*128+col holds atan2(row/128, col/128) in radians, with both arguments in [0, 1).
	 */
	public static final float[] ATAN2_TABLE;

	public static float dot2FromComponents(float x0, float y0, float x1, float y1) {
		return x0 * x1 + y0 * y1;
	}

	public static void normalize2(float[] v) {
		float length = (float)Math.sqrt(v[0] * v[0] + v[1] * v[1]);
		if (length == 0.0) {
			return;
		}
		float inverse = 1.0F / length;
		v[0] *= inverse;
		v[1] *= inverse;
	}

	public static float atan2Deg(float x, float z) {
		// z is the first atan2 argument, so x=0 and z=1 give 90 degrees.
		return (float)(Math.atan2(z, x) * 57.2957763671875);
	}

	public static void cross3(float[] a, float[] b, float[] out) {
		out[0] = a[1] * b[2] - a[2] * b[1];
		out[1] = a[2] * b[0] - a[0] * b[2];
		out[2] = a[0] * b[1] - a[1] * b[0];
	}

	/**
	 * Gives the signed difference source minus target, wrapped: source 10 and target 350 give
	 * -340, which becomes 20; source 350 and target 10 give 340, which becomes -20.
	 */
	public static float angleDelta(float sourceAngle, float targetAngle) {
		sourceAngle %= 360.0F;
		targetAngle %= 360.0F;
		float delta = sourceAngle - targetAngle;
		if (targetAngle > sourceAngle) {
			if (delta < -180.0F) {
				delta += 360.0F;
			}
		} else if (delta > 180.0F) {
			delta = -(360.0F - delta);
		}

		return delta;
	}

	public static float dot2(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1];
	}

	/**
	 * Rotates about X, then Z, then Y, with exact trigonometry; rotateEulerFast applies the
	 * rotations in the order X, Y, Z.
	 */
	public static float[] rotateEuler(float angleX, float angleY, float angleZ, float x, float y, float z, float[] out3) {
		float radY = angleY * 0.017453292F;
		double radX = angleX * 0.017453292F;
		float y1 = (float)(Math.cos(radX) * y - Math.sin(radX) * z);
		float z1 = (float)(Math.cos(radX) * z + Math.sin(radX) * y);
		double radZ = angleZ * 0.017453292F;
		float x1 = (float)(Math.cos(radZ) * x - Math.sin(radZ) * y1);
		out3[1] = (float)(Math.cos(radZ) * y1 + Math.sin(radZ) * x);
		out3[0] = (float)(Math.cos(radY) * x1 + Math.sin(radY) * z1);
		out3[2] = (float)(Math.cos(radY) * z1 - Math.sin(radY) * x1);
		return out3;
	}

	/**
	 * Cosine is even, so negative angles are mirrored; truncation picks the step at or below the
	 * angle, so 90.01 degrees reads index 3600.
	 */
	public static float cosDeg(float angleDeg) {
		angleDeg %= 360.0F;
		if (angleDeg < 0.0F) {
			angleDeg = -angleDeg;
		}

		return COS_TABLE[(int)(angleDeg * 40.0F)];
	}

	public static float sinDeg(float angleDeg) {
		angleDeg %= 360.0F;
		if (angleDeg < 0.0F) {
			return -SIN_TABLE[(int)(-angleDeg * 40.0F)];
		}
		return SIN_TABLE[(int)(angleDeg * 40.0F)];
	}

	/**
	 * NaN fails both comparisons and is returned as it is.
	 */
	public static float clamp01(float value) {
		return value < 0.0F ? 0.0F : (value > 1.0F ? 1.0F : value);
	}

	public static float[] rotateEulerFast(float angleX, float angleY, float angleZ, float x, float y, float z, float[] out3) {
		float cosX = cosDeg(angleX);
		float sinX = sinDeg(angleX);
		float y1 = y * cosX - z * sinX;
		float z1 = z * cosX + y * sinX;
		float cosY = cosDeg(angleY);
		float sinY = sinDeg(angleY);
		float x1 = x * cosY + z1 * sinY;
		out3[2] = z1 * cosY - x * sinY;
		float cosZ = cosDeg(angleZ);
		float sinZ = sinDeg(angleZ);
		out3[0] = x1 * cosZ - y1 * sinZ;
		out3[1] = y1 * cosZ + x1 * sinZ;
		return out3;
	}

	/**
	 * Y is kept; at 90 degrees, (1, 0, 0) becomes about (0, 0, -1).
	 */
	public static float[] rotateY(float angDeg, float x, float y, float z, float[] out3) {
		float cos = cosDeg(angDeg);
		float sin = sinDeg(angDeg);
		out3[0] = x * cos + z * sin;
		out3[2] = z * cos - x * sin;
		out3[1] = y;
		return out3;
	}

	static {
		// sine and cosine in steps of 0.025 degrees
		double angle = 0.0;
		for (int i = 0; i < 14400; i++) {
			double radians = Math.toRadians(angle);
			SIN_TABLE[i] = (float)Math.sin(radians);
			COS_TABLE[i] = (float)Math.cos(radians);
			angle += (double)0.025F;
		}

		// 16384 entries give a square table with a side of 128.
		TABLE_SIZE = (int)Math.sqrt(16384.0);
		TABLE_MAX = (float)(TABLE_SIZE - 1);
		ATAN2_TABLE = new float[16384];

		for (int col = 0; col < TABLE_SIZE; ++col) {
			for (int row = 0; row < TABLE_SIZE; ++row) {
				ATAN2_TABLE[row * TABLE_SIZE + col] = (float)Math.atan2((double)((float)row / (float)TABLE_SIZE), (double)((float)col / (float)TABLE_SIZE));
			}
		}
	}
}
