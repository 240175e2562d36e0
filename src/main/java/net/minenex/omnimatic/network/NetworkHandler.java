/*
 * Registers the client-to-server paste payload and places its blocks in the sender's world on the
 * server thread. Each entry's offset is added to the payload anchor. An entry is skipped if its
 * chunk is unloaded, the player may not interact there, or its id resolves to an air block.
 * Outside creative, it is also skipped when the config forbids replacing non-air blocks or when no
 * matching item is found. Survival players pay one item per block before it is set, while creative
 * players place for free. applyProps turns an entry's string properties into a block state.
 */
package net.minenex.omnimatic.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.minenex.omnimatic.Config;

/** Registers payload handlers and performs server-side placement. */
public final class NetworkHandler {

    public static void register(RegisterPayloadHandlersEvent event) {
        // The namespace matches the one in PastePayload.TYPE.
        PayloadRegistrar registrar = event.registrar("omnimatic");
        // Handles this payload only in the client-to-server direction.
        registrar.playToServer(PastePayload.TYPE, PastePayload.CODEC, NetworkHandler::handlePaste);
    }

    /**
     * Starts from the default state. For each property the block has, it looks for a tag key of
     * the same name and picks the possible value whose serialized name matches, ignoring case.
     * Unknown keys and values that match nothing leave the default in place. For example, a tag
     * with facing set to "NORTH" selects the north value on a block that has a facing property.
     */
    private static BlockState applyProps(Block block, CompoundTag props) {
        BlockState state = block.defaultBlockState();
        if (props == null || props.isEmpty()) return state;
        for (Property<?> property : state.getProperties()) {
            String key = property.getName();
            if (!props.contains(key)) continue;
            String valStr = props.getString(key);
            // Raw type so values can be passed back without wildcard capture issues
            Property rawProperty = property;
            for (Object v : rawProperty.getPossibleValues()) {
                String vs = rawProperty.getName((Comparable) v);
                if (vs != null && vs.equalsIgnoreCase(valStr)) {
                    state = (BlockState) state.setValue(rawProperty, (Comparable) v);
                    break;
                }
            }
        }
        return state;
    }

    private static void handlePaste(final PastePayload payload, final IPayloadContext ctx) {
        // Runs on the main server thread, because reading and changing the level and the inventory
        // must not happen on the network thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!player.mayBuild()) return; // e.g. adventure mode

            ServerLevel level = player.serverLevel();
            boolean creative = player.isCreative();
            // Read once per paste, so every entry in one payload uses the same setting.
            boolean replaceOnlyCreative = Config.REPLACE_ONLY_IN_CREATIVE.get();

            // place
            for (PastePayload.BlockEntry e : payload.blocks) {
                BlockPos pos = payload.anchor.offset(e.dx, e.dy, e.dz);
                // Only where the game lets this player build (spawn protection, world border), and
                // never in a chunk that is not loaded already
                if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) continue;
                Block block = BuiltInRegistries.BLOCK.get(e.id);
                if (block == null || block.defaultBlockState().isAir()) continue; // id the game lacks

                BlockState current = level.getBlockState(pos);
                // With the setting on, survival pastes only fill air positions. Creative players
                // ignore the setting.
                if (!creative && replaceOnlyCreative && !current.isAir()) continue;

                Item item = block.asItem();
                if (!creative && item == null) continue;

                boolean consumed = creative;
                if (!creative) {
                    Inventory inv = player.getInventory();
                    // Scans the slots in order and takes one item from the first stack of the
                    // block's item. A stack that becomes empty is replaced with EMPTY.
                    for (int slot = 0; slot < inv.getContainerSize(); slot++) {
                        ItemStack stack = inv.getItem(slot);
                        if (!stack.isEmpty() && stack.getItem() == item) {
                            stack.shrink(1);
                            if (stack.isEmpty()) inv.setItem(slot, ItemStack.EMPTY);
                            inv.setChanged();
                            consumed = true;
                            break;
                        }
                    }
                }
                // Only this block is skipped and the loop carries on, so a paste can be placed in
                // part when items run out.
                if (!consumed) continue;

                BlockState state = applyProps(block, e.props);
                // UPDATE_ALL notifies neighbouring blocks and sends the change to clients.
                level.setBlock(pos, state, Block.UPDATE_ALL);
            }
        });
    }
}
