/*
 * Gives shared code the Fabric-registered graph block, item and block entity type by reading
 * CalculusFabric's static fields.
 */
package com.milelor.calculus.fabric;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.platform.RegistryHelper;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class CalculusRegistryFabric implements RegistryHelper {
    @Override public Block graphBlock() { return CalculusFabric.GRAPH_BLOCK; }
    @Override public Item graphItem() { return CalculusFabric.GRAPH_ITEM; }
    /**
     * Returns null until CalculusFabric.onInitialize has registered the type.
     */
    @Override public BlockEntityType<GraphBlockEntity> graphBlockEntityType() { return CalculusFabric.GRAPH_BE; }
}
