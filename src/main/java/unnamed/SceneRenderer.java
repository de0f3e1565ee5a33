/*
 * Draws a scene each frame through M3G's Graphics3D. update binds the page graphics, sets camera,
 * viewport and lights, then walks enabled nodes, taking them to view space, culling them, choosing
 * level-of-detail meshes and queuing each mesh with a sort key. The sorted queue is drawn in
 * order: applyState sets per-mesh state, and applyMaterial runs only when the surface changes from
 * the previous mesh. A single Appearance, PolygonMode, CompositingMode, Material and Fog are
 * shared by every draw, so any setting not overwritten carries over to the next mesh. reset drops
 * Graphics3D, lights and transforms, so update needs a renderer that has not been reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

/**
 * 3D renderer built on the M3G (Mobile 3D Graphics) API.
 */
public final class SceneRenderer extends RenderPipeline {

	// reused for rendering
	private Graphics g;
	private Graphics3D g3D;
	private CameraNode view;

	private Background bg;
	private Appearance app;
	private PolygonMode polyMode;
	private Material mat;
	private Fog fog;
	private CompositingMode cmode;
	private Light[] lights = new Light[4];
	private Transform[] lightTransforms = new Transform[4];
	/**
	 * Static, so it is shared by all instances; it records the camera last given to setCamera so
	 * update calls setCamera only when the view's camera changes.
	 */
	private static Camera boundCamera;

	// when set, surfaces with an alpha texture are always depth-sorted
	private boolean hiSpec;

	// reused for mesh matrixes
	private Matrix4 m = new Matrix4();
	private Transform t = new Transform();
	private Transform t2 = new Transform();
	private Transform uvTransform = new Transform();
	private float clipMin,
			clipMax;
	private Vector3Math v = new Vector3Math();
	private Vector3Math u = new Vector3Math();
	private Matrix4 viewMatrix = new Matrix4();
	private Matrix4 meshMatrix = new Matrix4();
	private int cullCount;

	public SceneRenderer(RenderScene scene) {
		super(1, scene);
		g = scene.page.getGraphics();
		g3D = Graphics3D.getInstance();

		view = (CameraNode) scene.camera;
		g3D.setCamera(view.camera, null);
		boundCamera = view.camera;

		bg = new Background();
		bg.setColorClearEnable(false);

		app = new Appearance();

		polyMode = new PolygonMode();
		polyMode.setWinding(PolygonMode.WINDING_CCW);
		app.setPolygonMode(polyMode);

		mat = new Material();

		FogSettings fogInfo = scene.fog;
		if (fogInfo != null) {
			fog = new Fog();
			fog.setMode(Fog.LINEAR);
			fog.setColor(fogInfo.color);
			// Negates both distances when depth is inverted, e.g. start 10 and end 50 become -10
			// and -50.
			float fogScale = Config.invertDepth ? -1 : 1;
			fog.setLinear(fogScale * fogInfo.start, fogScale * fogInfo.end);
		} else {
			// Without scene fog, the appearance keeps no fog. applyState only toggles fog per mesh
			// when scene.fog is set.
			app.setFog(null);
		}

		cmode = new CompositingMode();
		app.setCompositingMode(cmode);

		setupLights();

		String model = Config.model;
		// True only when Config.checkDevice is set and the model string contains none of the four
		// listed substrings; in update it stops activated alpha-tested overlays from counting as
		// opaque.
		hiSpec = Config.checkDevice
				&& model.indexOf("w900") == -1
				&& model.indexOf("w950") == -1
				&& model.indexOf("m600") == -1
				&& model.indexOf("p990") == -1;
	}

	/**
	 * Clears the static camera too, so the next renderer's update binds its own camera instead of
	 * skipping setCamera.
	 */
	public final void reset() {
		g3D.resetLights();
		g3D.setCamera(null, null);
		boundCamera = null;
		g3D = null;
		t = null;
		t2 = null;
		for (int i = 0; i < 4; i++) {
			lights[i] = null;
			lightTransforms[i] = null;
		}
		lights = null;
		lightTransforms = null;
		super.reset();
	}

