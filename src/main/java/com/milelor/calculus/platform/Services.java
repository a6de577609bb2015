package com.milelor.calculus.platform;

/**
 * The loader-specific services, handed on by each loader's start.
 */
public final class Services {
  // Set by the loader's common start.
  public static RegistryHelper REGISTRY;

  // Replaced by the loader's client start with a sender to the server.
  public static NetworkService NETWORK = NetworkService.NOOP;

  private Services() {}
}
