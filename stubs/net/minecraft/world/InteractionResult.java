// Stand-in for Minecraft's InteractionResult (the game is not served).
package net.minecraft.world;

public enum InteractionResult { PASS, SUCCESS, CONSUME, TRY_WITH_EMPTY_HAND }
