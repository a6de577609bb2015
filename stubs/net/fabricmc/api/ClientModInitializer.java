// Stand-in for Fabric Loader's ClientModInitializer (the loader is not served): the "client" entry
// point.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
