/*
 * Builds a view frustum from the inherited position, direction and side vectors, and tests
 * bounding volumes against it. updateProjection fills the near and far half extents from
 * fovDegrees, the clip distances and the screen aspect. computePlanes turns those extents and the
 * current orientation into eight corners and six planes. testVisibility then reads those corners
 * and planes to classify a box or sphere. Every result lives in public fields, so the calls must
 * run in that order, and computePlanes must run again after the pose or projection changes.
 */
package app.layout;

import app.assets.Screen;

public final class Camera extends SceneNode {
    /**
     * Written only by updateProjection. Until it runs they stay zero, so computePlanes collapses
     * every near corner onto the near centre and every far corner onto the far centre.
     */
    public float nearHalfWidth;
    public float nearHalfHeight;
    public float farHalfWidth;
    public float farHalfHeight;
    public float aspectRatio;


    public float fovDegrees = 45f;
    /**
     * Distances ahead of the camera where the near and far rectangles sit. In perspective mode
     * they also scale the half extents.
     */
    public float nearPlane = 0.1f;
    public float farPlane = 1000f;

    public float viewDistance = 1000f;
    public float minDistance = 0.01f;

    /**
     * When false, updateProjection uses fixed extents, which gives parallel side planes.
     */
    public boolean perspective = true;

    /**
     * Filled by computePlanes. Corners 0–3 lie on the near rectangle and 4–7 on the far one, each
     * in the order (+up,−side), (+up,+side), (−up,−side), (−up,+side).
     */
    public float corner0x, corner0y, corner0z;
    public float corner1x, corner1y, corner1z;
    public float corner2x, corner2y, corner2z;
    public float corner3x, corner3y, corner3z;
    public float corner4x, corner4y, corner4z;
    public float corner5x, corner5y, corner5z;
    public float corner6x, corner6y, corner6z;
    public float corner7x, corner7y, corner7z;

    /**
     * Unit normals: indices 0–3 are the side planes, 4 is near and 5 is far. A degenerate plane
     * keeps a zero normal.
     */
    public float[] planeNormalX = new float[6];
    public float[] planeNormalY = new float[6];
    public float[] planeNormalZ = new float[6];

    /**
     * Offset d chosen so that n·p + d is zero on the plane. testVisibility treats a negative value
     * as behind the plane.
     */
    public float[] planeDistance = new float[6];

    public float[] planePointX = new float[6];
    public float[] planePointY = new float[6];
    public float[] planePointZ = new float[6];

    /**
     * Below this length a vector is zeroed instead of normalized, which avoids dividing by a
     * near-zero length.
     */
    public float epsilon = 0.0001f;

    public Camera(float z) {
        super(0f, 0f, z);
    }

