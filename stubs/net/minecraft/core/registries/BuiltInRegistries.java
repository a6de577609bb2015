// Stand-in for Minecraft's BuiltInRegistries (the game is not served): the registries the mod
// uses, each found by its key as well.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new MappedRegistry<>();
    public static final Registry<Item> ITEM = new MappedRegistry<>();
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>();
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>();

    private static final Map<Identifier, Registry<?>> BY_KEY = Map.of(
            Registries.BLOCK.location(), BLOCK,
            Registries.ITEM.location(), ITEM,
            Registries.BLOCK_ENTITY_TYPE.location(), BLOCK_ENTITY_TYPE,
            Registries.CREATIVE_MODE_TAB.location(), CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        // Only these four registries exist here, where Minecraft has many; any other key gives
        // null.
        return (Registry<T>) BY_KEY.get(key.location());
    }
}
