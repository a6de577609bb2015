// Stand-in for Minecraft's Window (the game is not served): the GUI size and the keys held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    private int guiScaledWidth = 854;
    private int guiScaledHeight = 480;
    private final Set<Integer> keysDown = new HashSet<>();

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }

    public void setGuiScaledSize(int width, int height) {
        guiScaledWidth = width;
        guiScaledHeight = height;
    }

    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key); else keysDown.remove(key);
    }

    boolean isKeyDown(int key) { return keysDown.contains(key); }
}