    /**
     * Test visibility of a bounding volume against the frustum planes.
     * type: 0 = sphere test, 1 = box test
     *
     * Returns:
     *  0 = culled
     *  1 = fully inside
     *  3 = intersecting
     */
    public final int testVisibility(float px, float py, float pz, LayoutWidget volume, int type) {

        // Starts as inside. A straddled plane lowers it to 3, and a plane the volume lies wholly
        // behind returns 0 at once. A type other than 0 or 1 returns 1 without any test.
        int result = 1;

        // ------------------------------------------------
        // AABB FRUSTUM TEST
        // ------------------------------------------------
        if (type == 1) {

            // The box is a cube of half size boundsRadius centred on (px, py, pz). Unlike in the
            // sphere test, the widget's centerX/Y/Z are not added.
            float minX = px - volume.boundsRadius;
            float minY = py - volume.boundsRadius;
            float minZ = pz - volume.boundsRadius;

            // The corner checks use strict comparisons. A frustum corner strictly inside the box
            // returns 1 with no plane test; a corner lying on a box face does not.
            float maxX = px + volume.boundsRadius;
            float maxY = py + volume.boundsRadius;
            float maxZ = pz + volume.boundsRadius;

            // Fast accept if box contains any corner

            if (minX < corner7x && minY < corner7y && minZ < corner7z &&
                    maxX > corner7x && maxY > corner7y && maxZ > corner7z)
                return 1;

            if (minX < corner6x && minY < corner6y && minZ < corner6z &&
                    maxX > corner6x && maxY > corner6y && maxZ > corner6z)
                return 1;

            if (minX < corner5x && minY < corner5y && minZ < corner5z &&
                    maxX > corner5x && maxY > corner5y && maxZ > corner5z)
                return 1;

            if (minX < corner4x && minY < corner4y && minZ < corner4z &&
                    maxX > corner4x && maxY > corner4y && maxZ > corner4z)
                return 1;

            if (minX < corner3x && minY < corner3y && minZ < corner3z &&
                    maxX > corner3x && maxY > corner3y && maxZ > corner3z)
                return 1;

            if (minX < corner2x && minY < corner2y && minZ < corner2z &&
                    maxX > corner2x && maxY > corner2y && maxZ > corner2z)
                return 1;

            if (minX < corner1x && minY < corner1y && minZ < corner1z &&
                    maxX > corner1x && maxY > corner1y && maxZ > corner1z)
                return 1;

            if (minX < corner0x && minY < corner0y && minZ < corner0z &&
                    maxX > corner0x && maxY > corner0y && maxZ > corner0z)
                return 1;

            // Plane tests

            for (int i = 0; i < 6; ++i) {

                float nx = planeNormalX[i];
                float ny = planeNormalY[i];
                float nz = planeNormalZ[i];

                // These are the box coordinates farthest along the normal: max where the normal
                // component is non-negative, else min. If even this vertex is behind, the whole
                // box is. For example, normal (1,0,0) with d −5 and box x in [0,2] gives 2 − 5 =
                // −3, so the box is culled.
                float pxT = nx >= 0 ? maxX : minX;
                float pyT = ny >= 0 ? maxY : minY;
                float pzT = nz >= 0 ? maxZ : minZ;

                float signedDistance = nx * pxT + ny * pyT + nz * pzT;

                signedDistance += planeDistance[i];

                if (signedDistance < 0)
                    return 0; // completely outside

                // This is the vertex nearest along the normal. For the same plane with x in [4,6],
                // the far vertex gives 1 and this one gives −1, so the box straddles the plane and
                // the result becomes 3.
                float pxI = nx >= 0 ? minX : maxX;
                float pyI = ny >= 0 ? minY : maxY;
                float pzI = nz >= 0 ? minZ : maxZ;

                float signedInside = nx * pxI + ny * pyI + nz * pzI;

                signedInside += planeDistance[i];

                if (signedInside < 0)
                    result = 3; // intersecting
            }

        }

        // ------------------------------------------------
        // SPHERE FRUSTUM TEST
        // ------------------------------------------------
        else if (type == 0) {

            for (int i = 0; i < 6; ++i) {

                float distance =
                        planeNormalX[i] * (px + volume.centerX) +
                                planeNormalY[i] * (py + volume.centerY) +
                                planeNormalZ[i] * (pz + volume.centerZ);

                distance += planeDistance[i];

                // A sphere is outside only when its centre is more than a radius behind a plane.
                // With radius 2, a distance of −3 culls, 1 gives 3, and 5 passes. A plane with a
                // zero normal yields distance 0, so any sphere of positive radius is marked
                // intersecting.
                if (distance < -volume.boundsRadius)
                    return 0; // fully outside

                if (distance < volume.boundsRadius)
                    result = 3; // intersecting
            }
        }

        return result;
    }


