// Stand-in for Minecraft's KeyEvent (the game is not served): a key press with GLFW key codes.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int ENTER = 257;
    public static final int KEYPAD_ENTER = 335;
    public static final int ESCAPE = 256;

    public boolean isConfirmation() { return key == ENTER || key == KEYPAD_ENTER; }

    public boolean isEscape() { return key == ESCAPE; }
}
