package com.milelor.calculus.client;

import com.milelor.calculus.block.GraphBlockEntity;

/** Indirection so common code can open the client-only config screen without touching client classes. */
public final class ClientHooks {
    public interface Hooks {
        void openGraphScreen(GraphBlockEntity be);
    }

    /**
     * No-op default, so opening the screen does nothing until register is called.
     */
    private static Hooks INSTANCE = be -> {};

    private ClientHooks() {}

    public static void register(Hooks hooks) {
        // The last registration wins.
        INSTANCE = hooks;
    }

    public static void openGraphScreen(GraphBlockEntity be) {
        INSTANCE.openGraphScreen(be);
    }
}
