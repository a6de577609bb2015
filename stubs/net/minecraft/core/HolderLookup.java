// Stand-in for Minecraft's HolderLookup (the game is not served): only its Provider is named.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
