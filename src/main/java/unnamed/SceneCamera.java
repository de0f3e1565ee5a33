/*
 * Stores a camera's position, target and up vector, and caches its look-at view matrix until a
 * setter marks it dirty. follow attaches the camera to a matrix with a mode, direction, distance
 * and offset. update then moves the position, target and up vector each frame according to that
 * mode. Subclasses come from create and supply setScale. Four static scratch vectors are shared by
 * all camera instances.
 */
package unnamed;

public abstract class SceneCamera {
   public RenderScene owner;
   public Vector3 position;
   public Vector3 target;
   public Vector3 up;
   public float followDist;
   public float fade;
   public Vector3 targetPos;
   public Vector3 targetOffset;
   public float smoothing;
   public int scaleDivisor;
   /** Angle of view in degrees. */
   public float fieldOfView;
   public float nearDist;
   public float farDist;
   public int screenWidth;
   public int screenHeight;
   private float prevFade;
   private int mode;
   /**
    * Set by every setter. Assigning the vector fields directly bypasses it, so the cached view
    * matrix would go stale.
    */
   private boolean dirty;
   private Matrix4 viewMatrix;
   private Matrix4 cameraMatrix;
   private static Vector3 tmpPos;
   private static Vector3 tmpDir;
   private static Vector3 tmpDelta;
   private static Vector3 tmpRight;

   static {
      tmpPos = new Vector3();
      tmpDelta = new Vector3();
      tmpDir = new Vector3();
      tmpRight = new Vector3();
   }

   /**
    * Type 0 gives SoftwareCamera, type 1 gives CameraNode, and any other type gives null. The
    * subclass constructors take mode before fov, near and far.
    */
   public static SceneCamera create(int type, RenderScene scene, int width, int height, float fov, float near, float far, int mode) {
      switch(type) {
      case 0:
         return new SoftwareCamera(scene, width, height, mode, fov, near, far);
      case 1:
         return new CameraNode(scene, width, height, mode, fov, near, far);
      default:
         return null;
      }
   }

   /**
    * By default the camera sits at z = -10, looks at the origin with +y up, and is attached to no
    * matrix until follow is called.
    */
   public SceneCamera(RenderScene owner, int mode) {
      this.position = new Vector3();
      this.target = new Vector3();
      this.up = new Vector3();
      this.targetPos = new Vector3();
      this.targetOffset = new Vector3();
      this.viewMatrix = new Matrix4();
      this.owner = owner;
      this.position.set(0.0F, 0.0F, -10.0F);
      this.target.set(0.0F, 0.0F, 0.0F);
      this.up.set(0.0F, 1.0F, 0.0F);
      this.dirty = true;
      this.followDist = 10.0F;
      this.fade = 0.0F;
      this.mode = mode;
   }

   public void dispose() {
      this.owner = null;
      this.position = null;
      this.target = null;
      this.up = null;
      this.targetPos = null;
      this.targetOffset = null;
      this.viewMatrix = null;
      this.cameraMatrix = null;
   }

   public abstract void setScale(float x, float y, float z);

   public final int getScreenRatio() {
      // The result is a fixed-point value with 10 fraction bits. For example, width 240 and
      // divisor 1 give 120 << 10 = 122880. A zero divisor throws ArithmeticException.
      return (this.screenWidth >> 1 << 10) / this.scaleDivisor;
   }

   public final Matrix4 getViewMatrix() {
      if(this.dirty) {
         this.viewMatrix.lookAt(this.position, this.target, this.up, true);
         this.dirty = false;
      }

      return this.viewMatrix;
   }

   public final void setPosition(Vector3 value) {
      this.position.x = value.x;
      this.position.y = value.y;
      this.position.z = value.z;
      this.dirty = true;
   }

   public final void setTarget(Vector3 value) {
      this.target.x = value.x;
      this.target.y = value.y;
      this.target.z = value.z;
      this.dirty = true;
   }

   public final void setUp(float x, float y, float z) {
      this.up.x = x;
      this.up.y = y;
      this.up.z = z;
      this.dirty = true;
   }

   public final void setUpVector(Vector3 value) {
      this.up.x = value.x;
      this.up.y = value.y;
      this.up.z = value.z;
      this.dirty = true;
   }

   /**
    * Mode -2 detaches the camera, and update then does nothing. Any other mode keeps a reference
    * to the matrix. The direction is normalised except in mode -1, where it is added as a raw
    * offset. Mode 0 places the camera immediately.
    */
   public final void follow(int mode, Matrix4 matrix, float distance, float fade, Vector3 direction, Vector3 offset) {
      this.mode = mode;
      if(this.mode == -2) {
         this.cameraMatrix = null;
      } else {
         this.cameraMatrix = matrix;
         this.followDist = distance;
         this.fade = fade;
         // prevFade keeps the fade value given here, and modes 5-7 always measure from it.
         this.prevFade = fade;
         if(mode != -1) {
            direction.normalize();
         }

         this.targetPos.set(direction);
         if(offset != null) {
            this.targetOffset.set(offset);
         } else {
            this.targetOffset.set(0.0F, 0.0F, 0.0F);
         }

         if(this.mode == 0) {
            this.updateFollow();
         }
      }

   }

