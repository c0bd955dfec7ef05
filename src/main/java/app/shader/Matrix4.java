package app.shader;

import app.geom.TrigTable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 4x4 transform matrix.
 * <p>
 * Stored in OpenGL-style column-major (transposed) order:
 * indices 0-3 = column 0, 4-7 = column 1, 8-11 = column 2, 12-15 = column 3.
 */
public final class Matrix4 {
    /** Column-major matrix storage (16 elements). */
    public final float[] m = new float[16];

    /** Scratch vector for look-at matrix computation (forward direction). */
    public final float[] lookDir = new float[3];
    /** Scratch vector for look-at matrix computation (side direction). */
    public final float[] lookSide = new float[3];
    /** Scratch vector for look-at matrix computation (up direction). */
    public final float[] lookUp = new float[3];
    /** Direct buffer holding a copy of the matrix values. */
    public final FloatBuffer fb = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * Cross product of two 3D vectors. Result stored in {@code out}.
     */
    public static final void cross(float[] a, float[] b, float[] out) {
        out[0] = a[1] * b[2] - a[2] * b[1];
        out[1] = a[2] * b[0] - a[0] * b[2];
        out[2] = a[0] * b[1] - a[1] * b[0];
    }

    /** Normalizes a 3D vector in-place. */
    public static final void normalize(float[] v) {
        float len = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // A zero-length vector is left unchanged rather than divided by zero.
        if (len == 0.0f) return;
        float invLen = 1.0f / len;
        v[0] *= invLen; v[1] *= invLen; v[2] *= invLen;
    }

    /** Returns the internal FloatBuffer, filled with the current matrix values. */
    public final FloatBuffer getBuffer() {
        ((Buffer) fb.put(m)).position(0);
        return fb;
    }

    /**
     * Sets this matrix to the inverse of an affine source matrix. The upper 3x3 part is the
     * adjugate divided by the determinant.
     */
    public final void setInvert(float[] s) {
        float s5s10 = s[5] * s[10];
        float s4s9 = s[4] * s[9];
        float s1s6 = s[1] * s[6];
        float s8s5 = s[8] * s[5];
        float s1s10 = s[1] * s[10];
        float s0s9 = s[0] * s[9];
        // det is the reciprocal of the determinant of the upper 3x3 only; row 3 of the source (s[3], s[7], s[11],
        // s[15]) is never read, so the source is taken as affine.
        float det = 1.0f / (s[8] * s1s6 + (s[2] * s4s9 + s[0] * s5s10) - s[2] * s8s5 - s[4] * s1s10 - s[6] * s0s9);

        m[0] = (s5s10 - s[9] * s[6]) * det;
        m[1] = -(s1s10 - s[9] * s[2]) * det;
        m[2] = (s1s6 - s[5] * s[2]) * det;
        m[3] = 0.0f;
        m[4] = -(s[4] * s[10] - s[8] * s[6]) * det;
        m[5] = (s[0] * s[10] - s[8] * s[2]) * det;
        m[6] = -(s[0] * s[6] - s[4] * s[2]) * det;
        m[7] = 0.0f;
        m[8] = (s4s9 - s8s5) * det;
        m[9] = -(s0s9 - s[8] * s[1]) * det;
        m[10] = (s[0] * s[5] - s[4] * s[1]) * det;
        m[11] = 0.0f;
        // The translation column is -(R' * t), where R' is the inverted 3x3 just written to
        // m[0..10], so these three lines must stay after that block.
        m[12] = -(s[12]*m[0] + s[13]*m[4] + s[14]*m[8]);
        m[13] = -(s[12]*m[1] + s[13]*m[5] + s[14]*m[9]);
        m[14] = -(s[12]*m[2] + s[13]*m[6] + s[14]*m[10]);
        m[15] = 1.0f;
    }

