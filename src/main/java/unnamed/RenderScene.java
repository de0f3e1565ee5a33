/*
 * Holds a camera, lights and fog settings for a Scene. At class load, a static block records
 * whether the M3G Graphics3D class can be loaded. initPipeline makes a camera and renderer for the
 * chosen pipeline type, then reloads every group node and sets depth testing on it to match the
 * renderer. dispose releases the lights and camera after the base scene.
 */
package unnamed;

public final class RenderScene extends Scene {
   public SceneCamera camera;
   public ObjectQueue lights = new ObjectQueue(2, "RenderScene.lights");
   public int mode;
   public SceneListener listener2;
   public static boolean m3gAvailable;
   public RenderScene parent;
   public int layer;
   public int layerW;
   public int layerH;
   public int ambientColor;
   public FogSettings fog;

   static {
      m3gAvailable = true;

      try {
         Class.forName("javax.microedition.m3g.Graphics3D");
      } catch (ClassNotFoundException e) {
         m3gAvailable = false;
      }
   }

   public RenderScene(int width, int height, int layerW, int layerH, int backgroundColor, Texture backgroundTexture) {
      this.layer = 2;
      this.width = width;
      this.height = height;
      this.layerW = layerW;
      this.layerH = layerH;
      // Layer sizes below 8 are raised to 8.
      if(this.layerW < 8) {
         this.layerW = 8;
      }

      if(this.layerH < 8) {
         this.layerH = 8;
      }

      this.backgroundColor = backgroundColor;
      this.overlay = backgroundTexture;
   }

   public final void dispose() {
      super.dispose();
      if(this.lights != null) {
         for(int i = this.lights.count - 1; i >= 0; --i) {
            ((LightSource)this.lights.get(i)).dispose();
         }

         this.lights.release();
         this.lights = null;
      }

      if(this.camera != null) {
         this.camera.dispose();
         this.camera = null;
      }

   }

   public final void initPipeline(int type) {
      this.createPipeline(type, true);
   }

   private void createPipeline(int type, boolean reload) {
      // Without groups or a page, no pipeline is made and the camera is left unchanged.
      if(this.groups == null || this.page == null) {
         return;
      }

      // -1 picks the M3G pipeline when the device offers it
      if(type == -1) {
         type = m3gAvailable?1:0;
      }

      String message = "Error: unsupported rendering pipeline implementation.";
      // SceneCamera.create returns null for any type other than 0 or 1; the error is only logged and
      // execution goes on.
      this.camera = SceneCamera.create(type, this, this.layerW, this.layerH, 45.0F, 1.0F, 10000.0F, 0);
      if(this.camera == null) {
         SystemUtil.logError(message);
      }

      this.renderer = RenderPipeline.create(type, this);
      if(this.renderer == null) {
         SystemUtil.logError(message);
      }

      // Depth testing is turned on for any renderer type other than 0.
      boolean depthTest = this.renderer.type != 0;
      int count = this.groups.count;

      for(int i = 0; i < count; ++i) {
         RenderNode node = (RenderNode)this.groups.get(i);
         node.reload(reload);
         node.setDepthTest(depthTest);
      }

      // Old node resources released by reload can be collected here.
      System.gc();
   }

   /**
    * The light's label takes the given name before the light is added to the list.
    */
   public final void addLight(String name, LightSource light) {
      light.label.setString(name);
      this.lights.add(light);
   }
}