   /**
    * The camera is placed followDist behind the direction in the matrix's space, with up reset to
    * world +y. A zero distance leaves it untouched.
    */
   private void updateFollow() {
      if(this.followDist == 0.0F) {
         return;
      }

      tmpPos.set(this.targetPos);
      tmpPos.scale(-this.followDist);
      this.cameraMatrix.transform(tmpPos);
      this.setPosition(tmpPos);
      tmpPos.set(0.0F, 1.0F, 0.0F);
      this.setUpVector(tmpPos);
   }

   public final void update(float deltaTime) {
      if(this.mode != -2 && this.cameraMatrix != null) {
         switch(this.mode) {
         case -1:
            // The target is the matrix translation plus the direction and offset, and the position
            // does not move.
            this.cameraMatrix.getTranslation(tmpPos);
            tmpPos.add(this.targetPos);
            tmpRight.setSum(tmpPos, this.targetOffset);
            this.setTarget(tmpRight);
            return;
         case 0:
            this.cameraMatrix.getTranslation(tmpPos);
            tmpRight.setSum(tmpPos, this.targetOffset);
            this.setTarget(tmpRight);
            tmpPos.subtract(this.position);
            // The camera snaps back only after drifting beyond followDist. With followDist 10, a
            // squared distance of 144 > 100 triggers it.
            if(tmpPos.lengthSquared() > this.followDist * this.followDist) {
               this.updateFollow();
               return;
            }
            break;
         case 1:
         case 2:
         case 3:
            this.cameraMatrix.getTranslation(tmpPos);
            tmpRight.setSum(tmpPos, this.targetOffset);
            this.setTarget(tmpRight);
            tmpDelta.set(this.targetPos);
            this.cameraMatrix.transformDirection(tmpDelta);
            // Mode 2 keeps only the transformed y component and a tiny negative z. Modes 1 and 3
            // replace y with the untransformed direction's y.
            if(this.mode == 2) {
               tmpDelta.x = 0.0F;
               tmpDelta.z = -1.0E-3F;
            } else {
               tmpDelta.y = this.targetPos.y;
            }

            // The length check skips normalising a zero vector, which leaves the position at the
            // translation.
            if(tmpDelta.lengthSquared() > 1.0E-18F) {
               tmpDelta.normalize();
               tmpDelta.scale(this.followDist);
               tmpPos.add(tmpDelta);
            }

            this.setPosition(tmpPos);
            this.setUp(0.0F, 1.0F, 0.0F);
            return;
         case 4:
            tmpPos.setScaled(this.followDist, this.targetPos);
            this.cameraMatrix.transform(tmpPos);
            this.setPosition(tmpPos);
            // The look distance is the average of the position's absolute coordinates, with a
            // floor of 10. For example, (30, 0, -60) gives about 30.
            float lookDistance = (Math.abs(tmpPos.x) + Math.abs(tmpPos.y) + Math.abs(tmpPos.z)) * 0.33333F;
            if(lookDistance < 10.0F) {
               lookDistance = 10.0F;
            }

            tmpPos.setScaled(lookDistance, this.targetPos);
            this.cameraMatrix.transform(tmpPos);
            this.setTarget(tmpPos);
            tmpPos.set(0.0F, 1.0F, 0.0F);
            this.cameraMatrix.transformDirection(tmpPos);
            this.setUpVector(tmpPos);
            break;
         case 5:
         case 6:
         case 7:
            // A fade of 0 gives weight 1, and a fade of 100 gives weight 0.
            float weight = 1.0F - this.fade * 0.01F;
            this.cameraMatrix.getTranslation(tmpPos);
            tmpRight.setSum(tmpPos, this.targetOffset);
            this.setTarget(tmpRight);
            tmpPos.set(this.targetPos);
            tmpPos.scale(this.followDist);
            // Mode 7 offsets the goal from the target in world axes, while modes 5 and 6 transform
            // the goal by the matrix.
            if(this.mode == 7) {
               tmpPos.add(this.target);
            } else {
               this.cameraMatrix.transform(tmpPos);
            }

            tmpDelta.set(this.position);
            tmpDelta.rotateAround(tmpPos, weight);
            this.setPosition(tmpDelta);
            tmpDir.setDifference(this.position, this.target);
            float distSq = this.followDist * this.followDist;
            // The fade is recomputed from prevFade each frame, not accumulated. For example,
            // followDist 10, squared distance 121 and deltaTime 1 give a stretch of 0.21, so a
            // prevFade of 50 gives a fade of 49.79.
            float stretch = (tmpDir.lengthSquared() - distSq) / distSq * deltaTime;
            this.fade = this.prevFade - stretch;
            this.fade = MathUtil.clampFloat(this.fade, 0.0F, 100.0F);
            tmpPos.set(0.0F, 1.0F, 0.0F);
            if(this.mode == 6) {
               this.cameraMatrix.transformDirection(tmpPos);
               tmpDelta.set(this.up);
               tmpDelta.rotateAround(tmpPos, weight);
               this.setUpVector(tmpDelta);
               return;
            }

            this.setUpVector(tmpPos);
            return;
         default:
            break;
         }
      }
   }
}
