// Stand-in for Minecraft's StringRepresentable (the game is not served).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