    /** Copies all 16 matrix values from the source into this matrix. */
    public final void set(Matrix4 src) {
        m[0] = src.m[0];  m[1] = src.m[1];  m[2] = src.m[2];  m[3] = src.m[3];
        m[4] = src.m[4];  m[5] = src.m[5];  m[6] = src.m[6];  m[7] = src.m[7];
        m[8] = src.m[8];  m[9] = src.m[9];  m[10] = src.m[10]; m[11] = src.m[11];
        m[12] = src.m[12]; m[13] = src.m[13]; m[14] = src.m[14]; m[15] = src.m[15];
    }

    /**
     * Multiplies this matrix by a look-at view matrix.
     * Decomposes into camera basis vectors and multiplies the view rotation
     * and translation in-place.
     */
    public final void setLookAt(float eyeX, float eyeY, float eyeZ, float cx, float cy, float cz, float upX, float upY, float upZ) {
        lookDir[0] = cx - eyeX; lookDir[1] = cy - eyeY; lookDir[2] = cz - eyeZ;
        lookUp[0] = upX; lookUp[1] = upY; lookUp[2] = upZ;
        // If eye equals the center, lookDir stays zero, because normalize leaves a zero vector
        // unchanged.
        normalize(lookDir);
        cross(lookDir, lookUp, lookSide);
        // If up is parallel to the view direction, the cross product is zero and side stays zero,
        // giving a degenerate matrix.
        normalize(lookSide);
        // out must not alias an input, because cross writes out[0] before reading a[0] and b[0];
        // lookUp is reused here as the output only.
        cross(lookSide, lookDir, lookUp);

        float sx = lookSide[0], sy = lookSide[1], sz = lookSide[2];
        float ux = lookUp[0],  uy = lookUp[1],  uz = lookUp[2];
        float dx = -lookDir[0], dy = -lookDir[1], dz = -lookDir[2];

        // Columns 0-2 are read back while being overwritten, so the old values are cached first.
        float d0=m[0], d1=m[1], d2=m[2], d3=m[3];
        float m4=m[4], m5=m[5], m6=m[6], m7=m[7];
        float m8=m[8], m9=m[9], m10=m[10], m11=m[11];

        // Post-multiplies by a rotation whose rows are side, up and -forward: each new column 0-2
        // mixes the old columns 0-2, and column 3 is left alone.
        m[0] = sx*d0 + ux*m4 + dx*m8;  m[1] = sx*d1 + ux*m5 + dx*m9;
        m[2] = sx*d2 + ux*m6 + dx*m10; m[3] = sx*d3 + ux*m7 + dx*m11;
        m[4] = sy*d0 + uy*m4 + dy*m8;  m[5] = sy*d1 + uy*m5 + dy*m9;
        m[6] = sy*d2 + uy*m6 + dy*m10; m[7] = sy*d3 + uy*m7 + dy*m11;
        m[8] = sz*d0 + uz*m4 + dz*m8;  m[9] = sz*d1 + uz*m5 + dz*m9;
        m[10] = sz*d2 + uz*m6 + dz*m10; m[11] = sz*d3 + uz*m7 + dz*m11;
        // The eye translation comes after the rotation, so it is applied in the rotated space,
        // giving R * T(-eye).
        translate(-eyeX, -eyeY, -eyeZ);
    }

    /** Sets this matrix to the 4x4 identity matrix. */
    public final void setIdentity() {
        m[0] = 1.0f; m[1] = 0.0f; m[2] = 0.0f; m[3] = 0.0f;
        m[4] = 0.0f; m[5] = 1.0f; m[6] = 0.0f; m[7] = 0.0f;
        m[8] = 0.0f; m[9] = 0.0f; m[10] = 1.0f; m[11] = 0.0f;
        m[12] = 0.0f; m[13] = 0.0f; m[14] = 0.0f; m[15] = 1.0f;
    }

