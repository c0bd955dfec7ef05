/*
 * Positioned scene object holding named attachments (Body) paired index by index with LayoutWidget
 * bones, plus a local frame of forward (dir), side and up vectors. rotateBy rebuilds that frame
 * from the angles in sizeY, sizeZ and sizeW; lookAt and lookAtNode set those angles toward a
 * target and then call it, and moveForward and moveSideways walk along the frame. The snap methods
 * pick a Triangle layer for each bone and store its surface and that surface's behavior font on
 * the bone. Before any per-attachment method runs, attachments and bones must be set, with bones
 * at least as long as attachments.
 */
package app.layout;

import app.font2.Triangle;
import app.render.Body;
import app.render.ImageTexture;
import app.render.ModelRenderer;
import app.shader.Matrix4;
import java.util.ArrayList;
import java.util.HashSet;

public class SceneNode extends SceneNode2 {
	public static float[] lightDirection = {-0.5f, 0.9f, 0.6f};
	public static float[] lightPosition = {0f, 0f, 3f};
	/** Light position handed to the shaders (vLightPos). */
	public static float[] cameraOffset = {0f, 0f, 3f};
	public Body[] attachments;
	public LayoutWidget[] bones;
	public Color pivot;
	public Matrix4 tmpVector = new Matrix4();
	public boolean active2 = true;
	public boolean finished = false;
	public boolean initialized = false;
	public int frameCounter= 0;
	public float ambientColor[] = {1,1,1,1};
	public float diffuseColor[] = {1,1,1,1};
	public float emissiveColor[] = {0,0,0,0};
	public float specularColor[] = {0,0,0,0};
	public boolean hasShadow = false;
	// Order in which ModelRenderer applies pitch (sizeY), heading (sizeZ) and roll (sizeW).
	public boolean rotationOrderXYZ = false;
	public boolean rotationOrderYXZ = true;
	// Bodies outside the camera's view are skipped when frustumCulling is on; cullingMargin is
	// the Camera.testVisibility test type.
	public boolean frustumCulling = false;
	public int cullingMargin = 1;
	public boolean cullBackFaces = true;
	
	/**
	 * Default frame: forward along -Z, side along +Y, up along +X, the same frame rotateBy
	 * produces for all-zero angles.
	 */
	public float dirX = 0f;
	public float dirY = 0f;
	public float dirZ = -1f;
	public float sideX = 0f;
	public float sideY = 1f;
	public float sideZ = 0f;
	/** Sideways shift (along side) for a camera placed at this node; the result screen reads it. */
	public float sideOffset = 0f;
	public float upX = 1f;
	public float upY = 0f;
	public float upZ = 0f;
	public boolean loopAnimation = true;
	public int repeatCount = 1;

	public ImageTexture targetBone = null;
	public LayoutWidget targetNode = null;
	public boolean paused = false;
	public boolean reversed = false;

	public HashSet<String> tags = new HashSet<>();

	public SceneNode(float x, float y, float z) {
		super(null, x, y, z);
		setSize(ModelRenderer.INSTANCE);
	}
	
