// Stand-in for Minecraft's Packet (the game is not served).
package net.minecraft.network.protocol;

public interface Packet<T> {}