    /**
     * Reads the half extents, so it must follow updateProjection. It overwrites every corner and
     * plane field.
     */
    public final void computePlanes() {

        // ------------------------------------------------
        // FORWARD VECTOR
        // ------------------------------------------------

        float fx = posX - (posX + dirX);
        // f is the negated direction, since posX − (posX + dirX) = −dirX. Subtracting f times a
        // distance therefore steps forward along dir.
        float fy = posY - (posY + dirY);
        float fz = posZ - (posZ + dirZ);

        // A near-zero direction leaves f at zero. That also zeroes the side and up vectors and
        // collapses every corner onto the camera position.
        float len = (float)Math.sqrt(fx*fx + fy*fy + fz*fz);

        if (len < epsilon && len > -epsilon) {
            fx = fy = fz = 0f;
        } else {
            float inv = 1f / len;
            fx *= inv;
            fy *= inv;
            fz *= inv;
        }

        // ------------------------------------------------
        // SIDE VECTOR
        // ------------------------------------------------

        float sx = sideY * fz - sideZ * fy;
        // The side vector is crossed with f, so s is perpendicular to the view axis. s is zero
        // when the side vector is parallel to the direction.
        float sy = sideZ * fx - sideX * fz;
        float sz = sideX * fy - sideY * fx;

        len = (float)Math.sqrt(sx*sx + sy*sy + sz*sz);

        if (len < epsilon && len > -epsilon) {
            sx = sy = sz = 0f;
        } else {
            float inv = 1f / len;
            sx *= inv;
            sy *= inv;
            sz *= inv;
        }

        // ------------------------------------------------
        // UP VECTOR
        // ------------------------------------------------

        float ux = fy * sz - fz * sy;
        // u = f × s completes the basis. With f and s unit and perpendicular, normalization only
        // trims rounding.
        float uy = fz * sx - fx * sz;
        float uz = fx * sy - fy * sx;

        len = (float)Math.sqrt(ux*ux + uy*uy + uz*uz);

        if (len < epsilon && len > -epsilon) {
            ux = uy = uz = 0f;
        } else {
            float inv = 1f / len;
            ux *= inv;
            uy *= inv;
            uz *= inv;
        }

        // ------------------------------------------------
        // FRUSTUM CENTER POINTS
        // ------------------------------------------------

        float nx = posX - fx * nearPlane;
        // Example: a camera at z 10 with dir (0,0,−1) and the default clip distances puts the near
        // centre at z 9.9 and the far centre at z −990.
        float ny = posY - fy * nearPlane;
        float nz = posZ - fz * nearPlane;

        float fxp = posX - fx * farPlane;
        float fyp = posY - fy * farPlane;
        float fzp = posZ - fz * farPlane;

        // The side axis is scaled by the half-height fields and the up axis by the half-width
        // fields. Each corner adds or subtracts both offsets from its centre.
        float nearRightX = sx * nearHalfHeight;
        float nearRightY = sy * nearHalfHeight;
        float nearRightZ = sz * nearHalfHeight;

        float nearUpX = ux * nearHalfWidth;
        float nearUpY = uy * nearHalfWidth;
        float nearUpZ = uz * nearHalfWidth;

        // near plane corners

        corner0x = nx + nearUpX - nearRightX;
        corner0y = ny + nearUpY - nearRightY;
        corner0z = nz + nearUpZ - nearRightZ;

        corner1x = nx + nearUpX + nearRightX;
        corner1y = ny + nearUpY + nearRightY;
        corner1z = nz + nearUpZ + nearRightZ;

        corner2x = nx - nearUpX - nearRightX;
        corner2y = ny - nearUpY - nearRightY;
        corner2z = nz - nearUpZ - nearRightZ;

        corner3x = nx - nearUpX + nearRightX;
        corner3y = ny - nearUpY + nearRightY;
        corner3z = nz - nearUpZ + nearRightZ;

        // ------------------------------------------------
        // FAR PLANE
        // ------------------------------------------------

        float farRightX = sx * farHalfHeight;
        float farRightY = sy * farHalfHeight;
        float farRightZ = sz * farHalfHeight;

        float farUpX = ux * farHalfWidth;
        float farUpY = uy * farHalfWidth;
        float farUpZ = uz * farHalfWidth;

        corner4x = fxp + farUpX - farRightX;
        corner4y = fyp + farUpY - farRightY;
        corner4z = fzp + farUpZ - farRightZ;

        corner5x = fxp + farUpX + farRightX;
        corner5y = fyp + farUpY + farRightY;
        corner5z = fzp + farUpZ + farRightZ;

        corner6x = fxp - farUpX - farRightX;
        corner6y = fyp - farUpY - farRightY;
        corner6z = fzp - farUpZ - farRightZ;

        corner7x = fxp - farUpX + farRightX;
        corner7y = fyp - farUpY + farRightY;
        corner7z = fzp - farUpZ + farRightZ;

        // ------------------------------------------------
        // FRUSTUM PLANES
        // ------------------------------------------------

        for (int i = 0; i < 6; i++) {

            // Planes are built as follows. 0 passes through the +up corners 0, 1 and 4; 1 through
            // the −up corners 3, 2 and 7; 2 through the −side corners 2, 0 and 6; 3 through the
            // +side corners 1, 3 and 7; 4 through the near rectangle; 5 through the far rectangle.
            float ax, ay, az;
            float bx, by, bz;

            switch (i) {

                case 0:
                    ax = corner1x - corner0x;
                    ay = corner1y - corner0y;
                    az = corner1z - corner0z;

                    bx = corner4x - corner0x;
                    by = corner4y - corner0y;
                    bz = corner4z - corner0z;

                    planePointX[i] = corner0x;
                    planePointY[i] = corner0y;
                    planePointZ[i] = corner0z;
                    break;

                case 1:
                    ax = corner2x - corner3x;
                    ay = corner2y - corner3y;
                    az = corner2z - corner3z;

                    bx = corner7x - corner3x;
                    by = corner7y - corner3y;
                    bz = corner7z - corner3z;

                    planePointX[i] = corner3x;
                    planePointY[i] = corner3y;
                    planePointZ[i] = corner3z;
                    break;

                case 2:
                    ax = corner0x - corner2x;
                    ay = corner0y - corner2y;
                    az = corner0z - corner2z;

                    bx = corner6x - corner2x;
                    by = corner6y - corner2y;
                    bz = corner6z - corner2z;

                    planePointX[i] = corner2x;
                    planePointY[i] = corner2y;
                    planePointZ[i] = corner2z;
                    break;

                case 3:
                    ax = corner3x - corner1x;
                    ay = corner3y - corner1y;
                    az = corner3z - corner1z;

                    bx = corner7x - corner1x;
                    by = corner7y - corner1y;
                    bz = corner7z - corner1z;

                    planePointX[i] = corner1x;
                    planePointY[i] = corner1y;
                    planePointZ[i] = corner1z;
                    break;

                case 4: // NEAR
                    ax = corner0x - corner1x;
                    ay = corner0y - corner1y;
                    az = corner0z - corner1z;

                    bx = corner3x - corner1x;
                    by = corner3y - corner1y;
                    bz = corner3z - corner1z;

                    planePointX[i] = corner1x;
                    planePointY[i] = corner1y;
                    planePointZ[i] = corner1z;
                    break;

                case 5: // FAR
                    ax = corner5x - corner4x;
                    ay = corner5y - corner4y;
                    az = corner5z - corner4z;

                    bx = corner6x - corner4x;
                    by = corner6y - corner4y;
                    bz = corner6z - corner4z;

                    planePointX[i] = corner4x;
                    planePointY[i] = corner4y;
                    planePointZ[i] = corner4z;
                    break;

                default:
                    continue;
            }

            // ------------------------------------------------
            // CROSS PRODUCT (PLANE NORMAL)
            // ------------------------------------------------

            float nxP = by * az - bz * ay;
            // The normal is b × a, so which side counts as positive follows each case's corner
            // order. Parallel or zero edges leave a zero normal and a zero distance, and a box is
            // then never culled against that plane.
            float nyP = bz * ax - az * bx;
            float nzP = bx * ay - by * ax;

            len = (float)Math.sqrt(nxP*nxP + nyP*nyP + nzP*nzP);

            if (len < epsilon && len > -epsilon) {
                nxP = nyP = nzP = 0f;
            } else {
                float inv = 1f / len;
                nxP *= inv;
                nyP *= inv;
                nzP *= inv;
            }

            planeNormalX[i] = nxP;
            planeNormalY[i] = nyP;
            planeNormalZ[i] = nzP;

            // ------------------------------------------------
            // PLANE DISTANCE
            // ------------------------------------------------

            planeDistance[i] =
                    -(nxP * planePointX[i] +
                            nyP * planePointY[i] +
                            nzP * planePointZ[i]);
        }
    }