	/**
	 * For each bone whose attachment name starts with one of keys, or every bone when keys is
	 * null, finds the layer whose surface centre is nearest the bone's world position.
	 */
	public final void snapToNearestMatching(Triangle[] arrLayers, String[] keys) {
		for (int i = 0; i < attachments.length; i++) {
			Body bone = attachments[i];
			LayoutWidget obj = bones[i];
			// Only targetBone is cleared; targetNode keeps its previous value when no layer is
			// found.
			obj.targetBone = null;
			boolean skip = true;
			if (keys == null)
				skip = false;
			else
				for (String key: keys)
					if (bone.name != null && bone.name.startsWith(key))
						skip = false;
			if (skip) continue;
			Triangle nearest = null;
			float nearestDistance = Float.MAX_VALUE;
			// World position of the bone: its centre plus this node's position.
			final float _x = obj.centerX + posX;
			final float _y = obj.centerY + posY;
			final float _z = obj.centerZ + posZ;
			for (Triangle lay : arrLayers) {
				SceneNode2 so = lay.surface;
				final float lx = so.centerX;
				final float ly = so.centerY;
				final float lz = so.centerZ;
				final float dy = ly - _y;
				final float dx = lx - _x;
				final float dz = lz - _z;
				// "h" layers only measure the vertical gap once it exceeds one unit
				final float nx = (Boolean.TRUE.equals("h".equals(lay.key)) && Math.sqrt(dy * dy) > 1f) ? dy
						: (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
				// With keys given, only layers above the bone (dy > 0) can win; with keys null any
				// layer can. The strict comparison keeps the earlier layer on a tie.
				if (((dy >0) && (nx < nearestDistance)) || ((keys == null) && (nx < nearestDistance))) {
					nearestDistance = nx;
					nearest = lay;
				}
			}
			if (nearest != null) {
				LayoutWidget node = nearest.surface;
				obj.targetBone = node.behavior.font;
				obj.targetNode = node;
			}
		}
	}

	/**
	 * For each bone, picks the closest layer above it whose surface box contains the bone's world
	 * X and Z, measured by the vertical gap only: a bone at y 1 under boxes centred at y 4 and y 2
	 * takes the one at 2.
	 */
	public final void snapToNearest(Triangle[] arrLayers) {
		for (int i = 0; i < attachments.length; i++) {
			LayoutWidget obj = bones[i];
			obj.targetBone = null;
			Triangle nearest = null;
			float nearestDistance = Float.MAX_VALUE;
			final float _x = obj.centerX + posX;
			final float _y = obj.centerY + posY;
			final float _z = obj.centerZ + posZ;
			for (Triangle lay: arrLayers) {
				SceneNode2 so = lay.surface;
				final float lx = so.minX;
				final float lz = so.minZ;
				final float rx = so.maxX;
				final float rz = so.maxZ;
				// Strict bounds: a bone lying exactly on a box edge matches nothing.
				if ((_x > lx) && (_x < rx) && (_z > lz) && (_z < rz)) {
					float dy = so.centerY - _y;
					float nx = (float) Math.sqrt(dy * dy);
					if ((dy > 0) && (nx < nearestDistance)) {
						nearestDistance = nx;
						nearest = lay;
					}
				}
			}
			if (nearest != null) {
				LayoutWidget node = nearest.surface;
				obj.targetBone = node.behavior.font;
				obj.targetNode = node;
			}
		}
	}

	/**
	 * Builds a node of the same runtime class through its no-argument constructor, falling back to
	 * a plain SceneNode if that throws. The attachments array is shared, each bone is cloned, and
	 * only visible and boundsDepth are copied; other fields keep what the new instance's
	 * constructor set.
	 */
	@Override
	public SceneNode clone() {
		SceneNode obj;
		try {
			obj = getClass().newInstance();
		} catch (Exception e) {
			obj = new SceneNode(0, 0, 0);
		}
		obj.attachments = attachments;
		LayoutWidget[] newBones = new LayoutWidget[bones.length];
		for (int i = 0; i < bones.length; i++)
			newBones[i] = bones[i].clone();
		obj.bones = newBones;
		obj.visible = visible;
		obj.boundsDepth = boundsDepth;
		return obj;
	}

	public SceneNode()
	{
		this(0, 0, 0);
	}

	/**
	 * Also starts a fresh tag set and marks the node initialized.
	 */
	public SceneNode(float x, float y, float z, boolean i, int j) {
		this(x, y, z);
			tags = new HashSet<>();
			initialized = true;
			frameCounter=0;		
		}
	
	/**
	 * With the default side (0, 1, 0), moveSideways(2) raises posY by 2.
	 */
	public final void moveSideways(float n) {
		posX += n * sideX;
		posY += n * sideY;
		posZ += n * sideZ;
	}
	
	public final void resetSide() {
		sideX = 0f;
		sideY = 1f;
		sideZ = 0f;
	}
	
	/**
	 * Adds a to the heading and rebuilds dir, up and side from the three stored angles in degrees.
	 * Each call starts from the default forward (0, 0, -1), not the current vectors, so the frame
	 * depends only on the angles.
	 */
	public final void rotateBy(float a) {
		// around left
		sizeY += 0f;

		// around up
		sizeZ += a;

		// around front
		sizeW += 0f;
		float _rx = sizeY * (float)(Math.PI / 180);
		float _ry = sizeW * (float)(Math.PI / 180);
		float _rz = sizeZ * (float)(Math.PI / 180);

		{// heading: rebuild the forward vector, then the up vector from it
		float cos = (float)Math.cos(_rz);
		float sin = (float)Math.sin(_rz);
		// Heading 90 gives cos 0, sin 1, so dir becomes (-1, 0, 0) and up = (-dirZ, 0, dirX)
		// becomes (0, 0, -1).
		float rxx = cos * 0f - sin * 1f;
		float ryx = cos * 0f - sin * 0f;
		float rzx = cos * -1f - sin * 0f;
		// normalize
		float len = (float) Math.sqrt(rxx * rxx + ryx * ryx + rzx * rzx);
		// The guard zeroes a near-zero vector instead of dividing by a length within 0.002 of
		// zero.
		if (len < 0.002f && len > -0.002f) {
			dirX = 0f;
			dirY = 0f;
			dirZ = 0f;
		} else {
			dirX = rxx / len;
			dirY = ryx / len;
			dirZ = rzx / len;
		}

		upX = dirY * 0f - dirZ * 1f;
		upY = dirZ * 0f - dirX * 0f;
		upZ = dirX * 1f - dirY * 0f;
		}

		{// pitch: tilt the forward vector
		float cos = (float)Math.cos(_rx);
		float sin = (float)Math.sin(_rx);
		// dirY is 0 after the heading step, so dir becomes (dirX·cos, sin, dirZ·cos): pitch 90
		// points it straight up at (0, 1, 0).
		float rxx = dirX * cos + sin * 0f;
		float ryx = sin * 1f + dirY * cos;
		float rzx = dirZ * cos + sin * 0f;
		// normalize
		float len = (float) Math.sqrt(rxx * rxx + ryx * ryx + rzx * rzx);
		if (len < 0.002f && len > -0.002f) {
			dirX = 0f;
			dirY = 0f;
			dirZ = 0f;
		} else {
			dirX = rxx / len;
			dirY = ryx / len;
			dirZ = rzx / len;
		}

		// side = -(dir × up); for heading 0 and pitch 0 this gives (0, 1, 0), the default.
		sideX = -(dirY * upZ - dirZ * upY);
		sideY = -(dirZ * upX - dirX * upZ);
		sideZ = -(dirX * upY - dirY * upX);
		}
	
		{// roll: turn the up vector towards the side vector
		float cos = (float)Math.cos(_ry);
		float sin = (float)Math.sin(_ry);
		// Roll 90 from the default frame turns up to (0, 1, 0), and side is then rebuilt as (-1,
		// 0, 0).
		float rxf_ = sideX * sin + upX * cos;
		float ryf_ = sideY * sin + upY * cos;
		float rzf_ = sideZ * sin + upZ * cos;

		float rps = (float)Math.sqrt(rxf_*rxf_ + ryf_*ryf_ + rzf_*rzf_);

		if (rps < 0.002f && rps > -0.002f) {
			upX = 0f;
			upY = 0f;
			upZ = 0f;
		} else {
			upX = rxf_ / rps;
			upY = ryf_ / rps;
			upZ = rzf_ / rps;
		}

		sideX = -(dirY * upZ - dirZ * upY);
		sideY = -(dirZ * upX - dirX * upZ);
		sideZ = -(dirX * upY - dirY * upX);
		}
	}

	/**
	 * Heading is atan2 of the negated X and Z offsets, so a target along -Z gives 0 and one along
	 * -X gives 90, which rotateBy turns into dir (-1, 0, 0). Pitch is the elevation over the
	 * horizontal distance: 1 up at 1 across gives 45. Roll is reset and rotateBy(0) rebuilds the
	 * frame.
	 */
	public final void lookAt(float ax, float ay, float az) {
		float nx = ax - posX;
		float ny = ay - posY;
		float nz = az - posZ;
		float dist = (float) Math.sqrt(nx * nx + nz * nz);

		// radians to degrees, with the factor in float precision
		double h = Math.atan2(-nx, -nz);
		float hd = (float) (h * 57.2957763671875);
		double pitchStep = Math.atan2(ny, dist);
		float pitchDeg = (float) (pitchStep * 57.2957763671875);

		sizeZ = hd;
		sizeY = pitchDeg;
		sizeW = 0f;

		rotateBy(0f);
	}

	/**
	 * Same as lookAt toward the other node's position, with the offsets computed in double.
	 */
	public final void lookAtNode(SceneNode sn) {
		double nx = sn.posX - posX;
		double ny = sn.posY - posY;
		double nz = sn.posZ - posZ;
		float dist = (float) Math.sqrt(nx * nx + nz * nz);

		// radians to degrees, with the factor in float precision
		double h = Math.atan2(-nx, -nz);
		float hd = (float) (h * 57.2957763671875);
		double pitchStep = Math.atan2(ny, dist);
		float pitchDeg = (float) (pitchStep * 57.2957763671875);

		sizeZ = hd;
		sizeY = pitchDeg;
		sizeW = 0f;

		rotateBy(0f);
	}

	/**
	 * Adds a to sizeY and turns dir toward side by a degrees, keeping up and then rebuilding side.
	 * From the default frame yaw(90) moves dir from (0, 0, -1) to (0, 1, 0), the same dir rotateBy
	 * gives for pitch 90.
	 */
	public final void yaw(float a) {
		sizeY += a;
	
		float dx = (float)(dirX * Math.cos(a * (float)(Math.PI / 180)) + sideX * Math.sin(a * (float)(Math.PI / 180)));
		float dy = (float)(dirY * Math.cos(a * (float)(Math.PI / 180)) + sideY * Math.sin(a * (float)(Math.PI / 180)));
		float dz = (float)(dirZ * Math.cos(a * (float)(Math.PI / 180)) + sideZ * Math.sin(a * (float)(Math.PI / 180)));
		
		// normalize
		float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 0.002f && len > -0.002f) {
			dirX = 0f;
			dirY = 0f;
			dirZ = 0f;
		} else {
			dirX = dx / len;
			dirY = dy / len;
			dirZ = dz / len;
		}


		sideX = -(dirY * upZ - dirZ * upY);
		sideY = -(dirZ * upX - dirX * upZ);
		sideZ = -(dirX * upY - dirY * upX);
		
	}

