// Stand-in for Minecraft's Options (the game is not served): the key bindings the mod reads.
package net.minecraft.client;

public final class Options {
    public final KeyMapping keyUse = new KeyMapping();
}
