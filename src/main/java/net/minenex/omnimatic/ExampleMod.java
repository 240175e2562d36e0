/*
 * Mod entry point for the omnimatic id. On construction it adds network payload registration as a
 * listener on the mod event bus and registers the common config spec with the mod container.
 */
package net.minenex.omnimatic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.minenex.omnimatic.network.NetworkHandler;

@Mod("omnimatic")
public class ExampleMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("omnimatic");

    public ExampleMod(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(NetworkHandler::register);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
