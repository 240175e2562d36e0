// Stand-in for FML's IModBusEvent (not NeoForge's code): marks the events of the mod bus.
package net.neoforged.fml.event;

public interface IModBusEvent {}
