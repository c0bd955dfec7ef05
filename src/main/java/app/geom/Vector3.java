/*
 * A mutable three-float vector whose methods change the receiver in place; distanceToPoint
 * measures to a SceneNode's posX, posY and posZ.
 */
package app.geom;

import app.layout.SceneNode;

public class Vector3 {
	public float x;
	public float y;
	public float z;


	public Vector3() {
		this.x = this.y = this.z = 0.0F;
	}

	public final void add(Vector3 other) {
		this.x += other.x;
		this.y += other.y;
		this.z += other.z;
	}

	public final float distanceToPoint(SceneNode point) {
		float[] sinTable = TrigTable.SIN_TABLE;
		float dx = this.x - point.posX;
		float dy = this.y - point.posY;
		float dz = this.z - point.posZ;
		return (float)Math.sqrt(dz * dz + (dy * dy + dx * dx));
	}

	public final float distanceTo(Vector3 other) {
		float[] sinTable = TrigTable.SIN_TABLE;
		float dx = this.x - other.x;
		float dy = this.y - other.y;
		float dz = this.z - other.z;
		return (float)Math.sqrt(dz * dz + (dy * dy + dx * dx));
	}

	public final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void copyFrom(Vector3 other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
	}

	/**
	 * Stores from minus subtract into this; when subtract is the receiver itself, copyFrom
	 * overwrites it first and the result is all zeros.
	 */
	public final void setDifference(Vector3 from, Vector3 subtract) {
		this.copyFrom(from);
		this.x -= subtract.x;
		this.y -= subtract.y;
		this.z -= subtract.z;
	}
}
