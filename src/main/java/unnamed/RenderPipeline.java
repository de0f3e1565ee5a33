/*
 * Abstract base for renderers bound to a RenderScene, with a factory that chooses the subclass by
 * type. It holds a 128-capacity object queue released by reset and a quicksort that orders meshes
 * by descending sortKey. applyCamera builds camera transforms using static scratch vectors and a
 * matrix shared by every call, so calls must not overlap.
 */
package unnamed;

/**
 * Construction needs a non-null scene, whose frame buffer is captured once as renderState.
 */
public abstract class RenderPipeline extends Actor {

	public RenderScene scene;
	public boolean visible;
	public int sortKey;
	public int flags;
	public int layerIndex;
	public Bitmap renderState;
	public ObjectQueue objectQueue;
	public SpriteNode sprite;
	public int drawCount;
	public int clipCount;
	/** Frames rendered, counting those with a positive time step. */
	public int frameCounter;
	/** Near and far limits in 16.16 fixed point. */
	public int nearLimit;
	public int farLimit;
	/** Nodes drawn in the last frame. */
	public int visitedCount;

	public abstract void render(RenderNode node);

	public RenderPipeline(int type, RenderScene scene) {
		super(type);
		this.scene = scene;
		this.renderState = scene.getSurface();
		objectQueue = new ObjectQueue(128, "RenderPipeline.objectQueue");
	}

	public void reset() {
		scene = null;
		objectQueue.release();
		objectQueue = null;
		super.reset();
	}

	/**
	 * Type 1 builds a SceneRenderer, 0 an OmniRenderer; any other type gives null.
	 */
	public static RenderPipeline create(int type, RenderScene scene) {
		RenderPipeline out;

		switch (type) {
		case 1:
			out = new SceneRenderer(scene);
			break;
		case 0:
			out = new OmniRenderer(scene);
			break;
		default:
			out = null;
		}

		return out;
	}


	/**
	 * Quicksorts the meshes by descending depth.
	 */
	public final void sortByDepth(Object[] items, int offset, int _low, int _high) {
		int low  = _low;
		int high = _high;
		// The pivot is the mean of the first and last keys, not a middle element. Example: keys 1,
		// 5, 3 give pivot 2; one swap gives 3, 5, 1, and the recursive call on 3, 5 leaves 5, 3,
		// 1.
		int mid  = (((Mesh) items[offset + _low]).sortKey + ((Mesh) items[offset + _high]).sortKey) >> 1;
		do {
			while (((Mesh) items[offset + low]).sortKey > mid) {
				low++;
			}
			for (; ((Mesh) items[offset + high]).sortKey < mid; high--) {
				;
			}
			if (low <= high) {
				Object temp = items[offset + low];
				items[offset + low] = items[offset + high];
				items[offset + high] = temp;
				low++;
				high--;
			}

		} while (high >= low);
		if (_low < high) {
			sortByDepth(items, offset, _low, high);
		}
		if (_high > low) {
			sortByDepth(items, offset, low, _high);
		}
	}

	private static Vector3Math forward = new Vector3Math();
	private static Vector3Math up = new Vector3Math();
	private static Vector3Math right = new Vector3Math();
	private static Matrix4 lookMatrix = new Matrix4();

	public static void applyCamera(int mode_, Matrix4 translation_, Matrix4 rotation_,
								Matrix4 setProduct_) {
		// Mode 2 resets the product to identity; mode 1 rebuilds the rotation around the world up
		// axis; other modes leave the product untouched.
		if (mode_ == 2) {
			setProduct_.setIdentity();
		} else if (mode_ == 1) {
			// Takes the current facing from setProduct_ and forms an orthonormal basis with world
			// up, so forward loses any vertical tilt.
			forward.set(0, 0, 1);
			setProduct_.transformDirection(forward);
			up.set(0, 1, 0);
			right.setCross(up, forward);
			right.normalize();
			forward.setCross(right, up);
			forward.normalize();
			// The basis vectors become the rows of lookMatrix's rotation part.
			lookMatrix.m00 = right.x;
			lookMatrix.m01 = right.y;
			lookMatrix.m02 = right.z;
			lookMatrix.m10 = up.x;
			lookMatrix.m11 = up.y;
			lookMatrix.m12 = up.z;
			lookMatrix.m20 = forward.x;
			lookMatrix.m21 = forward.y;
			lookMatrix.m22 = forward.z;
			rotation_.multiply(lookMatrix);
			// The result is translation times the adjusted rotation.
			setProduct_.setProduct(translation_, rotation_);
		}
		return;
	}
}
