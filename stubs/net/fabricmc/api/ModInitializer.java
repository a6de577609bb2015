// Stand-in for Fabric Loader's ModInitializer (the loader is not served): the "main" entry point.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
