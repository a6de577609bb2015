// Stand-in for Minecraft's Font (the game is not served): measures text at a fixed width per
// character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(Component text) {
        return text.getString().codePointCount(0, text.getString().length()) * CHAR_WIDTH;
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH }
}
