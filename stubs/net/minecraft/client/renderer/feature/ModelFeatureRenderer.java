// Stand-in for Minecraft's ModelFeatureRenderer (the game is not served): only its
// CrumblingOverlay (a block's break progress) is named.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static class CrumblingOverlay {}
}