	/**
	 * The ambient light takes Graphics3D index 0, so scene lights sit at indices 1 to 4, which is
	 * why update calls setLight with i + 1. Only the first four scene lights are used, and each
	 * stored transform holds a rotation only.
	 */
	private void setupLights() {
		g3D.resetLights();

		// Ambient light at index 0
		Light ambient = new Light();
		ambient.setMode(Light.AMBIENT);
		ambient.setColor(scene.ambientColor);
		g3D.addLight(ambient, null);

		// Pre-create the four scene lights
		for (int i = 0; i < lights.length; i++) {
			lights[i] = new Light();
			lightTransforms[i] = new Transform();
		}

		ObjectQueue lightSources = scene.lights;
		int lightCount = lightSources.count;
		int freeSlots = 4;
		int lightLimit = Math.min(lightCount, freeSlots);

		Quaternion orientation = new Quaternion();
		Vector3Math forward = new Vector3Math(0, 0, 1);

		for (int i = 0; i < lightLimit; i++) {
			LightSource lightSource = (LightSource) lightSources.get(i);
			Light light = lights[i];
			light.setColor(lightSource.color);
			// Each light points along the rotation that turns +Z onto the source's direction.
			Quaternion.rotationBetween(orientation, forward, lightSource.direction);
			m.setRotation(orientation);
			TextureUtil.setTransform(lightTransforms[i], m);
			g3D.addLight(light, lightTransforms[i]);
		}
	}

