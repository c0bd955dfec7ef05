/*
 * Holds a batch of triangles read from a flat float buffer, nine floats per triangle, and answers
 * geometric queries against them. loadVertices must run before any query. It fills vertices, the
 * per-triangle arrays (three floats per triangle for normals, raw normals, cross products and box
 * corners) and the overall bounds. Every query walks vertices in steps of nine alongside those
 * arrays in steps of three. raycastDown and raycastSegment project a point onto the XZ plane to
 * find a containing triangle and its plane height, while collideSphere and overlapsSphere test a
 * sphere against each triangle's box and then against closestPoint.
 */
package app.font2;

import app.layout.LayoutWidget;
import app.render.Body;
import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class Triangle implements Comparable {
    /**
     * Flat vertex coordinates, nine floats per triangle (x, y, z for each of three corners),
     * filled by loadVertices.
     */
    public float[] vertices;
    /**
     * Per-triangle box corner with the smallest x, y and z, three floats per triangle at index 3 *
     * triangle; maxBounds holds the largest.
     */
    public float[] minBounds;
    public float[] maxBounds;
    /**
     * Unit face normals, three floats per triangle, which the queries copy into their hit and
     * result arrays.
     */
    public float[] normals;
    /**
     * The same normals before scaling to unit length; their length is twice the triangle's area.
     */
    public float[] rawNormals;
    /**
     * Cross products of corner position vectors per triangle: cross0 is corner2 × corner1, cross1
     * is corner0 × corner2 and cross2 is corner1 × corner0.
     */
    public float[] cross0;
    public float[] cross1;
    public float[] cross2;
    public String name;
    public String key;
    public LayoutWidget surface;
    /**
     * Returned by the raycasts on a hit; set together with surface by attach.
     */
    public Body body;
    public TriangleGroup group;
    public int userFlags = 0;
    /**
     * Bounds over every triangle loaded; the constructor starts them inverted and each
     * loadVertices call only widens them.
     */
    public float minX;
    public float minY;
    public float minZ;
    public float maxX;
    public float maxY;
    public float maxZ;
    public int version = 0;
    public int index = -1;

    // Closest point on triangle (a, b, c) to point p, written to result[0..2].
    public static void closestPoint(float px, float py, float pz, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float[] result) {
        // Tests the regions around the triangle in turn: near corner a, near b, along edge ab,
        // near c, along edge ac, along edge bc, and otherwise inside the face. Each early return
        // writes that feature's nearest point. Only result[0..2] are touched, so callers may keep
        // other data in later slots.
        float abx = bx - ax;
        float aby = by - ay;
        float abz = bz - az;
        float acx = cx - ax;
        float acy = cy - ay;
        float acz = cz - az;
        float apx = px - ax;
        float apy = py - ay;
        float apz = pz - az;
        // d1 and d2 project ap onto ab and ac; when both are at or below zero, p is behind a on
        // both edges, so a is nearest. Example: a=(0,0,0), b=(1,0,0), c=(0,1,0) and p=(-1,-1,0)
        // give d1=d2=-1 and return a.
        float d1 = (abx * apx + aby * apy) + (abz * apz);
        float d2 = (acx * apx + acy * apy) + (acz * apz);
        if (d1 <= 0.0f && d2 <= 0.0f) {
            result[0] = ax;
            result[1] = ay;
            result[2] = az;
            return;
        }
        float bpx = px - bx;
        float bpy = py - by;
        float bpz = pz - bz;
        float d3 = (abx * bpx + aby * bpy) + (abz * bpz);
        float d4 = (acx * bpx + acy * bpy) + (acz * bpz);
        // p lies beyond b along ab and no further along ac than along ab, so b is nearest.
        if (d3 >= 0.0f && d4 <= d3) {
            result[0] = bx;
            result[1] = by;
            result[2] = bz;
            return;
        }
        // vc is the weight for c; when it is not positive and p projects between a and b, the
        // answer is on edge ab at fraction v = d1 / (d1 - d3).
        float vc = (d1 * d4) - (d3 * d2);
        if (vc <= 0.0f && d1 >= 0.0f && d3 <= 0.0f) {
            float v = d1 / (d1 - d3);
            result[0] = ax + (abx * v);
            result[1] = ay + (aby * v);
            result[2] = az + (abz * v);
            return;
        }
        float cpx = px - cx;
        float cpy = py - cy;
        float cpz = pz - cz;
        float d5 = (abx * cpx + aby * cpy) + (abz * cpz);
        float d6 = (acx * cpx + acy * cpy) + (acz * cpz);
        // p lies beyond c along ac and no further along ab than along ac, so c is nearest.
        if (d6 >= 0.0f && d5 <= d6) {
            result[0] = cx;
            result[1] = cy;
            result[2] = cz;
            return;
        }
        float vb = (d5 * d2) - (d1 * d6);
        // Edge ac at fraction w = d2 / (d2 - d6), chosen when vb rules out the interior and p
        // projects between a and c.
        if (vb <= 0.0f && d2 >= 0.0f && d6 <= 0.0f) {
            float w = d2 / (d2 - d6);
            result[0] = ax + (acx * w);
            result[1] = ay + (acy * w);
            result[2] = az + (acz * w);
            return;
        }
        float va = (d3 * d6) - (d5 * d4);
        // Edge bc: bcFromB and bcFromC measure p's projection from each end, so w is the fraction
        // from b toward c.
        if (va <= 0.0f) {
            float bcFromB = d4 - d3;
            if (bcFromB >= 0.0f) {
                float bcFromC = d5 - d6;
                if (bcFromC >= 0.0f) {
                    float w = bcFromB / (bcFromB + bcFromC);
                    result[0] = bx + ((cx - bx) * w);
                    result[1] = by + ((cy - by) * w);
                    result[2] = bz + ((cz - bz) * w);
                    return;
                }
            }
        }
        // Inside the face, va, vb and vc act as barycentric weights. Example: the same triangle
        // with p=(0.25,0.25,5) gives va=0.5 and vb=vc=0.25, so v=w=0.25 and the result is
        // (0.25,0.25,0).
        float denom = 1.0f / (va + vb + vc);
        float v = vb * denom;
        float w = vc * denom;
        result[0] = ax + (abx * v) + (acx * w);
        result[1] = ay + (aby * v) + (acy * w);
        result[2] = az + (abz * v) + (acz * w);
    }
    public Triangle(String name, String key, TriangleGroup group) {
        // Bounds start at opposite extremes (-3.4028235E38f is the negative of Float.MAX_VALUE),
        // so the first triangle loaded replaces them.
        this.minX = Float.MAX_VALUE;
        this.minY = Float.MAX_VALUE;
        this.minZ = Float.MAX_VALUE;
        this.maxX = -3.4028235E38f;
        this.maxY = -3.4028235E38f;
        this.maxZ = -3.4028235E38f;
        this.name = name;
        this.key = key;
        this.group = group;
    }

    public final void loadVertices(FloatBuffer floatBuffer) {
        // The buffer's capacity sets the length, so the buffer must sit at position zero with
        // everything remaining, or get throws BufferUnderflowException. The capacity should also
        // be a multiple of nine, since each pass reads nine floats. Earlier arrays are replaced,
        // but the overall bounds keep widening.
        this.vertices = new float[floatBuffer.capacity()];
        int size = this.vertices.length / 3;
        this.cross0 = new float[size];
        this.cross1 = new float[size];
        this.cross2 = new float[size];
        this.normals = new float[size];
        this.rawNormals = new float[size];
        this.minBounds = new float[size];
        this.maxBounds = new float[size];
        floatBuffer.get(this.vertices);
        ((Buffer) floatBuffer).flip();
        // Flipping after the full read sets limit to capacity and position back to zero, so the
        // caller can read the buffer again.
        int vi = 0;
        int ti = 0;
        while (vi < this.vertices.length) {
            float x0 = this.vertices[0 + vi];
            float y0 = this.vertices[1 + vi];
            float z0 = this.vertices[2 + vi];
            float x1 = this.vertices[3 + vi];
            float y1 = this.vertices[4 + vi];
            float z1 = this.vertices[5 + vi];
            float x2 = this.vertices[6 + vi];
            float y2 = this.vertices[7 + vi];
            float z2 = this.vertices[8 + vi];
            float[] c0 = this.cross0;
            c0[0 + ti] = (y2 * z1) - (z2 * y1);
            c0[1 + ti] = (z2 * x1) - (x2 * z1);
            c0[2 + ti] = (x2 * y1) - (y2 * x1);
            float[] c1 = this.cross1;
            c1[0 + ti] = (y0 * z2) - (z0 * y2);
            c1[1 + ti] = (z0 * x2) - (x0 * z2);
            c1[2 + ti] = (x0 * y2) - (y0 * x2);
            float[] c2 = this.cross2;
            c2[0 + ti] = (y1 * z0) - (z1 * y0);
            c2[1 + ti] = (z1 * x0) - (x1 * z0);
            c2[2 + ti] = (x1 * y0) - (y1 * x0);
            float[] n = this.normals;
            // Face normal (v1 - v0) × (v2 - v0). A zero-area triangle gives mag 0 and leaves NaN
            // components after scaling.
            n[0 + ti] = ((y1 - y0) * (z2 - z0)) - ((z1 - z0) * (y2 - y0));
            n[1 + ti] = ((z1 - z0) * (x2 - x0)) - ((x1 - x0) * (z2 - z0));
            n[2 + ti] = ((x1 - x0) * (y2 - y0)) - ((y1 - y0) * (x2 - x0));
            float[] raw = this.rawNormals;
            raw[0 + ti] = n[0 + ti];
            raw[1 + ti] = n[1 + ti];
            raw[2 + ti] = n[2 + ti];
            float mag = (float) Math.sqrt((n[0 + ti] * n[0 + ti]) + (n[1 + ti] * n[1 + ti]) + (n[2 + ti] * n[2 + ti]));
            n[0 + ti] = (1.0f / mag) * n[0 + ti];
            n[1 + ti] = (1.0f / mag) * n[1 + ti];
            n[2 + ti] = (1.0f / mag) * n[2 + ti];
            // Per-axis minimum of the three corners; on a tie it falls through to a later corner,
            // which holds the same value.
            float loX;
            if (x0 < x1) {
                loX = x0 < x2 ? x0 : x2;
            } else if (x1 < x2) {
                loX = x1;
            } else {
                loX = x2;
            }
            float loY;
            if (y0 < y1) {
                loY = y0 < y2 ? y0 : y2;
            } else if (y1 < y2) {
                loY = y1;
            } else {
                loY = y2;
            }
            float loZ;
            if (z0 < z1) {
                loZ = z0 < z2 ? z0 : z2;
            } else if (z1 < z2) {
                loZ = z1;
            } else {
                loZ = z2;
            }
            float hiX;
            if (x0 > x1) {
                hiX = x0 > x2 ? x0 : x2;
            } else if (x1 > x2) {
                hiX = x1;
            } else {
                hiX = x2;
            }
            float hiY;
            if (y0 > y1) {
                hiY = y0 > y2 ? y0 : y2;
            } else if (y1 > y2) {
                hiY = y1;
            } else {
                hiY = y2;
            }
            float hiZ;
            if (z0 > z1) {
                hiZ = z0 > z2 ? z0 : z2;
            } else if (z1 > z2) {
                hiZ = z1;
            } else {
                hiZ = z2;
            }
            this.minBounds[0 + ti] = loX;
            this.minBounds[1 + ti] = loY;
            this.minBounds[2 + ti] = loZ;
            this.maxBounds[0 + ti] = hiX;
            this.maxBounds[1 + ti] = hiY;
            this.maxBounds[2 + ti] = hiZ;
            // Folds this triangle's box into the overall bounds.
            this.minX = loX < this.minX ? loX : this.minX;
            this.minY = loY < this.minY ? loY : this.minY;
            this.minZ = loZ < this.minZ ? loZ : this.minZ;
            this.maxX = hiX > this.maxX ? hiX : this.maxX;
            this.maxY = hiY > this.maxY ? hiY : this.maxY;
            this.maxZ = hiZ > this.maxZ ? hiZ : this.maxZ;
            // Moves to the next triangle: nine vertex floats and three per-triangle floats.
            vi += 9;
            ti += 3;
        }
    }

 public final TriangleGroup getGroup() { return this.group; }
 /**
  * Orders by key using String ordering. A null key here sorts first, while a null key on the other
  * triangle makes String.compareTo throw NullPointerException, and a non-Triangle argument fails
  * the cast.
  */
 public final int compareTo(Object o) { Triangle other = (Triangle) o; String id = this.key; if (id == null) return -1; return id.compareTo(other.key); }
 public final Body getBody() { return this.body; }
 public final LayoutWidget getSurface() { return this.surface; }
 public final String getKey() { return this.key; }

 /**
  * Casts a vertical line at (x, z) and looks for a triangle whose plane height lies in [minT, minT
  * + maxT], so maxT is the window length, not its end. The first such triangle writes its height
  * and unit normal to hit[0..3] and returns body. A containing triangle outside the window writes
  * hit and the scan goes on; the second such one ends the scan with null.
  */
 public final Body raycastSegment(float x, float minT, float z, float maxT, float[] hit) {
     float x0; float y0; float z0; float x1; float y1; float z1; float x2; float y2; float z2;
     int hitCount = 0;
     int vi = 0, ti = 0;
     while (vi < this.vertices.length) {
         x0 = this.vertices[0 + vi]; y0 = this.vertices[1 + vi]; z0 = this.vertices[2 + vi];
         x1 = this.vertices[3 + vi]; y1 = this.vertices[4 + vi]; z1 = this.vertices[5 + vi];
         x2 = this.vertices[6 + vi]; y2 = this.vertices[7 + vi]; z2 = this.vertices[8 + vi];
         // The box check uses x and z only; y is left to the plane height.
         if (x >= this.minBounds[0 + ti] && x <= this.maxBounds[0 + ti] && z >= this.minBounds[2 + ti] && z <= this.maxBounds[2 + ti]) {
             // Signed edge tests of (x, z) against the triangle projected onto the XZ plane.
             float e0 = (z1 - z0) * (x - x0) - (x1 - x0) * (z - z0);
             float e1 = (z2 - z1) * (x - x1) - (x2 - x1) * (z - z1);
             float e2 = (z0 - z2) * (x - x2) - (x0 - x2) * (z - z2);
             // Inside when all three edge values share a sign, in either winding; when one value
             // is within 0.002 of zero the point sits on that edge and only the other two must
             // agree. Example: corners (0,0), (1,0), (0,1) in XZ with point (0.25, 0.25) give
             // -0.25, -0.5 and -0.25, so the point is inside.
             boolean clip = e0 * e1 > 0.0f && e1 * e2 > 0.0f
                     || (e0 > -0.002f && e0 < 0.002f ? e1 * e2 > 0.0f
                     : e1 > -0.002f && e1 < 0.002f ? e0 * e2 > 0.0f
                     : e2 > -0.002f && e2 < 0.002f && e0 * e1 > 0.0f);
             if (clip) {
                 hitCount++;
                 // Plane through the corners as nx*x + ny*y + nz*z + constant = 0, solved for y at
                 // (x, z). For a flat triangle at y = 2, only ny is non-zero and constant is
                 // -2*ny, so t = 2. A vertical face has ny zero and divides by 1 instead.
                 float rawNx = (z0 - z1) * y2 + ((z2 - z0) * y1 + (z1 - z2) * y0);
                 float rawNy = (x0 - x1) * z2 + ((x2 - x0) * z1 + (x1 - x2) * z0);
                 float rawNz = (y0 - y1) * x2 + ((y2 - y0) * x1 + (y1 - y2) * x0);
                 float constant = -((y0 * z1 - y1 * z0) * x2 + ((y2 * z0 - z2 * y0) * x1 + (y1 * z2 - y2 * z1) * x0));
                 float denom = rawNy == 0.0f ? 1.0f : rawNy;
                 float t = ((-x) * rawNx - z * rawNz - constant) / denom;
                 if (minT > t || minT + maxT < t) {
                     // Second containing triangle outside the window: hit is replaced only when
                     // this height is below minT and above the stored one.
                     if (hitCount == 2) {
                         if (t < minT && hit[0] < t) {
                             hit[0] = t;
                             hit[1] = this.normals[0 + ti];
                             hit[2] = this.normals[1 + ti];
                             hit[3] = this.normals[2 + ti];
                         }
                         return null;
                     }
                     // First containing triangle outside the window: its values are remembered and
                     // scanning continues.
                     hit[0] = t;
                     hit[1] = this.normals[0 + ti];
                     hit[2] = this.normals[1 + ti];
                     hit[3] = this.normals[2 + ti];
                 } else {
                     hit[0] = t;
                     hit[1] = this.normals[0 + ti];
                     hit[2] = this.normals[1 + ti];
                     hit[3] = this.normals[2 + ti];
                     return this.body;
                 }
             }
         }
         vi += 9;
         ti += 3;
     }
     return null;
 }
 public final Body raycastDown(float x, float y, float z, float[] hit) {
     float x0; float y0; float z0; float x1; float y1; float z1; float x2; float y2; float z2;
     // hit needs at least four floats. hit[0] starts at -3.4028235E38f, so the t >= hit[0] test
     // passes for any finite t, and that value stays in hit[0] when null is returned.
     hit[0] = -3.4028235E38f;
     int vi = 0, ti = 0;
     while (vi < this.vertices.length) {
         x0 = this.vertices[0 + vi]; y0 = this.vertices[1 + vi]; z0 = this.vertices[2 + vi];
         x1 = this.vertices[3 + vi]; y1 = this.vertices[4 + vi]; z1 = this.vertices[5 + vi];
         x2 = this.vertices[6 + vi]; y2 = this.vertices[7 + vi]; z2 = this.vertices[8 + vi];
         // Same box, edge and plane-height tests as raycastSegment. The first containing triangle,
         // in array order, whose height is at or below y wins.
         if (x >= this.minBounds[0 + ti] && x <= this.maxBounds[0 + ti] && z >= this.minBounds[2 + ti] && z <= this.maxBounds[2 + ti]) {
             float e0 = (z1 - z0) * (x - x0) - (x1 - x0) * (z - z0);
             float e1 = (z2 - z1) * (x - x1) - (x2 - x1) * (z - z1);
             float e2 = (z0 - z2) * (x - x2) - (x0 - x2) * (z - z2);
             boolean inside = e0 * e1 > 0.0f && e1 * e2 > 0.0f
                     || (e0 > -0.002f && e0 < 0.002f ? e1 * e2 > 0.0f
                     : e1 > -0.002f && e1 < 0.002f ? e0 * e2 > 0.0f
                     : e2 > -0.002f && e2 < 0.002f && e0 * e1 > 0.0f);
             if (inside) {
                 float nx = (z0 - z1) * y2 + ((z2 - z0) * y1 + (z1 - z2) * y0);
                 float ny = (x0 - x1) * z2 + ((x2 - x0) * z1 + (x1 - x2) * z0);
                 float nz = (y0 - y1) * x2 + ((y2 - y0) * x1 + (y1 - y2) * x0);
                 float constant = -((y0 * z1 - y1 * z0) * x2 + ((y2 * z0 - z2 * y0) * x1 + (y1 * z2 - y2 * z1) * x0));
                 float denom = ny == 0.0f ? 1.0f : ny;
                 float t = ((-x) * nx - z * nz - constant) / denom;
                 if (!(y < t) && !(t < hit[0])) {
                     hit[0] = t;
                     hit[1] = this.normals[0 + ti];
                     hit[2] = this.normals[1 + ti];
                     hit[3] = this.normals[2 + ti];
                     return this.body;
                 }
             }
         }
         vi += 9;
         ti += 3;
     }
     return null;
 }


    /**
     * Sets what the raycasts return and what getSurface reports.
     */
    public final void attach(LayoutWidget surface, Body body) {
        this.surface = surface;
        this.body = body;
    }

    /**
     * Gathers contacts between a sphere at (px, py, pz) and every triangle whose normal has a
     * positive dot with the velocity (vx, vy, vz), then averages them. result needs seven floats:
     * [0..2] contact point, [3] depth (radius minus distance) and [4..6] normal. Returns true if
     * any triangle penetrates.
     */
    public final boolean collideSphere(float px, float py, float pz, float vx, float vy, float vz, float radius, float[] result) {
        float x1 = px - radius;
        float y1 = py - radius;
        float z1 = pz - radius;
        float x2 = px + radius;
        float y2 = py + radius;
        float z2 = pz + radius;
        int vidx = 0;
        int nidx = 0;
        int hits = 0;
        float hx = 0, hy = 0, hz = 0, hd = 0, nx = 0, ny = 0, nz = 0;
        float[] dest = this.vertices;
        int len = dest.length;
        while (vidx < len) {
            float mnx = this.minBounds[nidx];
            float mny = this.minBounds[nidx + 1];
            float mnz = this.minBounds[nidx + 2];
            float mxx = this.maxBounds[nidx];
            float mxy = this.maxBounds[nidx + 1];
            float mxz = this.maxBounds[nidx + 2];
            // Cheap rejection: the sphere's bounding box must overlap the triangle's box on all
            // three axes.
            if (!(x2 < mnx) && !(x1 > mxx) && !(y2 < mny) && !(y1 > mxy) && !(z2 < mnz) && !(z1 > mxz)) {
                // The normal goes into slots 4..6 first; closestPoint writes only slots 0..2, so
                // both survive.
                result[4] = this.normals[nidx];
                result[5] = this.normals[nidx + 1];
                result[6] = this.normals[nidx + 2];
                float dot = result[4] * vx + result[5] * vy + result[6] * vz;
                // Only faces turned towards the motion direction count.
                if (!(dot <= 0.0f)) {
                    closestPoint(px, py, pz, dest[vidx], dest[vidx + 1], dest[vidx + 2], dest[vidx + 3], dest[vidx + 4], dest[vidx + 5], dest[vidx + 6], dest[vidx + 7], dest[vidx + 8], result);
                    float dx = result[0] - px;
                    float dy = result[1] - py;
                    float dz = result[2] - pz;
                    result[3] = (float)(radius - Math.sqrt((double)(dx * dx + dy * dy + dz * dz)));
                    // Contacts that only touch (depth zero) are left out.
                    if (result[3] > 0.0f) {
                        hits++;
                        hx += result[0];
                        hy += result[1];
                        hz += result[2];
                        hd += result[3];
                        nx += result[4];
                        ny += result[5];
                        nz += result[6];
                    }
                }
            }
            vidx += 9;
            nidx += 3;
        }
        // These are plain means, so the normal is not rescaled: normals (0,1,0) and (1,0,0)
        // average to (0.5, 0.5, 0). On false, result still holds what the last tested triangle
        // wrote.
        if (hits > 0) {
            float inv = 1.0f / (float) hits;
            result[0] = hx * inv;
            result[1] = hy * inv;
            result[2] = hz * inv;
            result[3] = hd * inv;
            result[4] = nx * inv;
            result[5] = ny * inv;
            result[6] = nz * inv;
            return true;
        }
        return false;
    }
    /**
     * Stops at the first triangle in array order that the sphere reaches or touches (depth at or
     * above zero), whichever way it faces. result needs eight floats: collideSphere's layout for
     * that triangle, plus result[7] set to 1 when the normal points along the velocity and -1
     * otherwise.
     */
    public final boolean overlapsSphere(float px, float py, float pz, float vx, float vy, float vz, float radius, float[] result) {
        float x1 = px - radius;
        float y1 = py - radius;
        float z1 = pz - radius;
        float x2 = px + radius;
        float y2 = py + radius;
        float z2 = pz + radius;
        int vidx = 0;
        int nidx = 0;
        float[] dest = this.vertices;
        int len = dest.length;
        while (vidx < len) {
            float mnx = this.minBounds[nidx];
            float mny = this.minBounds[nidx + 1];
            float mnz = this.minBounds[nidx + 2];
            float mxx = this.maxBounds[nidx];
            float mxy = this.maxBounds[nidx + 1];
            float mxz = this.maxBounds[nidx + 2];
            // An empty branch means the boxes do not overlap and the triangle is skipped.
            if (x2 < mnx || x1 > mxx || y2 < mny || y1 > mxy || z2 < mnz || z1 > mxz) {
            } else {
                result[4] = this.normals[nidx];
                result[5] = this.normals[nidx + 1];
                result[6] = this.normals[nidx + 2];
                result[7] = 1.0f;
                float dot = result[4] * vx + result[5] * vy + result[6] * vz;
                if (dot <= 0.0f) {
                    result[7] = -1.0f;
                }
                closestPoint(px, py, pz, dest[vidx], dest[vidx + 1], dest[vidx + 2], dest[vidx + 3], dest[vidx + 4], dest[vidx + 5], dest[vidx + 6], dest[vidx + 7], dest[vidx + 8], result);
                float dx = result[0] - px;
                float dy = result[1] - py;
                float dz = result[2] - pz;
                result[3] = (float)(radius - Math.sqrt((double)(dx * dx + dy * dy + dz * dz)));
                if (result[3] >= 0.0f) {
                    return true;
                }
            }
            vidx += 9;
            nidx += 3;
        }
        return false;
    }

    public final String toString() {
        // Joins name and key with no separator; a null part prints as null.
        return this.name + this.key;
    }
}
