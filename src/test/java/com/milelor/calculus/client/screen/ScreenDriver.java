package com.milelor.calculus.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;

/** A player's hand on the open screen: finds its widgets by type and text, clicks and types. */
final class ScreenDriver {
    private ScreenDriver() {}

    static <T extends AbstractWidget> List<T> all(Class<T> type, String text) {
        return Minecraft.getInstance().screen.children().stream().filter(w -> type.isInstance(w)
                && w.getMessage().getString().startsWith(text)).map(type::cast).toList();
    }

    static <T extends AbstractWidget> T one(Class<T> type, String text) {
        List<T> found = all(type, text);
        assertFalse(found.isEmpty(), "no widget " + text);
        return found.get(0);
    }

    static boolean click(AbstractWidget w) {
        return w.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    static void press(AbstractWidget w) {
        assertTrue(click(w), "click on " + w.getMessage());
    }

    /** Selects the box's text and pastes over it. */
    static void type(EditBox box, String text) {
        box.setHighlightPos(0);
        box.insertText(text);
    }

    /** Selects the box's text and types over it, a character at a time. */
    static void typeKeys(EditBox box, String text) {
        box.setHighlightPos(0);
        if (text.isEmpty()) box.insertText("");
        for (int i = 0; i < text.length(); i++) box.insertText(text.substring(i, i + 1));
    }

    static void slide(AbstractSliderButton s, double fraction) {
        assertTrue(s.mouseClicked(s.getX() + 4 + fraction * (s.getWidth() - 8), s.getY() + 1));
    }
}
