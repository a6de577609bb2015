package com.milelor.calculus.platform;

import com.milelor.calculus.block.GraphBlockEntity;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Provides registry objects (blocks, items, block-entity types).
 */
public interface RegistryHelper {
  // The graph block
  Block graphBlock();

  // The item for the graph block
  Item graphItem();

  // Block entity type of the graph block
  BlockEntityType<GraphBlockEntity> graphBlockEntityType();
}
