package app.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;

import org.junit.Test;

import app.font2.Triangle;
import app.render.Body;
import app.shader.Matrix4;

/** The geometry the race rests on: ground and collision triangles, matrices, the trig table. */
public class GeometryTest {
	private static final float E = 1e-4f;

	/** Column-major matrix times the point (x, y, z, 1), divided by w. */
	private static float[] apply(Matrix4 m, float x, float y, float z) {
		float[] a = m.m;
		float w = a[3] * x + a[7] * y + a[11] * z + a[15];
		return new float[] {(a[0] * x + a[4] * y + a[8] * z + a[12]) / w,
				(a[1] * x + a[5] * y + a[9] * z + a[13]) / w, (a[2] * x + a[6] * y + a[10] * z + a[14]) / w};
	}

	private static void near(float[] expected, float[] actual) {
		assertArrayEquals(expected, java.util.Arrays.copyOf(actual, expected.length), E);
	}

	@Test
	public void closestPointOnTriangleByRegion() {
		// a = origin, b on x, c on z, in the ground plane y = 0.
		float[][] cases = {
				{0.5f, 3, 0.5f, 0.5f, 0, 0.5f}, // above the face
				{-1, 1, -1, 0, 0, 0}, // beyond a
				{3, 0, -1, 2, 0, 0}, // beyond b
				{-0.5f, 0, 3, 0, 0, 2}, // beyond c
				{1, 0, -1, 1, 0, 0}, // outside edge ab
				{-1, 0, 1, 0, 0, 1}, // outside edge ac
				{2, 0, 2, 1, 0, 1}}; // outside edge bc
		float[] r = new float[3];
		for (float[] c : cases) {
			Triangle.closestPoint(c[0], c[1], c[2], 0, 0, 0, 2, 0, 0, 0, 0, 2, r);
			near(new float[] {c[3], c[4], c[5]}, r);
		}
	}

	/** A ramp rising along x, height 1 + x / 2, over the square 0..4 x 0..4, facing up. */
	private static Triangle ramp(Body body) {
		Triangle t = new Triangle("ramp", "k", null);
		t.loadVertices(FloatBuffer.wrap(new float[] {0, 1, 0, 0, 1, 4, 4, 3, 0, 4, 3, 0, 0, 1, 4, 4, 3, 4}));
		t.attach(null, body);
		return t;
	}

	@Test
	public void groundRaysFindTheRampHeightAndNormal() {
		Body body = new Body();
		Triangle t = ramp(body);
		float[] hit = new float[4];
		float n = (float) (1 / Math.sqrt(1.25));
		assertSame(body, t.raycastDown(2, 10, 1, hit));
		near(new float[] {2, -0.5f * n, n, 0}, hit);
		assertSame(body, t.raycastDown(3, 10, 3.5f, hit)); // second triangle
		assertEquals(2.5f, hit[0], E);
		assertNull(t.raycastDown(2, 1.5f, 1, hit)); // starts below the ground
		assertNull(t.raycastDown(5, 10, 1, hit)); // off the ramp
		// raycastSegment finds the ground only inside [minT, minT + maxT].
		assertSame(body, t.raycastSegment(2, 1.5f, 1, 1, hit));
		assertEquals(2, hit[0], E);
		assertNull(t.raycastSegment(2, 2.5f, 1, 1, hit));
	}

	@Test
	public void sphereTestsReportDepthAndNormal() {
		Triangle t = ramp(new Body());
		float n = (float) (1 / Math.sqrt(1.25));
		float[] r = new float[8];
		// Centre 0.3 above the ramp at x = 2: 0.3 * n from its plane, radius 0.5.
		assertTrue(t.collideSphere(2, 2.3f, 1, 0, 1, 0, 0.5f, r));
		assertEquals(0.5f - 0.3f * n, r[3], E);
		near(new float[] {-0.5f * n, n, 0}, java.util.Arrays.copyOfRange(r, 4, 7));
		assertFalse(t.collideSphere(2, 2.3f, 1, 0, -1, 0, 0.5f, r)); // face turned away from the motion
		assertFalse(t.collideSphere(2, 3, 1, 0, 1, 0, 0.5f, r)); // clear of it
		assertTrue(t.overlapsSphere(2, 2.3f, 1, 0, -1, 0, 0.5f, r));
		assertEquals(-1, r[7], 0);
		assertFalse(t.overlapsSphere(2, 3, 1, 0, 1, 0, 0.5f, r));
	}

	@Test
	public void matrixProductsAndInverse() {
		Matrix4 t = new Matrix4();
		t.setTranslation(1, 2, 3);
		Matrix4 s = new Matrix4();
		s.setIdentity();
		s.scale(2, 3, 4);
		Matrix4 r = new Matrix4();
		r.mul(t.m, s.m); // s * t: translate, then scale
		near(new float[] {2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 2, 6, 12, 1}, r.m);
		r.mul(s.m, t.m); // t * s
		near(new float[] {2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 1, 2, 3, 1}, r.m);
		Matrix4 u = new Matrix4();
		u.setTranslation(10, 0, 0);
		r.mul(t.m, s.m, u.m); // u * s * t
		near(new float[] {12, 6, 12}, apply(r, 0, 0, 0));

		Matrix4 m = new Matrix4();
		m.setIdentity();
		m.translate(5, -2, 7);
		m.rotateY(30);
		m.rotateZ(75);
		near(new float[] {5, -2, 7}, apply(m, 0, 0, 0));
		Matrix4 inv = new Matrix4();
		inv.setInvert(m.m);
		r.mul(m.m, inv.m);
		Matrix4 id = new Matrix4();
		id.setIdentity();
		near(id.m, r.m);
	}

	@Test
	public void projectionsMapKnownPoints() {
		Matrix4 v = new Matrix4();
		v.setIdentity();
		v.setLookAt(3, 0, 0, 0, 0, 0, 0, 1, 0);
		near(new float[] {0, 0, -3}, apply(v, 0, 0, 0)); // the target lies ahead, on -z
		near(new float[] {-1, 2, -3}, apply(v, 0, 2, 1)); // +z is on the left of a camera looking down -x

		Matrix4 p = new Matrix4();
		p.setPerspective(90, 2, 1, 10);
		near(new float[] {1, 1, -1}, apply(p, 2, 1, -1));
		near(new float[] {0, 0, 1}, apply(p, 0, 0, -10));

		Matrix4 o = new Matrix4();
		o.setOrtho2D(0, 800, 0, 480);
		near(new float[] {-1, -1}, apply(o, 0, 0, 0));
		near(new float[] {1, 1}, apply(o, 800, 480, 0));
	}

	@Test
	public void trigTableFollowsMath() {
		for (float a = -720; a <= 720; a += 7.3f) {
			double rad = Math.toRadians(a);
			assertEquals(Math.sin(rad), TrigTable.sinDeg(a), 5e-4);
			assertEquals(Math.cos(rad), TrigTable.cosDeg(a), 5e-4);
		}
		assertEquals(-20, TrigTable.angleDelta(350, 10), E);
		assertEquals(20, TrigTable.angleDelta(10, 350), E);
		assertEquals(90, TrigTable.angleDelta(0, 270), E);
		assertEquals(-90, TrigTable.angleDelta(90, 180), E);
		// atan2Deg(x, z): z is the sine side.
		assertEquals(90, TrigTable.atan2Deg(0, 1), E);
		assertEquals(0, TrigTable.atan2Deg(1, 0), E);
		assertEquals(135, TrigTable.atan2Deg(-1, 1), E);
	}
}