    /** Multiplies two column-major matrices and stores b * a in this matrix. */
    public final void mul(float[] a, float[] b) {
        // All inputs are copied to locals first, so a or b may be this.m itself.
        float a0=a[0], a1=a[1], a2=a[2], a3=a[3];
        float a4=a[4], a5=a[5], a6=a[6], a7=a[7];
        float a8=a[8], a9=a[9], a10=a[10], a11=a[11];
        float a12=a[12], a13=a[13], a14=a[14], a15=a[15];
        float b0=b[0], b1=b[1], b2=b[2], b3=b[3];
        float b4=b[4], b5=b[5], b6=b[6], b7=b[7];
        float b8=b[8], b9=b[9], b10=b[10], b11=b[11];
        float b12=b[12], b13=b[13], b14=b[14], b15=b[15];

        m[0] = a0*b0 + a1*b4 + a2*b8 + a3*b12;
        m[1] = a0*b1 + a1*b5 + a2*b9 + a3*b13;
        m[2] = a0*b2 + a1*b6 + a2*b10 + a3*b14;
        m[3] = a0*b3 + a1*b7 + a2*b11 + a3*b15;
        m[4] = a4*b0 + a5*b4 + a6*b8 + a7*b12;
        m[5] = a4*b1 + a5*b5 + a6*b9 + a7*b13;
        m[6] = a4*b2 + a5*b6 + a6*b10 + a7*b14;
        m[7] = a4*b3 + a5*b7 + a6*b11 + a7*b15;
        m[8] = a8*b0 + a9*b4 + a10*b8 + a11*b12;
        m[9] = a8*b1 + a9*b5 + a10*b9 + a11*b13;
        m[10] = a8*b2 + a9*b6 + a10*b10 + a11*b14;
        m[11] = a8*b3 + a9*b7 + a10*b11 + a11*b15;
        m[12] = a12*b0 + a13*b4 + a14*b8 + a15*b12;
        m[13] = a12*b1 + a13*b5 + a14*b9 + a15*b13;
        m[14] = a12*b2 + a13*b6 + a14*b10 + a15*b14;
        m[15] = a12*b3 + a13*b7 + a14*b11 + a15*b15;
    }

    /** Multiplies three column-major matrices and stores m3 * m2 * m1 in this matrix. */
    public final void mul(float[] m1, float[] m2, float[] m3) {
        // All inputs are copied first, so any argument may be this.m. The intermediate e holds m2
        // * m1.
        float a0=m1[0], a1=m1[1], a2=m1[2], a3=m1[3];
        float a4=m1[4], a5=m1[5], a6=m1[6], a7=m1[7];
        float a8=m1[8], a9=m1[9], a10=m1[10], a11=m1[11];
        float a12=m1[12], a13=m1[13], a14=m1[14], a15=m1[15];
        float b0=m2[0], b1=m2[1], b2=m2[2], b3=m2[3];
        float b4=m2[4], b5=m2[5], b6=m2[6], b7=m2[7];
        float b8=m2[8], b9=m2[9], b10=m2[10], b11=m2[11];
        float b12=m2[12], b13=m2[13], b14=m2[14], b15=m2[15];
        float c0=m3[0], c1=m3[1], c2=m3[2], c3=m3[3];
        float c4=m3[4], c5=m3[5], c6=m3[6], c7=m3[7];
        float c8=m3[8], c9=m3[9], c10=m3[10], c11=m3[11];
        float c12=m3[12], c13=m3[13], c14=m3[14], c15=m3[15];

        float e0 = a0*b0 + a1*b4 + a2*b8 + a3*b12;
        float e1 = a0*b1 + a1*b5 + a2*b9 + a3*b13;
        float e2 = a0*b2 + a1*b6 + a2*b10 + a3*b14;
        float e3 = a0*b3 + a1*b7 + a2*b11 + a3*b15;
        float e4 = a4*b0 + a5*b4 + a6*b8 + a7*b12;
        float e5 = a4*b1 + a5*b5 + a6*b9 + a7*b13;
        float e6 = a4*b2 + a5*b6 + a6*b10 + a7*b14;
        float e7 = a4*b3 + a5*b7 + a6*b11 + a7*b15;
        float e8 = a8*b0 + a9*b4 + a10*b8 + a11*b12;
        float e9 = a8*b1 + a9*b5 + a10*b9 + a11*b13;
        float e10 = a8*b2 + a9*b6 + a10*b10 + a11*b14;
        float e11 = a8*b3 + a9*b7 + a10*b11 + a11*b15;
        float e12 = a12*b0 + a13*b4 + a14*b8 + a15*b12;
        float e13 = a12*b1 + a13*b5 + a14*b9 + a15*b13;
        float e14 = a12*b2 + a13*b6 + a14*b10 + a15*b14;
        float e15 = a12*b3 + a13*b7 + a14*b11 + a15*b15;

        m[0] = e0*c0 + e1*c4 + e2*c8 + e3*c12;
        m[1] = e0*c1 + e1*c5 + e2*c9 + e3*c13;
        m[2] = e0*c2 + e1*c6 + e2*c10 + e3*c14;
        m[3] = e0*c3 + e1*c7 + e2*c11 + e3*c15;
        m[4] = e4*c0 + e5*c4 + e6*c8 + e7*c12;
        m[5] = e4*c1 + e5*c5 + e6*c9 + e7*c13;
        m[6] = e4*c2 + e5*c6 + e6*c10 + e7*c14;
        m[7] = e4*c3 + e5*c7 + e6*c11 + e7*c15;
        m[8] = e8*c0 + e9*c4 + e10*c8 + e11*c12;
        m[9] = e8*c1 + e9*c5 + e10*c9 + e11*c13;
        m[10] = e8*c2 + e9*c6 + e10*c10 + e11*c14;
        m[11] = e8*c3 + e9*c7 + e10*c11 + e11*c15;
        m[12] = e12*c0 + e13*c4 + e14*c8 + e15*c12;
        m[13] = e12*c1 + e13*c5 + e14*c9 + e15*c13;
        m[14] = e12*c2 + e13*c6 + e14*c10 + e15*c14;
        m[15] = e12*c3 + e13*c7 + e14*c11 + e15*c15;
    }