	/**
	 * frameCounter advances only for a positive deltaTime and is handed to every node's update;
	 * clearing sprite makes the first queued mesh always apply its material.
	 */
	public final void update(float deltaTime) {
		if (deltaTime > 0) {
			frameCounter++;
		}

		// clear!
		sprite = null;

		scene.paintBackground();

		// The finally block releases the render target even when drawing throws, since Graphics3D
		// stays bound otherwise.
		try {
			g3D.bindTarget(g);

			if (boundCamera != view.camera) {
				g3D.setCamera(view.camera, null);
				boundCamera = view.camera;
			}

			g3D.setViewport(scene.originX, scene.originY,
					view.screenWidth, view.screenHeight);
			g3D.clear(bg);

			clipMin = view.nearDist;
			clipMax = view.farDist;

			viewMatrix.set(view.getViewMatrix());

			// update lights
			if (!visible) {
				int lightCount = scene.lights.count;
				int freeSlots = 4;
				int lightLimit = Math.min(lightCount, freeSlots);
				for (int i = 0; i < lightLimit; i++) {
					m.setRotationScale(viewMatrix);
					TextureUtil.setTransform(t2, m);
					t2.postMultiply(lightTransforms[i]);
					g3D.setLight(i + 1, lights[i], t2);
				}
			}

			// Near and far become 16.16 fixed point to match isCulled, e.g. 0.5 gives 32768.
			nearLimit = (int) (clipMin * 65536.0F);
			farLimit = (int) (clipMax * 65536.0F);

			visitedCount = 0;
			cullCount = 0;
			drawCount = 0;

			// render!
			ObjectQueue nodes = scene.groups;
			int nodeCount = nodes.count;
			for (int i = 0; i < nodeCount; i++) {
				RenderNode node = (RenderNode) nodes.get(i);

				if (!node.enabled) continue;

				node.update(deltaTime, frameCounter);

				// offset gets the node's world translation, while worldMatrix holds the node in
				// view space.
				node.transform.getTranslation(node.offset);
				node.worldMatrix.setProduct(viewMatrix, node.transform);

				if (node.renderMode != 0) {
					applyCamera(node.renderMode, viewMatrix, node.transform, node.worldMatrix);
				}

				node.worldMatrix.getTranslation(v);

				// cullMode 1 tests the whole node by its view-space origin; cullMode 2 tests each
				// mesh further down.
				if (node.cullMode == 1
						&& isCulled(v, node.cullRadius)) {
					continue;
				}

				visitedCount++;

				ObjectQueue meshes = node.meshes;
				int meshCount = meshes.count;

				// pick level of detail by distance
				if (node.lodLevels != null) {
					// The integer cast truncates, so with lodDistance 10 a z of -35 gives 3.5,
					// level 2 and lodLevels[2], while z = -8 gives 0.8, level -1, and keeps the
					// base meshes. Levels past lodCount clamp to the last one.
					float delta = Math.abs(v.z / node.lodDistance);
					int lodLevel = (int) delta - 1;
					if (lodLevel >= 0) {
						if (lodLevel >= node.lodCount) {
							lodLevel = node.lodCount - 1;
						}
						meshes = node.lodLevels[lodLevel];
						meshCount = meshes.count;
					}
				}

				// add meshes
				for (int j = 0; j < meshCount; j++) {
					Mesh mesh = (Mesh) meshes.get(j);

					if (!mesh.active) continue;

					SpriteNode surface = mesh.material;
					boolean hiSpecTmp = hiSpec;

					// Opaque means no transparency and no overlay; without hiSpec an activated,
					// alpha-tested overlay also counts as opaque.
					boolean isBasic = hiSpecTmp
							? (surface.transparency == 0
									&& surface.activeTarget == null)
							: (surface.transparency == 0
									&& (surface.activeTarget == null || surface.activated));

					// The mesh's view position serves the depth key and the per-mesh cull test.
					meshMatrix.setProduct(node.worldMatrix, mesh.transform);
					// Opaque meshes get 67108864 (2^26) plus the surface hash mod 65536, so meshes
					// with the same surface share a key.
					meshMatrix.transformTo(mesh.center, u);

					// determine queue
					if (isBasic) {
						// opaque: group by surface
						mesh.sortKey = 67108864 + (surface.hashCode() % 65536);
					} else {
						// sort by depth
						// Depth is keyed in 1/8 units and each priority step adds 8. For example z
						// = -12.5 with priority 2 gives -100 + 16 = -84.
						mesh.sortKey = (int) (u.z * 8.0f) + (mesh.priority << 3);
					}

					// The sort key is set before this test, so culled meshes still carry a fresh
					// key though they are not queued.
					if (node.cullMode == 2
							&& isCulled(u, mesh.cullRadius)) {
						continue;
					}

					objectQueue.add(mesh);
				}
			}

			// sort
			int count = objectQueue.count;
			if (count != 0) {
				// The upper bound is inclusive, hence count - 1.
				sortByDepth(objectQueue.items, objectQueue.offset, 0, count - 1);
			}

			// Once the first transparent mesh switches blending to ALPHA, it stays on for every
			// later mesh this frame, and depth writes stay off if disabled there.
			boolean first = true;
			cmode.setDepthWriteEnable(true);
			cmode.setBlending(CompositingMode.REPLACE);

			// render elements in order
			for (int i = 0; i < count; i++) {
				Mesh mesh = (Mesh) objectQueue.get(i);

				SpriteNode surface = mesh.material;
				boolean isTransparent = surface.transparency != 0
						|| (surface.activeTarget != null && !surface.activated);

				if (first && isTransparent) {
					first = false;
					cmode.setBlending(CompositingMode.ALPHA);
					int filter = surface.shading;
					if (filter == 1
							|| filter == 3
							|| surface.activated) {
						// modes 1 and 3 and alpha-tested surfaces keep depth writes
					} else {
						cmode.setDepthWriteEnable(false);
					}
				}

				// meshMatrix was overwritten during queuing, so it is rebuilt here for applyState
				// and applyMaterial to read.
				meshMatrix.setProduct(mesh.owner.worldMatrix, mesh.transform);

				applyState(mesh);

				if (sprite != surface) {
					sprite = surface;
					applyMaterial(surface);
				}

				drawItem(mesh);
			}

			// Restores depth writes on the shared mode so the next frame starts writing depth; the
			// queue is then emptied for the next frame.
			cmode.setDepthWriteEnable(true);

			objectQueue.clear();
		} finally {
			g3D.releaseTarget();
		}
	}