	public final void setDirection(float dx, float dy, float dz) {
		dirX = dx;
		dirY = dy;
		dirZ = dz;
	}
	
	
	
	public final void setBones(LayoutWidget[] attachments) {
		this.bones = attachments;
	}
	
	public final void setAttachments(Body[] attachments) {
		this.attachments = attachments;
	}
	
	public final void setPivotForBones(Color pivot) {
		// Each non-null bone gets its own new Color built from pivot's red, green and blue, so
		// later edits to one bone's pivot do not reach the others.
		for (LayoutWidget b : bones)
			if (b != null)
				b.pivot = new Color(pivot.red, pivot.green, pivot.blue);
	}

	public final void setPosition(float x, float y, float z) {
		this.posX = x;
		this.posY = y;
		this.posZ = z;
		this.rotX = x;
		this.rotY = y;
		this.rotZ = z;
	}
	
	public final void copyPosition(SceneNode b) {
		this.posX = b.posX;
		this.posY = b.posY;
		this.posZ = b.posZ;
	}
	
	public final void finish() {
		active2 = false;
		finished =true;
	}
	
	public final void addTag(String tag) {
		tags.add(tag);
	}
	
	/**
	 * Keeps the bones whose attachment has no name or a name starting with none of the prefixes.
	 */
	public final WidgetGroup excludePrefixes(String[] prefixes) {
		ArrayList<LayoutWidget> res = new ArrayList<LayoutWidget>();
        for (int i=0;i<attachments.length; i++)
		{	
			Body sa = attachments[i];
			boolean withPrefix = false;
			for(String prefix : prefixes)
				if (sa.name != null && sa.name.startsWith(prefix)) {
					withPrefix = true;
					break;
				}
			if (!withPrefix)
				res.add(bones[i]);
		}
		return new WidgetGroup(res);
	}
	