    /** Sets this matrix to a 2D orthographic projection that flips the z axis. */
    public final void setOrtho2D(float left, float right, float bottom, float top) {
        // A zero width or height makes the scale infinite.
        float scaleX = 2.0f / (right - left);
        float scaleY = 2.0f / (top - bottom);
        m[0] = scaleX;
        m[1] = 0.0f; m[2] = 0.0f; m[3] = 0.0f;
        m[4] = 0.0f; m[5] = scaleY;
        m[6] = 0.0f; m[7] = 0.0f;
        m[8] = 0.0f; m[9] = 0.0f;
        m[10] = -1.0f;
        m[11] = 0.0f;
        m[12] = -(right + left) / (right - left);
        m[13] = -(top + bottom) / (top - bottom);
        m[14] = 0.0f;
        m[15] = 1.0f;
    }

    /** Sets this matrix to an orthographic projection. */
    public final void setOrthoFromViewport(float left, float right, float bottom, float top, float near, float far) {
        float width = right - left;
        float height = top - bottom;
        float depth = far - near;
        float invW = 1.0f / width;
        float invH = 1.0f / height;
        float invD = 1.0f / depth;

        m[0] = 2.0f * invW;
        m[1] = 0.0f; m[2] = 0.0f; m[3] = 0.0f;
        m[4] = 0.0f; m[5] = 2.0f * invH;
        m[6] = 0.0f; m[7] = 0.0f;
        m[8] = 0.0f; m[9] = 0.0f;
        m[10] = -2.0f * invD;
        m[11] = 0.0f;
        // Maps left..right onto -1..1. Example: left 0, right 800 gives m[0] = 0.0025 and m[12] =
        // -1, so x = 800 lands on +1. A zero width, height or depth gives infinities.
        m[12] = -(right + left) * invW;
        m[13] = -(top + bottom) * invH;
        m[14] = -(far + near) * invD;
        m[15] = 1.0f;
    }

