/*
 * Builds the closed outline of a rectangle whose four corners and four edges each come from a
 * ShapeSpec treatment. Corners are indexed clockwise from top-right (0), and edge i runs from
 * corner i to corner i + 1. buildPath first computes a transform for each corner and each edge,
 * then walks the corners to append corner curves and edge paths. Edges that overlap a corner go
 * into a separate path that is unioned in at the end. The scratch paths, matrices and point
 * buffers are fields overwritten on each call.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import api.StateSerializer;

public final class ShapePathBuilder {

    /**
     * Subtracted from the gap between consecutive corners; the result is clamped at zero and
     * passed to the edge treatment as its length.
     */
    private static final float CORNER_CENTERING_OFFSET = 0.001f;

    /**
     * Per-corner curves filled by buildPath's first loop and read again by its second loop and by
     * pathOverlapsCorner.
     */
    public final SegmentPath[] scratchEdges = new SegmentPath[4];
    /**
     * Corner i's transform rotates by (i + 1) * 90 degrees, then translates to that corner of the
     * bounds.
     */
    public final Matrix[] cornerTransformMatrices = new Matrix[4];
    /**
     * Edge i's transform uses the same rotation, translated to where corner i's curve ends.
     */
    public final Matrix[] edgeTransformMatrices = new Matrix[4];
    public final PointF cornerCenter = new PointF();
    public final Path edgePath = new Path();
    public final Path boundsPath = new Path();
    public final SegmentPath tempEdge = new SegmentPath();
    public final float[] cornerPoints = new float[2];
    public final float[] edgePoints = new float[2];
    public final Path cornerPath = new Path();
    public final Path intersectPath = new Path();
    /**
     * When false, every edge is appended straight into the shape path without the overlap test.
     */
    public boolean clipEdges = true;

    public interface PathListener {
    }

    public ShapePathBuilder() {
        for (int i = 0; i < 4; ++i) {
            scratchEdges[i] = new SegmentPath();
            cornerTransformMatrices[i] = new Matrix();
            edgeTransformMatrices[i] = new Matrix();
        }
    }

    /**
     * Builds the full shape path (four corner curves + four edge treatments).
     *
     * @param shapeAppearance the set of corner and edge treatments to apply
     * @param interpolation the shape interpolation scale
     * @param bounds the rectangular bounds of the shape
     * @param pathListener optional callback for individual corner/edge path metadata
     * @param shapePath the destination path to build into
     */
    public void buildPath(
            ShapeSpec shapeAppearance,
            float interpolation,
            RectF bounds,
            PathListener pathListener,
            Path shapePath) {
        shapePath.rewind();
        edgePath.rewind();
        boundsPath.rewind();
        boundsPath.addRect(bounds, Path.Direction.CW);

        for (int edgeIndex = 0; edgeIndex < 4; ++edgeIndex) {
            CornerExtent cornerTreatment = getCornerTreatment(shapeAppearance, edgeIndex);
            StateSerializer corner = getCornerSize(shapeAppearance, edgeIndex);
            corner
                    .applyTo(scratchEdges[edgeIndex], interpolation, cornerTreatment.getSize(bounds));
            // Example: corner 0 (top-right) rotates by 90 and corner 3 (top-left) by 360, turning
            // each local curve to face its own corner.
            float angle = (edgeIndex + 1) * 90;
            cornerTransformMatrices[edgeIndex].reset();

            getCornerOrigin(
                    edgeIndex,
                    bounds,
                    cornerCenter);

            // setTranslate followed by preRotate gives a matrix that rotates a point first and
            // translates it second.
            cornerTransformMatrices[edgeIndex].setTranslate(cornerCenter.x, cornerCenter.y);

            cornerTransformMatrices[edgeIndex].preRotate(angle);

            cornerPoints[0] = scratchEdges[edgeIndex].endX;
            cornerPoints[1] = scratchEdges[edgeIndex].endY;
            cornerTransformMatrices[edgeIndex].mapPoints(cornerPoints);

            edgeTransformMatrices[edgeIndex].reset();

            edgeTransformMatrices[edgeIndex].setTranslate(cornerPoints[0], cornerPoints[1]);
            edgeTransformMatrices[edgeIndex].preRotate(angle);
        }

        for (int index = 0; index < 4; index++) {
            cornerPoints[0] = scratchEdges[index].startX;
            cornerPoints[1] = scratchEdges[index].startY;
            cornerTransformMatrices[index].mapPoints(cornerPoints);
            // The first corner starts the contour; each later corner is joined by a straight line
            // from the previous edge's end.
            if (index == 0) {
                shapePath.moveTo(cornerPoints[0], cornerPoints[1]);
            } else {
                shapePath.lineTo(cornerPoints[0], cornerPoints[1]);
            }
            scratchEdges[index].applyToPath(cornerTransformMatrices[index], shapePath);
            if (pathListener != null) {
                // The listener is cast to OutlineDrawable.PathCallback, so any other
                // implementation throws ClassCastException here. Flags 0 to 3 belong to corners
                // and 4 to 7 to edges.
                OutlineDrawable.PathCallback callback = (OutlineDrawable.PathCallback) pathListener;
                callback.owner.pathFlags.set(index, false);
                callback.owner.cornerOperations[index] =
                        scratchEdges[index].createOperation(cornerTransformMatrices[index]);
            }

            int nextIndex = (index + 1) % 4;

            cornerPoints[0] = scratchEdges[index].endX;
            cornerPoints[1] = scratchEdges[index].endY;
            cornerTransformMatrices[index].mapPoints(cornerPoints);

            edgePoints[0] = scratchEdges[nextIndex].startX;
            edgePoints[1] = scratchEdges[nextIndex].startY;
            cornerTransformMatrices[nextIndex].mapPoints(edgePoints);

            // interiorAngle holds the straight-line gap from this corner's end to the next
            // corner's start, less the offset and never negative. Example: an end at (100, 0) and
            // a next start at (100, 50) give 49.999.
            float interiorAngle =
                    Math.max(
                            (float)
                                            Math.hypot(
                                                    cornerPoints[0] - edgePoints[0],
                                                    cornerPoints[1] - edgePoints[1])
                                    - CORNER_CENTERING_OFFSET,
                            0f);

            cornerPoints[0] = scratchEdges[index].endX;
            cornerPoints[1] = scratchEdges[index].endY;
            cornerTransformMatrices[index].mapPoints(cornerPoints);

            // Distance of this corner's end from the bounds' centre along the edge's own axis: y
            // for the vertical edges 0 and 2, x for the horizontal edges 1 and 3.
            float distFromEdgeMidpoint =
                    Math.abs((index == 1 || index == 3 ? bounds.centerX() : bounds.centerY())
                            - (index == 1 || index == 3 ? cornerPoints[0] : cornerPoints[1]));
            // tempEdge is cleared before the edge treatment fills it. Edge 0 uses rightEdge, 1
            // bottomEdge, 2 leftEdge and 3 topEdge, each joining the corners on either side.
            tempEdge.reset(0f, 270f, 0f);
            (index != 1 ? index != 2 ? index != 3
                    ? shapeAppearance.rightEdge
                    : shapeAppearance.topEdge
                    : shapeAppearance.leftEdge
                    : shapeAppearance.bottomEdge)
                    .getEdgePath(interiorAngle, distFromEdgeMidpoint, interpolation, tempEdge);

            // cornerPath receives a copy of the edge that is used only for the overlap test below.
            cornerPath.reset();

            tempEdge.applyToPath(edgeTransformMatrices[index], cornerPath);

            // Edges overlapping a corner are collected in edgePath and merged into the shape afterwards.
            if (clipEdges && (pathOverlapsCorner(cornerPath, index) || pathOverlapsCorner(cornerPath, nextIndex))) {
                cornerPath.op(cornerPath, boundsPath, Path.Op.DIFFERENCE);

                // A diverted edge begins its own subpath in edgePath at its mapped start point.
                cornerPoints[0] = tempEdge.startX;
                cornerPoints[1] = tempEdge.startY;
                edgeTransformMatrices[index].mapPoints(cornerPoints);
                edgePath.moveTo(cornerPoints[0], cornerPoints[1]);

                tempEdge.applyToPath(edgeTransformMatrices[index], edgePath);
            } else {
                tempEdge.applyToPath(edgeTransformMatrices[index], shapePath);
            }

            if (pathListener != null) {
                OutlineDrawable.PathCallback callback = (OutlineDrawable.PathCallback) pathListener;
                callback.owner.pathFlags.set(index + 4, false);
                callback.owner.edgeOperations[index] =
                        tempEdge.createOperation(edgeTransformMatrices[index]);
            }
        }

        shapePath.close();
        edgePath.close();
        // An empty edgePath means no edge was diverted, so the union is skipped.
        if (!edgePath.isEmpty()) {
            shapePath.op(edgePath, Path.Op.UNION);
        }
    }

    /**
     * Draws the given corner's curve into intersectPath and intersects the passed path with it in
     * place, leaving the caller's path holding only the overlap. Returns true when that overlap
     * has a non-empty bounding box.
     */
    public boolean pathOverlapsCorner(Path edgePath, int cornerIndex) {
        intersectPath.reset();
        scratchEdges[cornerIndex].applyToPath(cornerTransformMatrices[cornerIndex], intersectPath);
        RectF bounds = new RectF();

        edgePath.computeBounds(bounds, true);
        intersectPath.computeBounds(bounds, true);
        edgePath.op(intersectPath, Path.Op.INTERSECT);
        edgePath.computeBounds(bounds, true);

        return !bounds.isEmpty() || bounds.width() > 1f && bounds.height() > 1f;
    }

    /**
     * Maps a corner index to its corner treatment; 0 and any unlisted value mean top-right,
     * continuing clockwise.
     */
    private StateSerializer getCornerSize(ShapeSpec shapeAppearance, int index) {
        switch (index) {
            case 1:
                return shapeAppearance.bottomRightCorner;
            case 2:
                return shapeAppearance.bottomLeftCorner;
            case 3:
                return shapeAppearance.topLeftCorner;
            default:
                return shapeAppearance.topRightCorner;
        }
    }

    /**
     * Writes the matching corner of the bounds into cornerCenter; index 0 and out-of-range values
     * give top-right.
     */
    private void getCornerOrigin(int cornerIndex, RectF bounds, PointF cornerCenter) {
        switch (cornerIndex) {
            case 1:
                cornerCenter.set(bounds.right, bounds.bottom);
                return;
            case 2:
                cornerCenter.set(bounds.left, bounds.bottom);
                return;
            case 3:
                cornerCenter.set(bounds.left, bounds.top);
                return;
            default:
                cornerCenter.set(bounds.right, bounds.top);
                return;
        }
    }

    /**
     * Supplies the CornerExtent whose getSize(bounds) becomes the corner's size in buildPath.
     */
    private CornerExtent getCornerTreatment(
            ShapeSpec shapeAppearance, int index) {
        switch (index) {
            case 1:
                return shapeAppearance.bottomRightCornerSize;
            case 2:
                return shapeAppearance.bottomLeftCornerSize;
            case 3:
                return shapeAppearance.topLeftCornerSize;
            default:
                return shapeAppearance.topRightCornerSize;
        }
    }

    /** Holder of a shared default instance. */
    public static final class DefaultHolder {
        /**
         * One builder shared process-wide; every user of this instance shares its scratch state.
         */
        public static final ShapePathBuilder instance = new ShapePathBuilder();
    }
}
