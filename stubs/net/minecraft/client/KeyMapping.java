// Stand-in for Minecraft's KeyMapping (the game is not served): a bound key held down or not.
package net.minecraft.client;

public final class KeyMapping {
    private boolean down;

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }
}
