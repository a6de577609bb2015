// Stand-in for Minecraft's ClipContext (the game is not served): a ray from one point to another.
// Every block is a full cube to the stand-in level, and it holds no fluids.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Player entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public enum Block { OUTLINE }

    public enum Fluid { NONE }
}
