// Stand-in for Minecraft's Component (the game is not served): a text, or a translation key, with
// its formatting.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

public final class Component {
    private final String text;
    private final List<ChatFormatting> style;

    private Component(String text, List<ChatFormatting> style) {
        this.text = text;
        this.style = List.copyOf(style);
    }

    public static Component literal(String text) { return new Component(text, List.of()); }

    /** The stand-in has no language files: the key is the text. */
    public static Component translatable(String key) { return literal(key); }

    public static Component empty() { return literal(""); }

    public Component withStyle(ChatFormatting... formats) {
        List<ChatFormatting> merged = new ArrayList<>(style);
        merged.addAll(Arrays.asList(formats));
        return new Component(text, merged);
    }

    public String getString() { return text; }

    /** The text as the font lays it out. */
    public String getVisualOrderText() { return text; }

    @Override public String toString() { return text; }
}
