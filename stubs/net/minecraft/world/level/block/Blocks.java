// Stand-in for Minecraft's Blocks (the game is not served): the few vanilla blocks the host
// registers, so that a player can hold them and a graph can take their texture.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block GRASS_BLOCK = register("grass_block");

    private Blocks() {}

    private static Block register(String name) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", name),
                new Block(BlockBehaviour.Properties.of()));
    }
}
