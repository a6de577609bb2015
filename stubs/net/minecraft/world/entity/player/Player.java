// Stand-in for Minecraft's Player (the game is not served): a player in a level, with position,
// view angles, sneak state and a main-hand item.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player {
    private static final double EYE_HEIGHT = 1.62;

    private final Level level;
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private boolean shiftKeyDown;
    private ItemStack mainHand = ItemStack.EMPTY;

    public Player(Level level) {
        this.level = level;
    }

    public Level level() { return level; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public ItemStack getMainHandItem() { return mainHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
    }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public Vec3 position() { return position; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getEyePosition() { return position.add(0, EYE_HEIGHT, 0); }

    /** The stand-in player does not move between ticks, so every partial tick gives the same eye. */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    /** The unit vector of the yaw (yRot) and pitch (xRot) in degrees. */
    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        double horiz = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * horiz, -Math.sin(pitch), Math.cos(yaw) * horiz);
    }

    public double blockInteractionRange() { return 4.5; }
}
