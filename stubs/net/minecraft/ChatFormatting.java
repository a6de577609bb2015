// Stand-in for Minecraft's ChatFormatting (the game is not served).
package net.minecraft;

public enum ChatFormatting { WHITE, BOLD, AQUA, GRAY, YELLOW, DARK_GRAY, GREEN, GOLD }