    /** Sets this matrix to a perspective projection. The vertical field of view is in degrees. */
    public final void setPerspective(float fovy, float aspect, float near, float far) {
        // 0.008726646 = PI / 360, converts degrees to half-angle radians
        float tanHalfFov = (float) Math.tan(fovy * 0.008726646f);
        // Symmetric frustum: left = -right and bottom = -top, so m[8] and m[9] come out 0.
        // Example: fovy 90, aspect 2, near 1 gives top 1, right 2, m[5] = 1 and m[0] = 0.5.
        float top = tanHalfFov * near;
        float right = top * aspect;
        float left = -right;
        float bottom = -top;
        float invW = 1.0f / (right - left);
        float invH = 1.0f / (top - bottom);
        float invD = 1.0f / (far - near);

        m[0] = 2.0f * near * invW;
        m[1] = 0.0f; m[2] = 0.0f; m[3] = 0.0f;
        m[4] = 0.0f; m[5] = 2.0f * near * invH;
        m[6] = 0.0f; m[7] = 0.0f;
        m[8] = (right + left) * invW;
        m[9] = (top + bottom) * invH;
        m[10] = -(near + far) * invD;
        // The -1 copies -z into w, so the later divide by w gives the perspective foreshortening.
        m[11] = -1.0f;
        m[12] = 0.0f; m[13] = 0.0f; m[14] = -2.0f * near * far * invD;
        m[15] = 0.0f;
    }

    /** Rotates the current matrix about X, then Y, then Z. Angles are in degrees. */
    public final void rotateXYZ(float angleX, float angleY, float angleZ) {
        // Both the sine and the cosine are taken of the negated angle. Each stage caches the
        // columns that it reads before overwriting them.
        float sinX = TrigTable.sinDeg(-angleX), cosX = TrigTable.cosDeg(-angleX);
        float m4=m[4], m5=m[5], m6=m[6], m7=m[7];
        float m8=m[8], m9=m[9], m10=m[10], m11=m[11];
        float tm4=cosX*m8 + (-sinX)*m4, tm5=cosX*m9 + (-sinX)*m5, tm6=cosX*m10 + (-sinX)*m6, tm7=cosX*m11 + (-sinX)*m7;
        float tm8=sinX*m8 + cosX*m4, tm9=sinX*m9 + cosX*m5, tm10=sinX*m10 + cosX*m6, tm11=sinX*m11 + cosX*m7;

        float sinY = TrigTable.sinDeg(-angleY), cosY = TrigTable.cosDeg(-angleY);
        float tm0=m[0], tm1=m[1], tm2=m[2], tm3=m[3];
        // Column 0 is read into tm0..tm3 before the Y stage; m[0..3] are only overwritten later,
        // in the Z stage.
        m[8] = cosY*tm4 + (-sinY)*tm0; m[9] = cosY*tm5 + (-sinY)*tm1;
        m[10] = cosY*tm6 + (-sinY)*tm2; m[11] = cosY*tm7 + (-sinY)*tm3;
        float tm0a = tm4*sinY + tm0*cosY, tm1a = tm5*sinY + tm1*cosY;
        float tm2a = tm6*sinY + tm2*cosY, tm3a = tm7*sinY + tm3*cosY;

        float sinZ = TrigTable.sinDeg(-angleZ), cosZ = TrigTable.cosDeg(-angleZ);
        m[0] = (-sinZ)*tm8 + cosZ*tm0a; m[1] = (-sinZ)*tm9 + cosZ*tm1a;
        m[2] = (-sinZ)*tm10 + cosZ*tm2a; m[3] = (-sinZ)*tm11 + cosZ*tm3a;
        m[4] = tm8*cosZ + tm0a*sinZ; m[5] = tm9*cosZ + tm1a*sinZ;
        m[6] = tm10*cosZ + tm2a*sinZ; m[7] = tm11*cosZ + tm3a*sinZ;
    }

