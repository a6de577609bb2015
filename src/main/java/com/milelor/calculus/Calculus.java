/*
 * Holds the mod's namespace, display name and shared logger, plus a helper that builds identifiers
 * in that namespace.
 */
package com.milelor.calculus;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Calculus {
    public static final String MOD_ID = "calculus";
    public static final String MOD_NAME = "Calculus";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    private Calculus() {}

    /**
     * For example, id("graph") yields calculus:graph.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
