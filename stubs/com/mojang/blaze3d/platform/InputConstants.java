// Stand-in for Minecraft's InputConstants (the game is not served): key state read from the window.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public static boolean isKeyDown(Window window, int key) {
        return window.isKeyDown(key);
    }
}
