// Stand-in for Minecraft's FormattedText (the game is not served): imported by the screens only.
package net.minecraft.network.chat;

public interface FormattedText {}
