package com.milelor.calculus.client.render;

import com.milelor.calculus.math.Expression;
import com.milelor.calculus.math.GraphConfig;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * Snapshot of everything the renderer needs for one graph block entity.
 */
public class GraphRenderState extends BlockEntityRenderState {
    /**
     * Starts at the shared default, so a state that was never filled still has a non-null config.
     */
    public GraphConfig config = GraphConfig.DEFAULT;

    /**
     * Empty arrays rather than null, so code that walks an unfilled state sees zero functions
     * instead of a null.
     */
    public Expression.Node[] fNodes = new Expression.Node[0];
    public Expression.Node[] gNodes = new Expression.Node[0];
    public Expression.Node[] solidFNodes = new Expression.Node[0];
    public Expression.Node[] solidGNodes = new Expression.Node[0];

    /** Per-function sprite the renderer should draw the volume bodies with. */
    public TextureAtlasSprite[] sprites = new TextureAtlasSprite[0];

    /** Atlas id for the corresponding sprite. */
    public Identifier[] spriteAtlases = new Identifier[0];

    /** Per-function tint packed into an int (one {@code int} per function). */
    public int[] spriteTints = new int[0];

    /** Animation spin angle in degrees. */
    public float spinDegrees = 0.0f;

    /** Animation pulse. */
    public float pulse = 0.0f;

    public float yLift = 0.0f;

    /** Animation progress in [0, 1]; defaults to {@code 1.0}. */
    public float animProgress = 1.0f;
}
