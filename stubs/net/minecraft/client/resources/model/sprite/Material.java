// Stand-in for Minecraft's Material (the game is not served): only its Baked form is named.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface Material {
    record Baked(TextureAtlasSprite sprite) {}
}
