// Stand-in for Minecraft's SoundType (the game is not served): no sound is played.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType();
}
