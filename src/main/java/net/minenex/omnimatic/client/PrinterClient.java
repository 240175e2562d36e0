package net.minenex.omnimatic.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.minenex.omnimatic.Config;
import net.minenex.omnimatic.network.PastePayload;

/**
 * Printer client loop: periodically sends the missing preview blocks to the server while the
 * printer is enabled.
 */
@EventBusSubscriber(modid = "omnimatic", value = Dist.CLIENT)
public final class PrinterClient {
    /**
     * Minimum gap between two automatic print sends; the render event fires every frame, so this
     * caps sending at about two payloads per second.
     */
    private static final long PRINT_INTERVAL_MS = 500;

    /**
     * Wall-clock time of the last automatic send; zero lets the first eligible frame send at once.
     */
    private static long lastPrintMs = 0L;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The render event fires once per stage each frame; filtering to one stage keeps the loop
        // to a single pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        if (!PreviewManager.isAutoAdvance()) return;

        PreviewManager.Preview preview = PreviewManager.get();
        if (preview == null || preview.blocks == null || preview.blocks.isEmpty()) return;

        long now = System.currentTimeMillis();
        // With a 500 ms interval, frames at 1000 and 1400 ms send once, and the next send happens
        // at 1500 ms or later.
        if (now - lastPrintMs < PRINT_INTERVAL_MS) return;
        // Stamped before sending, so an empty or blocked send still waits a full interval before
        // retrying.
        lastPrintMs = now;

        boolean singleLayer = PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE;
        sendMissingBlocks(singleLayer);
    }

    /**
     * Build and send a paste payload containing missing blocks (or only those in the current layer
     * if singleLayer == true).
     */
    private static void sendMissingBlocks(boolean singleLayer) {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener conn = mc.getConnection();
        PreviewManager.Preview preview = PreviewManager.get();
        if (conn == null || preview == null) return;

        int rot = PreviewManager.getRotation();
        boolean flipX = PreviewManager.isFlipX();
        int currentLayer = PreviewManager.getCurrentLayer();
        // A missing player counts as not creative, which also makes the reach and occupancy checks
        // below use survival rules.
        boolean creative = mc.player != null && mc.player.isCreative();
        // Only used for survival placements; creative skips the distance check entirely, so 5.0
        // never gates anything here.
        double reach = creative ? 5.0 : 4.5;
        Vec3 eye = mc.player != null ? mc.player.getEyePosition(0.0f) : Vec3.ZERO;
        boolean replaceOnlyCreative = Config.REPLACE_ONLY_IN_CREATIVE.get();

        List<PastePayload.BlockEntry> out = new ArrayList<>();
        int blockedCount = 0;

        // Entries hold offsets from the anchor, not absolute positions; the anchor is added only
        // after rotation and flip.
        for (PastePayload.BlockEntry e : preview.blocks) {
            // If user selected a single layer, skip other layers.
            if (singleLayer && e.dy != currentLayer) continue;

            // Compute rotated/flipped coordinates relative to anchor.
            int ry = e.dy;
            int rx, rz;

            switch (rot) {
                // Quarter-turn rotation about the Y axis: an offset of (dx=2, dz=1) becomes (1,
                // -2); any rotation outside 1 to 3 is treated as 0.
                case 1: rx = e.dz; rz = -e.dx; break;      // 90
                case 2: rx = -e.dx; rz = -e.dz; break;     // 180
                case 3: rx = -e.dz; rz = e.dx; break;      // 270
                default: rx = e.dx; rz = e.dz; break;      // 0
            }
            // Mirroring comes after rotation, so the same flip gives different results at
            // different rotations.
            if (flipX) rx = -rx; // mirror along X axis

            // Resolve block from id
            ResourceLocation id = e.id;
            if (id == null) continue;
            Block block = BuiltInRegistries.BLOCK.get(id);
            // Air entries would only clear space, so they are never sent.
            if (block == null || block.defaultBlockState().isAir()) continue;

            // Absolute target position
            BlockPos pos = preview.anchor.offset(rx, ry, rz);

            // Only consider positions within reach for the player
            if (!creative && mc.player != null) {
                Vec3 center = Vec3.atCenterOf(pos);
                // Compares squared distances to avoid a square root; 4.5 reach means a limit of
                // 20.25 from the eye to the block center.
                if (eye.distanceToSqr(center) > reach * reach) continue;
            }

            // If the current block is already the same block, skip
            BlockState current = mc.level.getBlockState(pos);
            // Matches on block type only, so a block with different properties, such as facing,
            // still counts as placed.
            if (current.getBlock() == block) continue;

            // In survival, do not place into occupied space
            if (!creative && !current.isAir()) {
                // When the setting is off, occupied survival targets fall through and are sent
                // like empty ones.
                if (replaceOnlyCreative) {
                    blockedCount++;
                    continue;
                }
            }

            // Prepare transformed props for that entry
            CompoundTag tprops = BlockPropsUtil.transform(e.props, rot, flipX);
            // The payload carries the transformed offset, not the absolute position; the receiver
            // is expected to add the anchor itself.
            out.add(new PastePayload.BlockEntry(rx, ry, rz, id, tprops));
        }

        // Single-layer output already shares one Y, so sorting only matters when all layers are
        // sent; the stable sort keeps the source order within each layer.
        if (!singleLayer) {
            // When printing all layers, sort by Y then send
            out.sort(Comparator.comparingInt(be -> be.dy));
        }

        if (out.isEmpty()) {
            // HUD text when nothing can be placed due to survival/creative rules
            if (mc.player != null && blockedCount > 0) {
                // Reported only when every candidate was blocked by occupancy; entries dropped for
                // reach or already matching give no message.
                mc.player.displayClientMessage(Component.translatable("omnimatic.printer.blocked_survival", blockedCount), true);
            }
            return;
        }

        PastePayload payload = new PastePayload(preview.anchor, out);
        conn.send(new ServerboundCustomPayloadPacket(payload));
    }

    /**
     * Toggle printer and show an overlay message.
     */
    public static void togglePrinterWithOverlay() {
        boolean newState = !PreviewManager.isAutoAdvance();
        PreviewManager.setAutoAdvance(newState);
        Minecraft mc = Minecraft.getInstance();

        MutableComponent title = Component.translatable("omnimatic.menu.printer");
        MutableComponent desc = Component.translatable(newState ?
                "omnimatic.printer.enabled" : "omnimatic.printer.disabled");

        MutableComponent msg = Component.literal("").append(title)
                .append(Component.literal(": "))
                .append(desc);
        // Overlay rather than chat, so repeated toggles do not fill the chat history.
        mc.gui.setOverlayMessage(msg, false);

        // Sends at once instead of waiting up to one interval for the render loop; lastPrintMs is
        // not stamped, so the loop may send again immediately after.
        if (newState) {
            // Kick off an immediate print after enabling
            sendMissingBlocks(PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE);
        }
    }
}
