/*
 * Draws the preview held by PreviewManager each frame as translucent ghost blocks with line
 * outlines, so a player can see which blocks of a structure are still missing or wrong in the
 * world. onRenderLevel rotates and mirrors each preview entry's offset around the anchor, drops
 * entries that are out of range or out of view, and groups the rest into 8-block buckets. It then
 * picks up to the hologram limit of blocks that do not yet match the world, using a bounded heap,
 * quickSelect or a camera-independent ranking by distance from the anchor. Those blocks are
 * rendered and outlined. Static caches of blocks and resolved states, with the last rotation, flip
 * and layer, persist between frames.
 */
package net.minenex.omnimatic.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.minenex.omnimatic.Config;
import net.minenex.omnimatic.network.PastePayload;

/**
 * Registered on the mod's event bus for the client side only, so the static handler below runs for
 * every level render stage event.
 */
@EventBusSubscriber(modid = "omnimatic", value = Dist.CLIENT)
public final class PreviewRenderer {

    private static final int DEFAULT_MAX_RADIUS = 128;

    private static final int MAX_OUTLINES_PER_FRAME = 600;

    private static final float PREVIEW_ALPHA = 0.60F;

    // Bucket size in blocks for spatial bucketing
    private static final int BUCKET_SIZE = 8;

    // Caches
    private static final Map<ResourceLocation, Block> BLOCK_CACHE = new HashMap<>();
    /**
     * Resolved block states keyed by id, property string, rotation and flip; BLOCK_CACHE above
     * keeps registry lookups by id and is only filled through computeIfAbsent.
     */
    private static final Map<StateKey, BlockState> STATE_CACHE = new HashMap<>();

    // Invalidation state for STATE_CACHE
    private static int lastRot = Integer.MIN_VALUE;
    /**
     * Together with lastRot and lastLayer, records the transform seen on the previous frame so
     * STATE_CACHE is cleared only when one of them changes.
     */
    private static boolean lastFlipX = false;
    private static int lastLayer = Integer.MIN_VALUE;

    // Helper: parse state property strings to typed values to avoid raw type issues
    private static <T extends Comparable<T>> BlockState setValueFromString(BlockState state, Property<T> prop, String valStr) {
        // Matches the stored string against each allowed value's name, ignoring case; the first
        // match is applied. If none matches, the state is returned as it was, so an unknown value
        // keeps the block's default for that property.
        for (T v : prop.getPossibleValues()) {
            String vs = prop.getName(v);
            if (vs != null && vs.equalsIgnoreCase(valStr)) {
                return state.setValue(prop, v);
            }
        }
        return state;
    }

    private static BlockState setValueFromStringWildcard(BlockState state, Property<?> prop, String valStr) {
        // Binds the wildcard property type to a named T so setValue can be called with a typed
        // value.
        return setValueFromString(state, prop, valStr);
    }

    /**
     * Starts from the block's default state and sets only the properties the block actually has;
     * tag keys that are not among them are ignored, and a null or empty tag yields the default
     * state.
     */
    private static BlockState applyProps(Block block, CompoundTag props) {
        BlockState state = block.defaultBlockState();
        if (props == null || props.isEmpty()) return state;

        // Each assignment builds on the previous result, so all matching properties end up set on
        // the returned state.
        for (Property<?> p : state.getProperties()) {
            String key = p.getName();
            if (!props.contains(key)) continue;
            String valStr = props.getString(key);
            state = setValueFromStringWildcard(state, p, valStr);
        }
        return state;
    }

    // --- small data holders ---
    private static final class Candidate {
        /**
         * One preview block that passed culling: its block id, raw properties, transformed offset
         * from the anchor and a ranking value filled in during selection.
         */
        ResourceLocation id;
        CompoundTag props;
        int rx, ry, rz;
        double dist2;
        Candidate(ResourceLocation id, CompoundTag props, int rx, int ry, int rz, double dist2) {
            this.id = id; this.props = props; this.rx = rx; this.ry = ry; this.rz = rz; this.dist2 = dist2;
        }
    }

    private static final class Selected {
        /**
         * Camera-relative position of a drawn ghost block and whether the world holds a different
         * non-air block there; used only for the outline pass.
         */
        double dx, dy, dz;
        boolean isWrong;
        Selected(double dx, double dy, double dz, boolean isWrong) {
            this.dx = dx; this.dy = dy; this.dz = dz; this.isWrong = isWrong;
        }
    }

