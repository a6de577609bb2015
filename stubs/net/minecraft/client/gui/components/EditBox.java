// Stand-in for Minecraft's EditBox (the game is not served): a text field that keeps its value
// within its maximum length, its cursor and highlight, and tells its responder of every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /** Replaces the text (cut to the maximum length), puts the cursor at its end and tells the responder of a change. */
    public void setValue(String text) {
        String old = value;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        highlightPos = cursorPos;
        changed(old);
    }

    /** Typing: replaces the selection with the text, within the maximum length. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        String typed = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        String old = value;
        value = value.substring(0, start) + typed + value.substring(end);
        cursorPos = start + typed.length();
        highlightPos = cursorPos;
        changed(old);
    }

    private void changed(String old) {
        if (responder != null && !value.equals(old)) responder.accept(value);
    }

    public int getCursorPosition() { return cursorPos; }

    public void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }

    public void setHighlightPos(int pos) { highlightPos = Math.max(0, Math.min(value.length(), pos)); }
}
