// Stand-in for FML's ModConfigEvent (not NeoForge's code): a mod-bus event posted when a config has been read.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class ModConfigEvent extends Event implements IModBusEvent {
    protected ModConfigEvent() {}

    public static class Loading extends ModConfigEvent {}
}
