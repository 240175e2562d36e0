/*
 * Handles client input while no screen is open: key presses open the schematic screens or toggle
 * the printer, unlimited radius and selection method, and shift or ctrl left clicks set the
 * selection corners in SelectionManager. Each key check in onKey is independent, so after one
 * binding opens a screen, the later checks in the same call still run. Keys that need a preview
 * act only while PreviewManager.get() is non-null, and each toggle reports its new state in an
 * overlay message.
 */
package net.minenex.omnimatic.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.minenex.omnimatic.Config;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "omnimatic", value = Dist.CLIENT)
public final class ClientEvents {
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Returning while any screen is open keeps typing in text fields from triggering these
        // bindings.
        if (Minecraft.getInstance().screen != null) return; // não interfere quando UI está aberta
        // Abre tela de seleção de schematic
        if (event.getAction() == InputConstants.PRESS
                && ClientKeyMappings.OPEN_MENU.matches(event.getKey(), event.getScanCode())) {
            Minecraft.getInstance().setScreen(new SchematicSelectionScreen());
        }
        // Abre tela de mover schematic (somente quando há preview ativa)
        if (event.getAction() == InputConstants.PRESS
                && ClientKeyMappings.OPEN_MOVE_MENU.matches(event.getKey(), event.getScanCode())
                && PreviewManager.get() != null) {
            Minecraft.getInstance().setScreen(new SchematicMoveScreen());
        }
        // Printer toggle (.)
        if (event.getAction() == InputConstants.PRESS
                && ClientKeyMappings.TOGGLE_PRINTER.matches(event.getKey(), event.getScanCode())
                && PreviewManager.get() != null) {
            PrinterClient.togglePrinterWithOverlay();
        }
        // Abre tela de gerar schematic
        if (event.getAction() == InputConstants.PRESS
                && ClientKeyMappings.OPEN_GENERATE_MENU.matches(event.getKey(), event.getScanCode())) {
            Minecraft.getInstance().setScreen(new SchematicGenerateScreen());
        }
        // Toggle de raio ilimitado (/)
        if (event.getAction() == InputConstants.PRESS
                && ClientKeyMappings.TOGGLE_UNLIMITED.matches(event.getKey(), event.getScanCode())
                && PreviewManager.get() != null) {
            PreviewManager.toggleUnlimitedRadius();
            // The state is read back after toggling, so the message shows the value PreviewManager
            // actually holds.
            boolean enabled = PreviewManager.isUnlimitedRadius();
            MutableComponent msg = Component.literal("Raio ilimitado: " + (enabled ? "ON" : "OFF"));
            Minecraft.getInstance().gui.setOverlayMessage(msg, false);
        }
        // Toggle seleção HEAP/QUICKSELECT (M)
        if (event.getAction() == InputConstants.PRESS
                && ClientKeyMappings.TOGGLE_SELECTION_METHOD.matches(event.getKey(), event.getScanCode())) {
            String prev = Config.SELECTION_METHOD;
            // Any value other than HEAP, including one not in the allowed list, flips to HEAP, and
            // HEAP flips to QUICKSELECT.
            String next = "HEAP".equals(prev) ? "QUICKSELECT" : "HEAP";
            Config.SELECTION_METHOD = next; // aplica imediatamente
            // The mirror is written first so the choice applies at once, without waiting for
            // onLoad; setting the config value keeps later reads of SELECTION_METHOD_CFG in step.
            Config.SELECTION_METHOD_CFG.set(next); // atualiza o valor na config
            MutableComponent msg = Component.literal("Método de seleção: " + next);
            Minecraft.getInstance().gui.setOverlayMessage(msg, false);
        }
    }

    @SubscribeEvent
    public static void onMouse(InputEvent.MouseButton.Pre event) {
        // Only left button presses are considered; releases and other buttons pass through
        // untouched.
        if (event.getAction() != InputConstants.PRESS || event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;
        var mc = Minecraft.getInstance();
        if (mc.screen != null) return; // não interfere quando UI está aberta
        if (!SelectionManager.isSelecting()) return; // somente com seleção ativa
        boolean shift = Screen.hasShiftDown();
        boolean ctrl = Screen.hasControlDown();
        // Plain left clicks are left alone, so normal block breaking still works while a selection
        // is active.
        if (!shift && !ctrl) return;
        // Only a hit on a block sets a corner; a miss leaves the click uncancelled.
        if (mc.hitResult instanceof BlockHitResult bhr) {
            var pos = bhr.getBlockPos();
            // Shift wins when both modifiers are held and sets corner A; cancelling the event
            // keeps the click from also reaching the game's normal attack handling.
            if (shift) {
                SelectionManager.setA(pos);
                MutableComponent msg = Component.literal("A: " + pos.getX() + "," + pos.getY() + "," + pos.getZ());
                mc.gui.setOverlayMessage(msg, false);
                event.setCanceled(true);
            } else if (ctrl) {
                SelectionManager.setB(pos);
                MutableComponent msg = Component.literal("B: " + pos.getX() + "," + pos.getY() + "," + pos.getZ());
                mc.gui.setOverlayMessage(msg, false);
                event.setCanceled(true);
            }
        }
    }
}
