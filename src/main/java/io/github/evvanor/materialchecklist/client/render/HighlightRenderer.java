package io.github.evvanor.materialchecklist.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evvanor.materialchecklist.client.Boxes;
import io.github.evvanor.materialchecklist.client.FindController;
import io.github.evvanor.materialchecklist.client.TrackedController;
import io.github.evvanor.materialchecklist.client.config.ConfigIo;
import io.github.evvanor.materialchecklist.core.math.BlockPosL;
import io.github.evvanor.materialchecklist.core.math.BoxFaces;
import io.github.evvanor.materialchecklist.core.math.Pulse;
import io.github.evvanor.materialchecklist.core.search.HighlightState;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Translucent in-world overlays for the active search ({@link FindController}) and the tracked blocks
 * ({@link TrackedController}). Registered on {@link LevelRenderEvents#COLLECT_SUBMITS}.
 *
 * <p>Tracked blocks get a <b>steady blue</b> wash, drawn only within {@link #TRACKED_RANGE}; an active search
 * gets a <b>pulsing gold</b> overlay that fades out, drawn at any distance and pulled toward the camera
 * ({@link #xrayScale}). Only the faces turned toward the camera are emitted.
 */
public final class HighlightRenderer {

    /**
     * 0xRRGGBB; submit splits these into channels, e.g. GOLD gives r=255, g=196, b=0.
     */
    private static final int GOLD = 0xFFC400;
    private static final int BLUE = 0x3FA9FF;

    // Base opacities (before the search pulse / fade); a shader pack uses the SHADER_ values instead.
    private static final float FIND_PEAK_ALPHA = 0.42f;
    private static final float TRACKED_ALPHA = 0.22f;
    // Tracked boxes farther than this from the camera are not drawn.
    private static final double TRACKED_RANGE = 48.0;
    // X-ray boxes farther than this from the camera are scaled in toward it to this distance.
    private static final double XRAY_DISTANCE = 0.5;

    // Breathing period and lowest brightness of the search pulse.
    public static final long PULSE_PERIOD_MS = 900L;
    public static final float PULSE_FLOOR = 0.6f;

    // How far each box is grown outward; larger under a shader pack.
    private static final double INFLATE = 0.004;
    private static final double SHADER_INFLATE = 0.03;
    private static final float SHADER_TRACKED_ALPHA = 0.45f;
    private static final float SHADER_FIND_PEAK_ALPHA = 0.6f;

    private HighlightRenderer() {
    }

    public static void register() {
        LevelRenderEvents.COLLECT_SUBMITS.register(HighlightRenderer::render);
    }

    private static void render(LevelRenderContext ctx) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        long now = System.currentTimeMillis();
        String dim = Boxes.dimensionKey(mc);
        Vec3 cam = ctx.levelState().cameraRenderState.pos;
        PoseStack poses = ctx.poseStack();
        // A shader pack switches the render type, opacities and inflation.
        boolean translucentShaders = ShaderCompat.shaderPackInUse();

        // Tracked blocks: steady blue, drawn first so the gold search overlay lands on top.
        var tracked = TrackedController.state(mc);
        // The hudVisible setting hides only the tracked wash; the search overlay below ignores it.
        if (ConfigIo.get().hudVisible && tracked.visibleIn(dim, now)) {
            // Alpha in 0..255: 0.22 gives 56, or 115 with the shader value 0.45.
            int a = Math.round(255 * (translucentShaders ? SHADER_TRACKED_ALPHA : TRACKED_ALPHA));
            submit(ctx, poses, level, cam, tracked, BLUE, a, false, translucentShaders);
        }

        // Active search: pulsing gold overlay that fades out (still on this dimension).
        var find = FindController.state();
        if (find.visibleIn(dim, now)) {
            // Fade and pulse multiply: at the pulse floor of 0.6 and full fade strength, the peak
            // 0.42 becomes about 64 of 255.
            float strength = find.fadeAlpha(now) * Pulse.at(now, PULSE_PERIOD_MS, PULSE_FLOOR);
            float findPeak = translucentShaders ? SHADER_FIND_PEAK_ALPHA : FIND_PEAK_ALPHA;
            int a = Math.clamp(Math.round(255 * findPeak * strength), 0, 255);
            // Once the fade reaches zero, nothing is submitted at all.
            if (a > 0) {
                submit(ctx, poses, level, cam, find, GOLD, a, true, translucentShaders);
            }
        }
    }

    /** Submits filled quads for the camera-facing faces of every box of {@code state}. */
    private static void submit(LevelRenderContext ctx, PoseStack poses, ClientLevel level, Vec3 cam,
                               HighlightState state,
                               int rgb, int alpha, boolean xray, boolean translucentShaders) {
        // Snapshot packed corners into locals: the geometry callback runs later. Without x-ray, boxes beyond
        // TRACKED_RANGE are skipped; with it, every box is drawn and pulled toward the camera.
        long[] mins = state.mins();
        long[] maxs = state.maxs();
        final int r = (rgb >> 16) & 0xFF;
        final int g = (rgb >> 8) & 0xFF;
        final int b = rgb & 0xFF;
        // The shader path uses the lightning type and emits each quad from both sides, see quad().
        RenderType rt = translucentShaders ? RenderTypes.lightning() : RenderTypes.debugQuads();
        // Growing each box slightly pushes its faces off the block surfaces they cover; the shader
        // path grows it more.
        final double inflate = translucentShaders ? SHADER_INFLATE : INFLATE;
        ctx.submitNodeCollector().submitCustomGeometry(poses, rt, (pose, vc) -> {
            for (int i = 0; i < mins.length; i++) {
                // Hug the actual block shape so the overlay never floats above a slab/partial block.
                AABB box = overlayBounds(level, mins[i], maxs[i]);
                // Coordinates are shifted so the camera sits at the origin, which the range test,
                // facingCamera and the x-ray scaling all rely on.
                double minX = box.minX - inflate - cam.x;
                double minY = box.minY - inflate - cam.y;
                double minZ = box.minZ - inflate - cam.z;
                double maxX = box.maxX + inflate - cam.x;
                double maxY = box.maxY + inflate - cam.y;
                double maxZ = box.maxZ + inflate - cam.z;
                double centerX = (minX + maxX) * 0.5;
                double centerY = (minY + maxY) * 0.5;
                double centerZ = (minZ + maxZ) * 0.5;
                // Squared distances avoid a square root: the limit is 48 * 48 = 2304, measured to
                // the box center.
                if (!xray && centerX * centerX + centerY * centerY + centerZ * centerZ > TRACKED_RANGE * TRACKED_RANGE) {
                    continue;
                }
                int facing = BoxFaces.facingCamera(minX, minY, minZ, maxX, maxY, maxZ);
                // Scaling every corner about the camera keeps the box's on-screen size and
                // direction while moving it nearer than the surrounding geometry.
                double scale = xray ? xrayScale(centerX, centerY, centerZ) : 1.0;
                emitFaces(pose, vc, facing,
                    (float) (minX * scale), (float) (minY * scale), (float) (minZ * scale),
                    (float) (maxX * scale), (float) (maxY * scale), (float) (maxZ * scale), r, g, b, alpha, translucentShaders);
            }
        });
    }

    /**
     * Only the two corner blocks' shapes are consulted and their bounds merged; if both shapes are
     * empty, such as air, the full extent is used.
     */
    private static AABB overlayBounds(ClientLevel level, long packedMin, long packedMax) {
        BlockPos min = new BlockPos(BlockPosL.unpackX(packedMin), BlockPosL.unpackY(packedMin), BlockPosL.unpackZ(packedMin));
        BlockPos max = new BlockPos(BlockPosL.unpackX(packedMax), BlockPosL.unpackY(packedMax), BlockPosL.unpackZ(packedMax));
        // The full extent ends one past the max corner: a single block at 0,0,0 spans 0..1 on each
        // axis.
        AABB full = new AABB(min.getX(), min.getY(), min.getZ(), max.getX() + 1.0, max.getY() + 1.0, max.getZ() + 1.0);
        AABB shapeBounds = shapeBounds(level, min);
        // A single-block box skips the second shape lookup.
        if (!max.equals(min)) {
            AABB maxBounds = shapeBounds(level, max);
            shapeBounds = shapeBounds == null ? maxBounds : maxBounds == null ? shapeBounds : shapeBounds.minmax(maxBounds);
        }
        return shapeBounds == null ? full : shapeBounds;
    }

    private static AABB shapeBounds(ClientLevel level, BlockPos pos) {
        VoxelShape shape = level.getBlockState(pos).getShape(level, pos);
        // Empty shapes give null so the caller can fall back; the block-local bounds are moved to
        // world space.
        return shape.isEmpty() ? null : shape.bounds().move(pos);
    }

    private static double xrayScale(double centerX, double centerY, double centerZ) {
        double distance = Math.sqrt(centerX * centerX + centerY * centerY + centerZ * centerZ);
        // Example: a box centered 10 blocks away gets scale 0.05, putting its center 0.5 from the
        // camera; boxes already that close are left unscaled.
        return distance <= XRAY_DISTANCE ? 1.0 : XRAY_DISTANCE / distance;
    }

    /** Emits the quads for every face of {@code facing} of a box (already in camera-relative space). */
    private static void emitFaces(PoseStack.Pose pose, VertexConsumer vc, int facing,
                                  float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                                  int r, int g, int b, int a, boolean translucentShaders) {
        if ((facing & BoxFaces.MIN_X) != 0) {
            quad(pose, vc, r, g, b, a, translucentShaders, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ, minX, minY, maxZ);
        }
        if ((facing & BoxFaces.MAX_X) != 0) {
            quad(pose, vc, r, g, b, a, translucentShaders, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
        }
        if ((facing & BoxFaces.MIN_Y) != 0) {
            quad(pose, vc, r, g, b, a, translucentShaders, minX, minY, minZ, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ);
        }
        if ((facing & BoxFaces.MAX_Y) != 0) {
            quad(pose, vc, r, g, b, a, translucentShaders, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ);
        }
        if ((facing & BoxFaces.MIN_Z) != 0) {
            quad(pose, vc, r, g, b, a, translucentShaders, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ);
        }
        if ((facing & BoxFaces.MAX_Z) != 0) {
            quad(pose, vc, r, g, b, a, translucentShaders, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, minY, maxZ);
        }
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vc, int r, int g, int b, int a, boolean translucentShaders,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3) {
        vc.addVertex(pose, x0, y0, z0).setColor(r, g, b, a);
        vc.addVertex(pose, x1, y1, z1).setColor(r, g, b, a);
        vc.addVertex(pose, x2, y2, z2).setColor(r, g, b, a);
        vc.addVertex(pose, x3, y3, z3).setColor(r, g, b, a);
        // The second pass repeats the vertices in reverse order, flipping the winding so the face
        // is emitted for both sides.
        if (!translucentShaders) {
            return;
        }
        vc.addVertex(pose, x3, y3, z3).setColor(r, g, b, a);
        vc.addVertex(pose, x2, y2, z2).setColor(r, g, b, a);
        vc.addVertex(pose, x1, y1, z1).setColor(r, g, b, a);
        vc.addVertex(pose, x0, y0, z0).setColor(r, g, b, a);
    }
}
