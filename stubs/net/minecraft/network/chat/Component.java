// Stand-in for Minecraft's Component (the game is not served): a text, or a translation key; the
// stand-in draws nothing, so formatting is not kept.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) { return new Component(text); }

    /** The stand-in has no language files: the key is the text. */
    public static Component translatable(String key) { return literal(key); }

    public static Component empty() { return literal(""); }

    public Component withStyle(ChatFormatting... formats) { return this; }

    public String getString() { return text; }

    /** The text as the font lays it out. */
    public String getVisualOrderText() { return text; }

    @Override public String toString() { return text; }
}