	/**
	 * Works in 16.16 fixed point with the radius padded by 10%. The point must lie between
	 * nearLimit - r and farLimit + r in z, and |x| - r and |y| - r must each stay within
	 * scaleDivisor * (|z + r| >> 10). For z = -10 and radius 1, r = 72089 and |z + r| >> 10 = 569,
	 * so the limit is 569 times scaleDivisor.
	 */
	private boolean isCulled(Vector3Math pos, float radius) {
		radius *= 1.1f;

		int r = (int) (radius * 65536.0F);

		int z = (int) (pos.z * 65536.0F);

		if (z <= farLimit + r && z >= nearLimit - r) {
			int x = (int) (pos.x * 65536.0F);
			int y = (int) (pos.y * 65536.0F);
			int focal = scene.camera.scaleDivisor;
			int limit = focal * (Math.abs((z + r)) >> 10);

			int ax = Math.abs(x);
			int ay = Math.abs(y);

			if (ax - r <= limit && ay - r <= limit) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the state each mesh needs before drawing; t receives meshMatrix here and drawItem draws
	 * with it, so this must run first. Vertex alpha is 255 - transparency, e.g. 64 gives 191.
	 */
	private void applyState(Mesh mesh) {
		polyMode.setPerspectiveCorrectionEnable(mesh.perspectiveCorrection);

		SpriteNode surface = mesh.material;

		// vertex color
		mesh.vertexBuffer.setDefaultColor(ColorUtil.withAlpha(surface.color, 255 - surface.transparency));

		// mesh transform
		TextureUtil.setTransform(t, meshMatrix);

		// per-mesh fog toggle
		if (scene.fog != null) {
			app.setFog(mesh.fogEnabled ? fog : null);
		}

		// depth offset
		int offset = (int) (mesh.depthOffset * 65536.0F);
		cmode.setDepthOffset(0, offset);

		// lighting normals required?
		int shadingMode = surface.shading;
		// Shading modes above 2 are lit, so normals are computed or built on demand.
		boolean isMdl = shadingMode > 2;

		if (isMdl) {
			if (mesh.vertexNormals == null) {
				mesh.computeNormals();
			}
			if (mesh.vertexBuffer.getNormals() == null) {
				mesh.buildNormals();
			}
		}

		// sprite or model?
		if (surface.image != null && shadingMode == 5) {
			if (mesh.state != 3) {
				mesh.state = 3;
				mesh.updateGeometry();
			}
		} else if (mesh.state != 2) {
			mesh.state = 2;
			if (surface.pendingTarget != null || surface.activeTarget != null) {
				mesh.updateGeometry();
			}
		}
	}

	/**
	 * Pushes a surface's texture, blending and material settings into the shared Appearance.
	 */
	private void applyMaterial(SpriteNode surface) {
		int shadingMode = surface.shading;
		boolean spriteMode = shadingMode == 5;
		Texture baseTex = surface.pendingTarget;
		Texture overlayTex = surface.activeTarget;
		Texture spriteImg = spriteMode ? surface.image : null;
		boolean isMdl = shadingMode > 2;

		app.setMaterial(isMdl ? mat : null);

		// copy
		int color = surface.color;
		int alpha = surface.transparency;
		int shadingFilter = shadingMode;

		// Forcing alpha to 0 here also means mode 3's diffuse alpha below is 0 unless an overlay
		// sets it to 255.
		if (shadingFilter == 1
				|| shadingFilter == 3) {
			// modes 1 and 3 ignore transparency
			alpha = 0;
		}

		boolean isTex = baseTex != null || overlayTex != null || spriteImg != null;
		cmode.setAlphaThreshold(0f);
		polyMode.setShading(surface.flatShading ? PolygonMode.SHADE_FLAT : PolygonMode.SHADE_SMOOTH);
		polyMode.setCulling(surface.doubleSided ? PolygonMode.CULL_NONE : PolygonMode.CULL_BACK);

		if (isTex) {
			// combine base diffuse with alpha mask (if provided)
			if (overlayTex != null) {

				if (surface.activated) {
					// alpha threshold test
					cmode.setAlphaThreshold(0.5f); // 50%
				} else {
					TextureUtil.blendFrames(baseTex, overlayTex, alpha);
				}

				// An overlay with no base texture is uploaded as alpha only and blended with
				// FUNC_BLEND.
				if (baseTex == null) {
					TextureUtil.uploadTexture(overlayTex, Image2D.ALPHA);
					overlayTex.getBitmap().texture.setBlending(Texture2D.FUNC_BLEND);
				}

				alpha = 255;
			} else {
				// base diffuse only
				TextureUtil.blendFrames(baseTex, null, alpha);
			}

			if (baseTex != null) {
				TextureUtil.uploadTexture(baseTex, Image2D.RGBA);
				int c2 = ColorUtil.toGray(color);
				// With a base texture the surface color is turned gray and modulated by 0x808080.
				color = ColorUtil.modulate(c2, 0x808080);
			}

			if (spriteImg != null) {
				color = 0xffffff;
				TextureUtil.blendFrames(spriteImg, null, alpha);
				TextureUtil.uploadTexture(spriteImg, Image2D.RGBA);
				spriteImg.getBitmap().texture.setBlending(Texture2D.FUNC_MODULATE);
			}

			// apply UV animation
			Texture2D img = null;
			// The texture that takes the UV transform and slot 0 is the sprite first, then the
			// base, then the overlay.
			if (spriteImg != null) {
				img = spriteImg.getBitmap().texture;
			} else if (baseTex != null) {
				img = baseTex.getBitmap().texture;
			} else if (overlayTex != null) {
				img = overlayTex.getBitmap().texture;
			}

			int u1 = surface.uOffset;
			int v1 = surface.vOffset;
			boolean hasUVAnim = u1 != 0 || v1 != 0;
			boolean hasSprite3D = spriteImg != null && spriteMode;
			// only update if transform is necessary
			if (hasUVAnim || hasSprite3D) {
				uvTransform.setIdentity();

				if (hasSprite3D) {
					// remove translation
					m.setRotationScale(meshMatrix);
					TextureUtil.setTransform(t2, m);
					uvTransform.postMultiply(t2);
				}
				if (hasUVAnim) {
					// 16.16 fixed point offsets
					float du = u1 * 1.5258789e-05F;
					float dv = v1 * 1.5258789e-05F;
					uvTransform.postTranslate(du, dv, 0);
				}
				((Transformable) img).setTransform(uvTransform);
			}

			// Lit modes modulate the texture by lighting, while unlit modes show the texel as is. An
			// alpha-only overlay keeps the blend function set above.
			int bf = isMdl ? Texture2D.FUNC_MODULATE : Texture2D.FUNC_REPLACE;
			// With only an overlay, the FUNC_BLEND set earlier is kept.
			if (spriteImg != null || baseTex != null) img.setBlending(bf); // apply to main texture (sprite or base)

			app.setTexture(0, img);
		} else {
			app.setTexture(0, null);
		}

		if (isMdl) {
			// Mode 3 is lit with no shine, specular or emission.
			if (shadingMode == 3) {
				int diffuse = ColorUtil.withAlpha(color, alpha);
				mat.setColor(Material.AMBIENT | Material.DIFFUSE, diffuse);
				mat.setShininess(0f);
				mat.setColor(Material.SPECULAR, 0);
				mat.setColor(Material.EMISSIVE, 0);
			} else {
				int c2 = surface.specular;
				int specular = ColorUtil.rgb(c2, c2, c2);
				int emissive = 0;

				if (shadingFilter == 5) {
					emissive = surface.emissive;
					// blend the color toward the emissive color by its alpha
					int weight = 255 - ColorUtil.getAlpha(emissive);
					if (weight != 255) {
						int c3 = ColorUtil.scale(color, weight);
						color = ColorUtil.blend(c3, emissive, weight);
					}
				}

				// A base texture forces the diffuse alpha to 255.
				int diffuse = ColorUtil.withAlpha(color, baseTex != null ? 255 : alpha);

				mat.setColor(Material.AMBIENT | Material.DIFFUSE, diffuse);
				mat.setShininess(128f);

				mat.setColor(Material.SPECULAR, specular);
				mat.setColor(Material.EMISSIVE, emissive);
			}
		}
	}

	private void drawItem(Mesh mesh) {
		g3D.render(mesh.vertexBuffer, mesh.indices, app, t);
	}

	/**
	 * Applies each of the model's surfaces in turn to the shared state without drawing, so only
	 * the last surface's settings remain.
	 */
	public final void render(RenderNode model) {
		ObjectQueue surfaces = model.surfaces;
		int count = surfaces.count;
		for (int i = 0; i < count; i++) {
			SpriteNode surface = (SpriteNode) surfaces.get(i);
			applyMaterial(surface);
		}
	}
}
