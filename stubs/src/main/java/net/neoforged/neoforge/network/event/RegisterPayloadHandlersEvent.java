// Stand-in for NeoForge's RegisterPayloadHandlersEvent (not NeoForge's code): a mod-bus event.
package net.neoforged.neoforge.network.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public final Map<ResourceLocation, PayloadRegistrar.Registration<?>> serverbound = new HashMap<>();

    /**
     * The version is ignored here; in NeoForge it is checked between the two sides of a
     * connection.
     */
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(serverbound); }
}
