package com.milelor.calculus.platform;

import com.milelor.calculus.math.GraphConfig;

import net.minecraft.core.BlockPos;

public interface NetworkService {
  /**
   * Keep this the only abstract method, or the NOOP lambda stops compiling.
   */
  void sendGraphUpdate(BlockPos pos, GraphConfig cfg);

  // No-op implementation that ignores all updates
  NetworkService NOOP = (pos, cfg) -> {};
}
