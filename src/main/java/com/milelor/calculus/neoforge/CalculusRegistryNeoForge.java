/*
 * Adapts the NeoForge deferred holders to the shared RegistryHelper interface, so common code can
 * get the graph block, item and block entity type without NeoForge types. Each getter resolves its
 * holder, so it must be called after registration.
 */
package com.milelor.calculus.neoforge;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.platform.RegistryHelper;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class CalculusRegistryNeoForge implements RegistryHelper {

    @Override
    public Block graphBlock() {
        return CalculusNeoForge.GRAPH_BLOCK.get();
    }

    @Override
    public Item graphItem() {
        return CalculusNeoForge.GRAPH_ITEM.get();
    }

    @Override
    public BlockEntityType<GraphBlockEntity> graphBlockEntityType() {
        return CalculusNeoForge.GRAPH_BE.get();
    }
}