	/**
	 * n must not be null because equals is called on it; attachments with null names never match.
	 */
	public final Body findAttachment(String n) {
        for (int i=0;i<attachments.length; i++)
		{	
			Body sa = attachments[i];
			if (n.equals(sa.name))
					return sa;
		}
		return null;
	}
		
	/**
	 * Unnamed attachments are left out.
	 */
	public final WidgetGroup childrenWithPrefix(String prefix) {
		ArrayList<LayoutWidget> res = new ArrayList<LayoutWidget>();
        for (int i=0;i<attachments.length; i++)
		{	
			Body sa = attachments[i];
			if (sa.name != null && sa.name.startsWith(prefix))
				res.add(bones[i]);
		}
		return new WidgetGroup(res);
	}
	
	/**
	 * Returns the bone paired with the first attachment named "internal", or null when there is
	 * none.
	 */
	public final LayoutWidget getInternalChild() {
		for (int i=0;i<attachments.length; i++)
		{	
			Body sa = attachments[i];
			if ("internal".equals(sa.name))
					return bones[i];
		}
		return null;
	}
	
	public final Body[] getAttachments() {
		return attachments;
	}
	
	/**
	 * With the default dir (0, 0, -1), moveForward(2) lowers posZ by 2.
	 */
	public final void moveForward(float n) {
		posX += n * dirX;
		posY += n * dirY;
		posZ += n * dirZ;
	}

}
