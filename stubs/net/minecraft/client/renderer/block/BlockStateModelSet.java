// Stand-in for Minecraft's BlockStateModelSet (the game is not served): one particle sprite per
// registered block, each its own 16 x 16 cell of a blocks atlas 64 cells wide, given out in the
// order blocks are first asked for.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class BlockStateModelSet {
    public static final Identifier BLOCKS_ATLAS = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    private static final int CELLS = 64;
    private final Map<Block, Material.Baked> particles = new HashMap<>();

    public Material.@Nullable Baked getParticleMaterial(BlockState state) {
        Block block = state.getBlock();
        if (BuiltInRegistries.BLOCK.getKey(block) == null) return null;
        return particles.computeIfAbsent(block, b -> {
            int cell = particles.size();
            float u0 = (cell % CELLS) / (float) CELLS;
            float v0 = (cell / CELLS) / (float) CELLS;
            return new Material.Baked(new TextureAtlasSprite(BLOCKS_ATLAS, u0, u0 + 1f / CELLS, v0, v0 + 1f / CELLS));
        });
    }
}