    /** Applies Y-axis rotation to the current matrix. Angle is in degrees. */
    public final void rotateY(float angle) {
        float sin = TrigTable.sinDeg(-angle);
        float cos = TrigTable.cosDeg(-angle);
        // Only columns 0 and 2 change; columns 1 and 3 are kept.
        float r0=m[0], r1=m[1], r2=m[2], r3=m[3];
        float r8=m[8], r9=m[9], r10=m[10], r11=m[11];

        m[0] = sin*r8 + cos*r0;  m[1] = sin*r9 + cos*r1;
        m[2] = sin*r10 + cos*r2; m[3] = sin*r11 + cos*r3;
        m[8] = r8*cos + r0*(-sin);
        m[9] = r9*cos + r1*(-sin);
        m[10] = r10*cos + r2*(-sin);
        m[11] = r11*cos + (-sin)*r3;
    }

    /** Rotates the current matrix about Y, then X, then Z. Angles are in degrees. */
    public final void rotateYXZ(float angleX, float angleY, float angleZ) {
        float sinY = TrigTable.sinDeg(-angleY), cosY = TrigTable.cosDeg(-angleY);
        float m0=m[0], m1=m[1], m2=m[2], m3=m[3];
        float m8=m[8], m9=m[9], m10=m[10], m11=m[11];
        // The Y rotation mixes columns 0 and 2. Its results are kept in temporaries until the X
        // and Z stages finish with them.
        float tm0=sinY*m8 + cosY*m0, tm1=sinY*m9 + cosY*m1, tm2=sinY*m10 + cosY*m2, tm3=sinY*m11 + cosY*m3;
        float tm8=m8*cosY + m0*(-sinY), tm9=m9*cosY + m1*(-sinY), tm10=m10*cosY + m2*(-sinY), tm11=cosY*m11 + (-sinY)*m3;

        float sinX = TrigTable.sinDeg(-angleX), cosX = TrigTable.cosDeg(-angleX);
        float m4=m[4], m5=m[5], m6=m[6], m7=m[7];
        m[8] = cosX*tm8 + (-sinX)*m4; m[9] = cosX*tm9 + (-sinX)*m5;
        m[10] = cosX*tm10 + (-sinX)*m6; m[11] = cosX*tm11 + (-sinX)*m7;
        float tm4 = tm8*sinX + m4*cosX, tm5 = tm9*sinX + m5*cosX, tm6 = tm10*sinX + m6*cosX, tm7 = sinX*tm11 + cosX*m7;

        float sinZ = TrigTable.sinDeg(-angleZ), cosZ = TrigTable.cosDeg(-angleZ);
        m[0] = (-sinZ)*tm4 + cosZ*tm0; m[1] = (-sinZ)*tm5 + cosZ*tm1;
        m[2] = (-sinZ)*tm6 + cosZ*tm2; m[3] = (-sinZ)*tm7 + cosZ*tm3;
        m[4] = tm4*cosZ + tm0*sinZ; m[5] = tm5*cosZ + tm1*sinZ;
        m[6] = tm6*cosZ + tm2*sinZ; m[7] = cosZ*tm7 + sinZ*tm3;
    }

    /** Applies Z-axis rotation to the current matrix. Angle is in degrees. Modifies first two columns. */
    public final void rotateZ(float angle) {
        float sin = TrigTable.sinDeg(-angle);
        float cos = TrigTable.cosDeg(-angle);
        // Only columns 0 and 1 change; both are cached because each new column reads both old
        // ones.
        float m0=m[0], m1=m[1], m2=m[2], m3=m[3];
        float m4=m[4], m5=m[5], m6=m[6], m7=m[7];

        m[0] = (-sin)*m4 + cos*m0; m[1] = (-sin)*m5 + cos*m1;
        m[2] = (-sin)*m6 + cos*m2; m[3] = (-sin)*m7 + cos*m3;
        m[4] = m4*cos + m0*sin;    m[5] = m5*cos + m1*sin;
        m[6] = m6*cos + m2*sin;    m[7] = cos*m7 + sin*m3;
    }

    /** Applies scale to the current matrix. Multiplies each axis of columns 0-2 by the corresponding scale factor. */
    public final void scale(float sx, float sy, float sz) {
        // Post-multiplies by a diagonal scale. Column 3 is untouched, so an existing translation
        // is not scaled.
        m[0] *= sx; m[1] *= sx; m[2] *= sx; m[3] *= sx;
        m[4] *= sy; m[5] *= sy; m[6] *= sy; m[7] *= sy;
        m[8] *= sz; m[9] *= sz; m[10] *= sz; m[11] *= sz;
    }

