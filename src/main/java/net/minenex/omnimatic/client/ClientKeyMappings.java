/*
 * Creates the mod's six key mappings when RegisterKeyMappingsEvent fires on the client mod bus,
 * registers each one, and logs their translated names. ClientEvents matches key presses against
 * these static fields, and they stay null until this event has run. The default keys are minus,
 * equals, period, comma, slash and M, all in the key.categories.omnimatic category.
 */
package net.minenex.omnimatic.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.minenex.omnimatic.ExampleMod;

@EventBusSubscriber(modid = "omnimatic", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientKeyMappings {
    /**
     * Set once by onRegisterKeyMappings; ClientEvents calls matches on these fields without a null
     * check.
     */
    public static KeyMapping OPEN_MENU;
    public static KeyMapping OPEN_MOVE_MENU;
    public static KeyMapping TOGGLE_PRINTER;
    public static KeyMapping OPEN_GENERATE_MENU;
    public static KeyMapping TOGGLE_UNLIMITED;
    public static KeyMapping TOGGLE_SELECTION_METHOD;

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Mapeamentos principais
        OPEN_MENU = new KeyMapping(
                "key.omnimatic.open_menu",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_MINUS,
                "key.categories.omnimatic"
        );
        // Registering the mapping puts it in the controls list, where it can be rebound; matches
        // always tests the key currently bound.
        event.register(OPEN_MENU);

        OPEN_MOVE_MENU = new KeyMapping(
                "key.omnimatic.open_move_menu",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_EQUALS,
                "key.categories.omnimatic"
        );
        event.register(OPEN_MOVE_MENU);

        // Tecla para ligar/desligar a Printer
        TOGGLE_PRINTER = new KeyMapping(
                "key.omnimatic.toggle_printer",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_PERIOD,
                "key.categories.omnimatic"
        );
        event.register(TOGGLE_PRINTER);
        OPEN_GENERATE_MENU = new KeyMapping(
            "key.omnimatic.open_generate_menu",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_COMMA,
            "key.categories.omnimatic"
        );
        event.register(OPEN_GENERATE_MENU);
        // Toggle de raio ilimitado
        TOGGLE_UNLIMITED = new KeyMapping(
                "key.omnimatic.toggle_unlimited",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_SLASH,
                "key.categories.omnimatic"
        );
        event.register(TOGGLE_UNLIMITED);
        // Toggle de método de seleção do hologram (HEAP <-> QUICKSELECT)
        TOGGLE_SELECTION_METHOD = new KeyMapping(
            "key.omnimatic.toggle_selection_method",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_M,
            "key.categories.omnimatic"
        );
        event.register(TOGGLE_SELECTION_METHOD);

        // Each log line turns a mapping's translation key into text through
        // Component.translatable, one line per registered mapping.
        ExampleMod.LOGGER.info("Registered keybinding: {}", Component.translatable("key.omnimatic.open_menu").getString());
        ExampleMod.LOGGER.info("Registered keybinding: {}", Component.translatable("key.omnimatic.open_move_menu").getString());
        ExampleMod.LOGGER.info("Registered keybinding: {}", Component.translatable("key.omnimatic.toggle_printer").getString());
        ExampleMod.LOGGER.info("Registered keybinding: {}", Component.translatable("key.omnimatic.open_generate_menu").getString());
        ExampleMod.LOGGER.info("Registered keybinding: {}", Component.translatable("key.omnimatic.toggle_unlimited").getString());
        ExampleMod.LOGGER.info("Registered keybinding: {}", Component.translatable("key.omnimatic.toggle_selection_method").getString());
    }
}