    /**
     * Refreshes the half extents only. The corners and planes wait for computePlanes.
     */
    public final void setWideAngle() {
        fovDegrees = 60f;
        updateProjection();
    }

    public final void setPerspective(boolean perspective) {
        this.perspective = perspective;
        updateProjection();
    }

    /**
     * Recomputes the aspect ratio and the four half extents.
     */
    public final void updateProjection() {

        aspectRatio = Screen.screenWidth / Screen.screenHeight;

        // Holds tan of half the field of view, where 0.017453292 converts degrees to radians. At
        // 45° this is about 0.414.
        float fovRadians = (float)Math.tan(fovDegrees * 0.017453292F * 0.5);

        float near = nearPlane;
        float far = farPlane;
        float aspect = aspectRatio;

        if (perspective) {

            // Example: the defaults with aspect 1.5 give near half extents of about 0.0414 and
            // 0.0621, and far half extents of about 414 and 621.
            nearHalfWidth = near * fovRadians;
            nearHalfHeight = nearHalfWidth * aspect;

            farHalfWidth = far * fovRadians;
            farHalfHeight = farHalfWidth * aspect;

        } else {

            // Uses a half width of 50 at both ends regardless of fovDegrees, so the near and far
            // rectangles match.
            nearHalfWidth = 50f;
            nearHalfHeight = 50f * aspect;

            farHalfWidth = 50f;
            farHalfHeight = farHalfWidth * aspect;
        }
    }
}
