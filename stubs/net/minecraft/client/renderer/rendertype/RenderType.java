// Stand-in for Minecraft's RenderType (the game is not served): a pipeline name and its texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {}