    /**
     * Bucket coordinates, each being a block coordinate floor-divided by BUCKET_SIZE; equality and
     * hash use all three.
     */
    private static final class BucketKey {
        int bx, by, bz;
        BucketKey(int bx, int by, int bz) { this.bx = bx; this.by = by; this.bz = bz; }
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BucketKey)) return false;
            BucketKey b = (BucketKey) o;
            return bx == b.bx && by == b.by && bz == b.bz;
        }
        @Override public int hashCode() { return Objects.hash(bx, by, bz); }
    }

    private static final class StateKey {
        ResourceLocation id;
        String propsKey;
        int rot;
        boolean flipX;
        /**
         * Properties are compared by their string form, so two tags that print the same share one
         * cached state.
         */
        StateKey(ResourceLocation id, CompoundTag props, int rot, boolean flipX) {
            this.id = id;
            this.propsKey = props == null ? "" : props.toString();
            this.rot = rot;
            this.flipX = flipX;
        }
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof StateKey)) return false;
            StateKey s = (StateKey) o;
            return rot == s.rot && flipX == s.flipX && Objects.equals(id, s.id) && Objects.equals(propsKey, s.propsKey);
        }
        @Override public int hashCode() { return Objects.hash(id, propsKey, rot, flipX); }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages; only the after-particles stage draws the preview, so
        // it is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        var preview = PreviewManager.get();
        if (preview == null || preview.blocks == null || preview.blocks.isEmpty()) return;
        if (PreviewManager.isHidden()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 camPos = camera.getPosition();
        PoseStack pose = event.getPoseStack();

        BlockRenderDispatcher brd = mc.getBlockRenderer();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        GhostBufferSource ghostBuffers = new GhostBufferSource(buffers, Config.PREVIEW_ALPHA.get().floatValue());

        RenderSystem.enableBlend();
        // The same alpha is applied as shader color; it is reset to opaque after the ghost batch
        // is flushed.
        RenderSystem.setShaderColor(1f, 1f, 1f, Config.PREVIEW_ALPHA.get().floatValue());

        final int rot = PreviewManager.getRotation();
        final boolean flipX = PreviewManager.isFlipX();
        final boolean singleLayer = (PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE);
        final int currentLayer = PreviewManager.getCurrentLayer();
        final int HOLOGRAM_LIMIT = Config.getHologramLimit();
        final boolean unlimited = PreviewManager.isUnlimitedRadius();
        // Compared against squared distances to avoid a square root: 128 blocks becomes 16384.
        final double maxRadius2 = (double) DEFAULT_MAX_RADIUS * DEFAULT_MAX_RADIUS;

        int ghostDrawn = 0;

        // --- Invalidate STATE_CACHE only when transform params change ---
        if (rot != lastRot || flipX != lastFlipX || currentLayer != lastLayer) {
            STATE_CACHE.clear();
            lastRot = rot; lastFlipX = flipX; lastLayer = currentLayer;
        }

        // Frustum for culling
        Frustum frustum = new Frustum(pose.last().pose(), RenderSystem.getProjectionMatrix());
        // The frustum is built from the camera-relative pose, so it is moved to the camera
        // position before block boxes in world coordinates are tested.
        frustum.prepare(camPos.x, camPos.y, camPos.z);

        // Selection method
        String selectionMethod = "HEAP";
        // Reads an optional SELECTION_METHOD field from Config by reflection; if it is missing or
        // unreadable the method stays HEAP. Only the value QUICKSELECT with a positive limit
        // selects the quickselect branch.
        try {
            var f = Config.class.getField("SELECTION_METHOD");
            Object v = f.get(null);
            if (v != null) selectionMethod = v.toString().toUpperCase(Locale.ROOT);
        } catch (Throwable ignored) {}

        // look vector of the player
        Vec3 look = mc.player != null ? mc.player.getLookAngle() : new Vec3(0, 0, 1);

        // Start of the timed scan and selection phase reported at the end.
        long tScanStart = System.nanoTime();

        // --- Bucketize visible candidates ---
        Map<BucketKey, ArrayList<Candidate>> buckets = new HashMap<>();

        for (var e : preview.blocks) {
            // In single-layer mode, entries whose dy differs from the current layer are skipped
            // before any other work.
            if (singleLayer && e.dy != currentLayer) continue;

            int rx, ry = e.dy, rz;
            // Quarter turns about the vertical axis; for example an offset dx=2, dz=0 becomes (0,
            // -2) for rotation 1, (-2, 0) for 2 and (0, 2) for 3. Mirroring on X happens after
            // rotation.
            switch (rot) {
                case 1: rx = e.dz; rz = -e.dx; break;
                case 2: rx = -e.dx; rz = -e.dz; break;
                case 3: rx = -e.dz; rz = e.dx; break;
                default: rx = e.dx; rz = e.dz; break;
            }
            if (flipX) rx = -rx;

            BlockPos pos = preview.anchor.offset(rx, ry, rz);

            // quick distance rough
            double dx0 = pos.getX() - camPos.x;
            double dy0 = pos.getY() - camPos.y;
            double dz0 = pos.getZ() - camPos.z;
            double d2approx = dx0*dx0 + dy0*dy0 + dz0*dz0;
            // Distance is measured from the block's minimum corner, not its center; with unlimited
            // radius this check is skipped.
            if (!unlimited && d2approx > maxRadius2) continue;

            // frustum check on block AABB
            AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(),
                    pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
            if (!frustum.isVisible(box)) continue;

            ResourceLocation id = e.id;
            if (id == null) continue;

            // floorDiv keeps buckets aligned for negative coordinates: x=-1 goes to bucket -1,
            // covering -8 to -1, while x=7 goes to bucket 0.
            int bx = Math.floorDiv(pos.getX(), BUCKET_SIZE);
            int by = Math.floorDiv(pos.getY(), BUCKET_SIZE);
            int bz = Math.floorDiv(pos.getZ(), BUCKET_SIZE);
            BucketKey key = new BucketKey(bx, by, bz);
            ArrayList<Candidate> list = buckets.computeIfAbsent(key, k -> new ArrayList<>());
            // The ranking value is left at zero here and set in the selection branch that runs.
            list.add(new Candidate(id, e.props, rx, ry, rz, 0.0)); // dist2 computed later
        }

        // Build bucket priority: nearest bucket distance
        class BucketEntry {
            BucketKey key; double minDist2;
            BucketEntry(BucketKey key, double minDist2) { this.key = key; this.minDist2 = minDist2; }
        }
        ArrayList<BucketEntry> order = new ArrayList<>(buckets.size());
        for (var entry : buckets.entrySet()) {
            BucketKey key = entry.getKey();
            int minX = key.bx * BUCKET_SIZE;
            int minY = key.by * BUCKET_SIZE;
            int minZ = key.bz * BUCKET_SIZE;
            int maxX = minX + BUCKET_SIZE;
            int maxY = minY + BUCKET_SIZE;
            int maxZ = minZ + BUCKET_SIZE;

            // distance from camera to the nearest point of the bucket
            double cx = Math.max(minX, Math.min(camPos.x, maxX));
            double cy = Math.max(minY, Math.min(camPos.y, maxY));
            double cz = Math.max(minZ, Math.min(camPos.z, maxZ));
            double bdx = cx - camPos.x;
            double bdy = cy - camPos.y;
            double bdz = cz - camPos.z;
            double minDist2 = bdx*bdx + bdy*bdy + bdz*bdz;
            order.add(new BucketEntry(key, minDist2));
        }

        // Nearest buckets come first so the heap can stop early once farther buckets cannot
        // improve it.
        order.sort(Comparator.comparingDouble(b -> b.minDist2));

        // --- Candidate selection within nearest buckets ---
        List<Candidate> candidates;

        boolean anyWrongVisible = false;

        // STATIC selection by squared distance from the anchor (ignore camera/look)
        if (Config.isStaticHologramSelectionEnabled()) {
            // This ranking walks every preview entry again instead of the buckets, so blocks
            // outside the view frustum are ranked too; only the radius limit applies.
            List<Candidate> allCandidates = new ArrayList<>();
            for (var e : preview.blocks) {
                if (singleLayer && e.dy != currentLayer) continue;
                int rx, ry = e.dy, rz;
                switch (rot) {
                    case 1: rx = e.dz; rz = -e.dx; break;
                    case 2: rx = -e.dx; rz = -e.dz; break;
                    case 3: rx = -e.dz; rz = e.dx; break;
                    default: rx = e.dx; rz = e.dz; break;
                }
                if (flipX) rx = -rx;
                BlockPos pos = preview.anchor.offset(rx, ry, rz);
                double sx = pos.getX() - camPos.x, sy = pos.getY() - camPos.y, sz = pos.getZ() - camPos.z;
                if (!unlimited && sx*sx + sy*sy + sz*sz > maxRadius2) continue;
                ResourceLocation id = e.id;
                // Ids that resolve to no block or to air are skipped; blocks that already match
                // the world are never candidates.
                Block block = BLOCK_CACHE.computeIfAbsent(id, k -> BuiltInRegistries.BLOCK.get(k));
                if (block == null || block.defaultBlockState().isAir()) continue;
                BlockState current = mc.level.getBlockState(pos);
                boolean isCorrect = current.getBlock() == block;
                if (isCorrect) continue;
                boolean isWrong = !current.isAir() && current.getBlock() != block;
                if (isWrong) anyWrongVisible = true;
                Candidate c = new Candidate(id, e.props, rx, ry, rz, 0.0);
                // static rank: squared distance from the anchor (camera-independent)
                c.dist2 = (double)rx*rx + (double)ry*ry + (double)rz*rz; // use r2 as continuous rank; deterministic
                allCandidates.add(c);
            }
            // A limit of zero or less keeps all candidates; with a limit of 50 and 200 candidates,
            // the 50 closest to the anchor are kept.
            int k = (HOLOGRAM_LIMIT > 0) ? Math.min(HOLOGRAM_LIMIT, allCandidates.size()) : allCandidates.size();
            if (k > 0) {
                quickSelect(allCandidates, k);
                candidates = new ArrayList<>(allCandidates.subList(0, k));
                // Sort ascending for stable draw order
                candidates.sort(Comparator.comparingDouble(x -> x.dist2));
            } else {
                candidates = Collections.emptyList();
            }
        } else if (HOLOGRAM_LIMIT <= 0 || !"QUICKSELECT".equals(selectionMethod)) {
            // Plain selection (heap or unlimited) scanning buckets in proximity order
            PriorityQueue<Candidate> pq = new PriorityQueue<>(Math.max(HOLOGRAM_LIMIT,1), (a, b) -> Double.compare(b.dist2, a.dist2));
            // When the limit is zero or less, every candidate is collected here and the heap stays
            // unused.
            List<Candidate> unlimitedCandidates = (HOLOGRAM_LIMIT <= 0) ? new ArrayList<>() : null;

            // The heap keeps the farthest kept candidate at its head; once it is full, a bucket
            // whose nearest point is no closer than that head cannot contain a closer block, and
            // neither can any later bucket in the sorted order.
            for (BucketEntry b : order) {
                // Early break if we already have enough and this bucket cannot beat worst
                if (HOLOGRAM_LIMIT > 0 && pq.size() >= HOLOGRAM_LIMIT && b.minDist2 >= pq.peek().dist2) break;

                ArrayList<Candidate> list = buckets.get(b.key);
                if (list == null || list.isEmpty()) continue;

                for (Candidate c : list) {
                    BlockPos pos = preview.anchor.offset(c.rx, c.ry, c.rz);
                    ResourceLocation id = c.id;
                    Block block = BLOCK_CACHE.computeIfAbsent(id, k -> BuiltInRegistries.BLOCK.get(k));
                    if (block == null || block.defaultBlockState().isAir()) continue;

                    BlockState current = mc.level.getBlockState(pos);
                    boolean isCorrect = current.getBlock() == block;
                    if (isCorrect) continue;
                    boolean isWrong = !current.isAir() && current.getBlock() != block;
                    if (isWrong) anyWrongVisible = true;

                    // compute selection rank
                    if (Config.isStaticHologramSelectionEnabled()) {
                        c.dist2 = (double)c.rx*c.rx + (double)c.ry*c.ry + (double)c.rz*c.rz;
                    } else {
                        double dx = pos.getX() - camPos.x;
                        double dy = pos.getY() - camPos.y;
                        double dz = pos.getZ() - camPos.z;
                        c.dist2 = dx*dx + dy*dy + dz*dz;
                    }

                    if (HOLOGRAM_LIMIT > 0) {
                        if (pq.size() < HOLOGRAM_LIMIT) {
                            pq.add(c);
                        } else {
                            // A closer candidate replaces the current farthest one, so the heap
                            // always holds the closest limit-sized set seen so far.
                            if (c.dist2 < pq.peek().dist2) { pq.poll(); pq.add(c); }
                        }
                    } else {
                        unlimitedCandidates.add(c);
                    }
                }
            }

            if (HOLOGRAM_LIMIT > 0) {
                // Iterating a PriorityQueue gives no sorted order, so the kept candidates are
                // sorted before drawing, nearest first.
                candidates = new ArrayList<>(pq);
                candidates.sort(Comparator.comparingDouble(x -> x.dist2));
            } else {
                candidates = unlimitedCandidates;
                candidates.sort(Comparator.comparingDouble(x -> x.dist2));
            }
        } else {
            // QuickSelect over actual squared distances
            List<Candidate> allCandidates = new ArrayList<>();
            for (BucketEntry b : order) {
                ArrayList<Candidate> list = buckets.get(b.key);
                if (list == null || list.isEmpty()) continue;
                for (Candidate c : list) {
                    BlockPos pos = preview.anchor.offset(c.rx, c.ry, c.rz);
                    ResourceLocation id = c.id;
                    Block block = BLOCK_CACHE.computeIfAbsent(id, k -> BuiltInRegistries.BLOCK.get(k));
                    if (block == null || block.defaultBlockState().isAir()) continue;
                    BlockState current = mc.level.getBlockState(pos);
                    boolean isCorrect = current.getBlock() == block;
                    if (isCorrect) continue;
                    boolean isWrong = !current.isAir() && current.getBlock() != block;
                    if (isWrong) anyWrongVisible = true;
                    if (Config.isStaticHologramSelectionEnabled()) {
                        c.dist2 = (double)c.rx*c.rx + (double)c.ry*c.ry + (double)c.rz*c.rz;
                    } else {
                        double dx = pos.getX() - camPos.x;
                        double dy = pos.getY() - camPos.y;
                        double dz = pos.getZ() - camPos.z;
                        c.dist2 = dx*dx + dy*dy + dz*dz;
                    }
                    allCandidates.add(c);
                }
            }
            // Only reached with a positive limit; if no candidates are found, nothing is drawn.
            int k = Math.min(HOLOGRAM_LIMIT, allCandidates.size());
            if (k > 0) {
                quickSelect(allCandidates, k);
                candidates = new ArrayList<>(allCandidates.subList(0, k));
                candidates.sort(Comparator.comparingDouble(x -> x.dist2));
            } else {
                candidates = Collections.emptyList();
            }
        }

        long tSelectEnd = System.nanoTime();

        // --- Render selected candidates ---
        List<Selected> selected = new ArrayList<>();
        for (Candidate c : candidates) {
            // Stops once the limit of ghosts is reached, counting only blocks actually drawn.
            if (HOLOGRAM_LIMIT > 0 && ghostDrawn >= HOLOGRAM_LIMIT) break;

            BlockPos pos = preview.anchor.offset(c.rx, c.ry, c.rz);
            double dx = pos.getX() - camPos.x;
            double dy = pos.getY() - camPos.y;
            double dz = pos.getZ() - camPos.z;

            var id = c.id;
            if (id == null) continue;
            Block block = BLOCK_CACHE.computeIfAbsent(id, k -> BuiltInRegistries.BLOCK.get(k));
            // The world is checked again here so blocks placed since selection are not drawn.
            if (block == null || block.defaultBlockState().isAir()) continue;

            BlockState current = mc.level.getBlockState(pos);
            boolean isCorrect = current.getBlock() == block;
            if (isCorrect) continue;

            boolean isWrong = !current.isAir() && current.getBlock() != block;

            // The state is built once per key from the transformed properties and reused on later
            // frames until the transform or layer changes.
            BlockState state = STATE_CACHE.computeIfAbsent(new StateKey(c.id, c.props, rot, flipX), key -> {
                CompoundTag tprops = BlockPropsUtil.transform(c.props, rot, flipX);
                return applyProps(block, tprops);
            });

            pose.pushPose();
            // The pose is already camera-relative, so translating by the block's position minus
            // the camera puts the model at its world spot.
            pose.translate(dx, dy, dz);
            // Drawn at full brightness with no overlay, so ghosts look the same regardless of the
            // world's lighting.
            brd.renderSingleBlock(state, pose, ghostBuffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();

            ghostDrawn++;
            selected.add(new Selected(dx, dy, dz, isWrong));
        }

        // The ghost batch is flushed before the shader color goes back to opaque, so the alpha set
        // earlier still applies to it.
        buffers.endBatch();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // --- Draw outlines in a single pass with one buffer ---
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // All outlines go into one line buffer and are flushed together below.
        VertexConsumer lineConsumer = buffers.getBuffer(RenderType.lines());
        int outlines = 0;
        for (Selected s : selected) {
            // The outline cap comes from Config and is lifted when the radius is unlimited; the
            // counter increases inside the condition itself.
            if (!unlimited && outlines++ >= Config.MAX_OUTLINES_PER_FRAME.get()) break;
            pose.pushPose();
            pose.translate(s.dx, s.dy, s.dz);
            // A different non-air block gets a red box (1, 0.1, 0.1); an empty spot gets a blue
            // one (0.2, 0.6, 1).
            float br = s.isWrong ? 1.0f : 0.2f;
            float bg = s.isWrong ? 0.1f : 0.6f;
            float bb = s.isWrong ? 0.1f : 1.0f;
            LevelRenderer.renderLineBox(pose, lineConsumer, 0, 0, 0, 1, 1, 1, br, bg, bb, 1.0F);
            pose.popPose();
        }
        buffers.endBatch(RenderType.lines());
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Автоматическое переключение слоя при отсутствии неверных блоков
        boolean anyIncorrect = anyWrongVisible || !candidates.isEmpty();
        // In single-layer mode, the layer advances once none of its blocks is missing or
        // mismatched; the static selection checks every block of the layer within the radius, in
        // view or not.
        if (singleLayer && !anyIncorrect && PreviewManager.isAutoAdvance()) {
            // The new layer takes effect next frame, where the changed layer also clears
            // STATE_CACHE.
            PreviewManager.advanceLayer();
        }

        long tRenderEnd = System.nanoTime();
        double scanMs = (tSelectEnd - tScanStart) / 1_000_000.0;
        double renderMs = (tRenderEnd - tSelectEnd) / 1_000_000.0;
        // The per-frame line goes to standard output: bucket count, selected candidates, ghosts
        // drawn and scan and render times in milliseconds.
        System.out.printf("[Preview] buckets=%d, selected=%d, ghost=%d, scan=%.2fms, render=%.2fms%n", buckets.size(), candidates.size(), ghostDrawn, scanMs, renderMs);
    }

    /**
     * Partially orders the list in place so that its first k entries are the k smallest by dist2,
     * in no particular order; callers sort that prefix afterwards.
     */
    private static void quickSelect(List<Candidate> a, int k) {
        // With k at or above the list size the whole list is already the answer, so nothing moves.
        if (a == null || a.isEmpty() || k <= 0 || k >= a.size()) return;
        int left = 0, right = a.size() - 1;
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        while (left <= right) {
            // A random pivot between left and right keeps the expected work linear even when the
            // input is already sorted.
            int pivotIndex = left + rnd.nextInt(right - left + 1);
            double pivot = a.get(pivotIndex).dist2;
            int i = left, j = right;
            while (i <= j) {
                while (a.get(i).dist2 < pivot) i++;
                while (a.get(j).dist2 > pivot) j--;
                // Hoare-style partition: after the loop, entries up to j are no greater than the
                // pivot, entries from i are no smaller, and any between j and i equal it.
                if (i <= j) { Collections.swap(a, i, j); i++; j--; }
            }
            // Keeps only the side holding position k-1: left if it lies at or before j, done if it
            // falls between j and i, otherwise right. For example, with k=3 and j=4, only indices
            // left to 4 are processed next.
            if ((k - 1) <= j) right = j; else if ((k - 1) < i) break; else left = i;
        }
    }
}