    /**
     * Builds a combined scale + rotate + translate matrix (for 2D transform projection).
     * Applies rotation first, then translation. The angle is negated before use.
     */
    public final void setScaleRotateTranslate(float tx, float ty, float sx, float sy, float angle, float[] proj) {
        float sin = TrigTable.sinDeg(-angle);
        float cos = TrigTable.cosDeg(-angle);

        // Only proj[0], proj[5], proj[10] and proj[11] are read, so any translation in proj's
        // column 3 is dropped; tx and ty are scaled by proj but not offset.
        m[0] = cos*sx*proj[0];  m[1] = -sin*sx*proj[5]; m[2] = 0.0f; m[3] = 0.0f;
        m[4] = sin*sy*proj[0];  m[5] = cos*sy*proj[5];  m[6] = 0.0f; m[7] = 0.0f;
        m[8] = 0.0f; m[9] = 0.0f; m[10] = proj[10]; m[11] = proj[11];
        m[12] = tx * proj[0]; m[13] = ty * proj[5]; m[14] = 0.0f; m[15] = 1.0f;
    }

    /**
     * Builds a simple scale + translate matrix (no rotation).
     */
    public final void setScaleTranslate(float tx, float ty, float sx, float sy, float[] proj) {
        // Same use of proj as setScaleRotateTranslate: diagonal entries only, no offset from
        // proj's column 3.
        m[0] = sx * proj[0];  m[1] = 0.0f; m[2] = 0.0f; m[3] = 0.0f;
        m[4] = 0.0f;          m[5] = sy * proj[5]; m[6] = 0.0f; m[7] = 0.0f;
        m[8] = 0.0f; m[9] = 0.0f; m[10] = proj[10]; m[11] = proj[11];
        m[12] = tx * proj[0]; m[13] = ty * proj[5]; m[14] = 0.0f; m[15] = 1.0f;
    }

    /** Translates the current matrix by (x, y, z) using column-major multiplication. */
    public final void translate(float x, float y, float z) {
        // Post-multiplication: the offset is expressed in the matrix's local axes. m[15] is also
        // updated, so this stays correct for projective matrices.
        float m12=m[12], m13=m[13], m14=m[14], m15=m[15];
        m[12] = m[0]*x + m[4]*y + m[8]*z + m12;
        m[13] = m[1]*x + m[5]*y + m[9]*z + m13;
        m[14] = m[2]*x + m[6]*y + m[10]*z + m14;
        m[15] = m[3]*x + m[7]*y + m[11]*z + m15;
    }

    /** Sets this matrix to a translation matrix by (x, y, z). */
    public final void setTranslation(float x, float y, float z) {
        m[0] = 1.0f; m[1] = 0.0f; m[2] = 0.0f; m[3] = 0.0f;
        m[4] = 0.0f; m[5] = 1.0f; m[6] = 0.0f; m[7] = 0.0f;
        m[8] = 0.0f; m[9] = 0.0f; m[10] = 1.0f; m[11] = 0.0f;
        m[12] = x;   m[13] = y;  m[14] = z;  m[15] = 1.0f;
    }

    /** Transposes this matrix in-place (swaps rows and columns). */
    public final void transpose() {
        // These six are cached because their slots are overwritten before their mirrored slot
        // reads them; the diagonal never moves.
        float m1=m[1], m2=m[2], m3=m[3], m6=m[6], m7=m[7], m11=m[11];
        // m[4], m[8] and m[12] are read here before the lines below overwrite them.
        m[1] = m[4];  m[2] = m[8];  m[3] = m[12];
        m[4] = m1;    m[6] = m[9];  m[7] = m[13];
        m[8] = m2;    m[9] = m6;    m[11] = m[14];
        m[12] = m3;   m[13] = m7;   m[14] = m11;
    }
}
