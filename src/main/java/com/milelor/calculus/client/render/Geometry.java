package com.milelor.calculus.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Low-level vertex emission for solids. All methods take a {@link VertexConsumer}
 * already bound to the destination buffer plus the {@link PoseStack.Pose} to push
 * positions and normals through.
 *
 * <p><b>Texture tiling:</b> when {@code sprite} is non-null, box faces and curved
 * walls are split into pieces of at most 1 unit so the sprite repeats once per
 * unit. UVs are interpolated between the sprite's {@code getU0()}/{@code getU1()}
 * and {@code getV0()}/{@code getV1()}, so they stay inside the sprite's atlas rect.
 *
 * <p>{@code sprite == null} means "flat-colour": every vertex gets the UV
 * {@code (0.5, 0.5)}.
 */
public final class Geometry {

    /**
     * This is packed light with the block and sky halves both at their maximum, so vertices ignore
     * the world light level.
     */
    static final int FULL_BRIGHT = 0x00F000F0;

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private Geometry() {}

    /**
     * Emit an axis-aligned box spanning {@code [x0,x1] × [y0,y1] × [z0,z1]}.
     * When {@code sprite} is non-null, UVs tile at 1-unit scale across each
     * face so texture density is uniform regardless of box size.
     */
    public static void box(VertexConsumer vc, PoseStack.Pose pose,
                           float x0, float y0, float z0, float x1, float y1, float z1,
                           int r, int g, int b, int a,
                           @Nullable TextureAtlasSprite sprite) {
        // Without a sprite each face is one whole quad, and its corner order alone sets which side
        // is the front.
        if (sprite == null) {
            simpleQuad(vc, pose, null, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, r, g, b, a, 0,-1,0);
            simpleQuad(vc, pose, null, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, r, g, b, a, 0, 1,0);
            simpleQuad(vc, pose, null, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, r, g, b, a, 0,0,-1);
            simpleQuad(vc, pose, null, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, r, g, b, a, 0,0, 1);
            simpleQuad(vc, pose, null, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, r, g, b, a, -1,0,0);
            simpleQuad(vc, pose, null, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, r, g, b, a,  1,0,0);
            return;
        }
        // Each face gets its own flip flag, so changing one flag mirrors the texture on that face
        // only. The tiled path needs x0 ≤ x1, y0 ≤ y1 and z0 ≤ z1, since reversed ranges produce
        // no tiles.
        tiledFaceXY(vc, pose, sprite, x0, x1, y0, y1, z0, 0, 0, -1, r, g, b, a, true);
        tiledFaceXY(vc, pose, sprite, x0, x1, y0, y1, z1, 0, 0,  1, r, g, b, a, false);
        tiledFaceXZ(vc, pose, sprite, x0, x1, z0, z1, y0, 0, -1, 0, r, g, b, a, false);
        tiledFaceXZ(vc, pose, sprite, x0, x1, z0, z1, y1, 0,  1, 0, r, g, b, a, true);
        tiledFaceYZ(vc, pose, sprite, y0, y1, z0, z1, x0, -1, 0, 0, r, g, b, a, true);
        tiledFaceYZ(vc, pose, sprite, y0, y1, z0, z1, x1,  1, 0, 0, r, g, b, a, false);
    }

    /**
     * Emit an X-axis cylinder with end caps. Sprite UV: theta → u (linear),
     * the x range [x0, x1] is passed to {@link #tiledQuadAlongV} as the V range.
     */
    public static void cylinderX(VertexConsumer vc, PoseStack.Pose pose,
                                 float x0, float x1, float cy, float cz,
                                 float radius, int sides,
                                 int r, int g, int b, int a,
                                 @Nullable TextureAtlasSprite sprite) {
        final float TWO_PI = (float) (Math.PI * 2.0);
        for (int i = 0; i < sides; i++) {
            // When sides is 0 or negative the loop never runs, so nothing is emitted and there is
            // no division by zero.
            float t0 = TWO_PI * i / sides;
            float t1 = TWO_PI * (i + 1f) / sides;
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            float py0 = cy + c0 * radius, pz0 = cz + s0 * radius;
            float py1 = cy + c1 * radius, pz1 = cz + s1 * radius;
            // This is the average of two unit radial vectors, so its length is cos(π/sides), for
            // example about 0.707 when sides is 4.
            float nx = 0, ny = (c0 + c1) * 0.5f, nz = (s0 + s1) * 0.5f;

            // U wraps the sprite exactly once around the circumference. With 8 sides, segment 2
            // spans 2/8 to 3/8 of the way from getU0() to getU1().
            float uA = sprite != null ? interp(sprite.getU0(), sprite.getU1(), (float) i / sides) : 0.5f;
            float uB = sprite != null ? interp(sprite.getU0(), sprite.getU1(), (float)(i + 1) / sides) : 0.5f;

            // Wall surface
            tiledQuadAlongV(vc, pose, sprite,
                    x0, py0, pz0,
                    x1, py0, pz0,
                    x1, py1, pz1,
                    x0, py1, pz1,
                    uA, uB,
                    x0, x1, r, g, b, a, nx, ny, nz);

            // End caps face ±X — standard UV.
            simpleQuad(vc, pose, sprite, x0, cy, cz, x0, py1, pz1, x0, py0, pz0, x0, py0, pz0, r, g, b, a, -1, 0, 0);
            // The cap corners are ordered oppositely so the two caps face away from each other.
            // The fourth corner repeats the third, so each cap quad collapses to a triangle fanned
            // from the axis point.
            simpleQuad(vc, pose, sprite, x1, cy, cz, x1, py0, pz0, x1, py1, pz1, x1, py1, pz1, r, g, b, a,  1, 0, 0);
        }
    }

    /**
     * Annular shell around +Y swept from angle 0 to {@code sweepRad}: outer wall,
     * top and bottom rings, an inner wall when {@code rInner} is above a small
     * threshold, and the two cut faces when the sweep is less than a full turn.
     *
     * <p>UV layout:
     * <ul>
     *   <li>Outer wall (r=rOuter): u = i/sides, [y0,y1] passed as the V range</li>
     *   <li>Top annulus (y=y1):    full sprite per segment</li>
     *   <li>Bot annulus (y=y0):    full sprite per segment</li>
     *   <li>Inner wall (r=rInner): u reversed (uB, uA) to match the reversed
     *       corner order</li>
     * </ul>
     */
    public static void shellY(VertexConsumer vc, PoseStack.Pose pose,
                              float y0, float y1, float cx, float cz,
                              float rOuter, float rInner, int sides, float sweepRad,
                              int r, int g, int b, int a,
                              @Nullable TextureAtlasSprite sprite) {
        final float TWO_PI = (float) (Math.PI * 2.0);
        for (int i = 0; i < sides; i++) {
            float t0 = sweepRad * i / sides;
            float t1 = sweepRad * (i + 1f) / sides;
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);

            // Like the cylinder's normal, this is the unnormalised average of the two edge
            // directions.
            float nx = (c0 + c1) * 0.5f, nz = (s0 + s1) * 0.5f;

            float uA = sprite != null ? interp(sprite.getU0(), sprite.getU1(), (float) i / sides) : 0.5f;
            float uB = sprite != null ? interp(sprite.getU0(), sprite.getU1(), (float)(i + 1) / sides) : 0.5f;

            // ── Outer wall — front face outward
            //   normal radially outward.
            tiledQuadAlongV(vc, pose, sprite,
                    cx + c0 * rOuter, y0, cz + s0 * rOuter,
                    cx + c0 * rOuter, y1, cz + s0 * rOuter,
                    cx + c1 * rOuter, y1, cz + s1 * rOuter,
                    cx + c1 * rOuter, y0, cz + s1 * rOuter,
                    uA, uB,
                    y0, y1, r, g, b, a, nx, 0, nz);

            // ── Top annulus — front face +Y
            //   corners: inner0, outer0, outer1, inner1
            simpleQuad(vc, pose, sprite,
                    cx + c0 * rInner, y1, cz + s0 * rInner,
                    cx + c0 * rOuter, y1, cz + s0 * rOuter,
                    cx + c1 * rOuter, y1, cz + s1 * rOuter,
                    cx + c1 * rInner, y1, cz + s1 * rInner,
                    r, g, b, a, 0, 1, 0);

            // ── Bottom annulus — front face -Y
            //   corners: inner1, outer1, outer0, inner0
            simpleQuad(vc, pose, sprite,
                    cx + c1 * rInner, y0, cz + s1 * rInner,
                    cx + c1 * rOuter, y0, cz + s1 * rOuter,
                    cx + c0 * rOuter, y0, cz + s0 * rOuter,
                    cx + c0 * rInner, y0, cz + s0 * rInner,
                    r, g, b, a, 0, -1, 0);

            // ── Inner wall (only when non-zero) — front face INWARD
            //   Normal (-nx, 0, -nz); corners run from angle t1 back to t0,
            //   so the u values are swapped as well.
            if (rInner > 0.001f) {
                // When rInner is at or below 0.001, the inner corners of the annuli meet at the
                // centre, so each ring quad becomes a triangle and no inner wall is emitted.
                tiledQuadAlongV(vc, pose, sprite,
                        cx + c1 * rInner, y0, cz + s1 * rInner,
                        cx + c1 * rInner, y1, cz + s1 * rInner,
                        cx + c0 * rInner, y1, cz + s0 * rInner,
                        cx + c0 * rInner, y0, cz + s0 * rInner,
                        uB, uA,
                        y0, y1, r, g, b, a, -nx, 0, -nz);
            }
        }
        // A partial sweep is closed by its two cut faces, at angle 0 and at sweepRad.
        if (sweepRad < TWO_PI - 1e-4f) {
            float ce = (float) Math.cos(sweepRad), se = (float) Math.sin(sweepRad);
            simpleQuad(vc, pose, sprite, cx + rInner, y0, cz, cx + rInner, y1, cz,
                    cx + rOuter, y1, cz, cx + rOuter, y0, cz, r, g, b, a, 0, 0, -1);
            simpleQuad(vc, pose, sprite, cx + ce * rInner, y0, cz + se * rInner, cx + ce * rOuter, y0, cz + se * rOuter,
                    cx + ce * rOuter, y1, cz + se * rOuter, cx + ce * rInner, y1, cz + se * rInner, r, g, b, a, -se, 0, ce);
        }
    }

    /**
     * Side surface of a cone frustum around the X-axis, limited to the arc
     * {@code [startRad, endRad]}. The radius goes from {@code r0} at {@code x0}
     * to {@code r1} at {@code x1}. {@code sides} below 1 is treated as 1.
     */
    public static void frustumArcX(VertexConsumer vc, PoseStack.Pose pose,
                                   float x0, float x1, float cy, float cz,
                                   float r0, float r1, int sides,
                                   float startRad, float endRad,
                                   int r, int g, int b, int a,
                                   @Nullable TextureAtlasSprite sprite) {
        // A sides value of 0 or less still gives one segment covering the whole arc.
        float segCount = Math.max(1, sides);
        // A negative arc (endRad < startRad) reverses the corner order and so the winding, while
        // the normal stays radial.
        float arc = endRad - startRad;
        // The int counter is compared against the float segCount, which is exact for any realistic
        // segment count.
        for (int i = 0; i < segCount; i++) {
            float t0 = startRad + (arc * i) / segCount;
            float t1 = startRad + (arc * (i + 1)) / segCount;
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);

            // Corners at radius r0 (x0 end) and radius r1 (x1 end).
            float ob0y = cy + c0 * r0, ob0z = cz + s0 * r0;
            // The "t" corners use r1 at x1 and the "b" corners use r0 at x0. The normal below has
            // no X component even when r0 ≠ r1.
            float ot0y = cy + c0 * r1, ot0z = cz + s0 * r1;
            float ob1y = cy + c1 * r0, ob1z = cz + s1 * r0;
            float ot1y = cy + c1 * r1, ot1z = cz + s1 * r1;

            // Segment quad — radial normal at the segment's mid-angle.
            simpleQuad(vc, pose, sprite,
                    x0, ob0y, ob0z, x1, ot0y, ot0z,
                    x1, ot1y, ot1z, x0, ob1y, ob1z,
                    r, g, b, a, 0, (c0 + c1) * 0.5f, (s0 + s1) * 0.5f);
        }
    }

    /**
     * Flat annular sector at fixed X = {@code x}, between {@code rInner} and
     * {@code rOuter} over the arc {@code [startRad, endRad]}. It faces +X when
     * {@code normalSign > 0}, otherwise -X. {@code sides} below 1 is treated as 1.
     */
    public static void annulusX(VertexConsumer vc, PoseStack.Pose pose,
                                float x, float cy, float cz,
                                float rInner, float rOuter, int sides,
                                float startRad, float endRad, int normalSign,
                                int r, int g, int b, int a,
                                @Nullable TextureAtlasSprite sprite) {
        float segCount = Math.max(1, sides);
        float arc = endRad - startRad;
        for (int i = 0; i < segCount; i++) {
            float t0 = startRad + (arc * i) / segCount;
            float t1 = startRad + (arc * (i + 1)) / segCount;
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);

            float ix0y = cy + c0 * rInner, ix0z = cz + s0 * rInner;
            float ix1y = cy + c1 * rInner, ix1z = cz + s1 * rInner;
            float ox0y = cy + c0 * rOuter, ox0z = cz + s0 * rOuter;
            float ox1y = cy + c1 * rOuter, ox1z = cz + s1 * rOuter;

            // The two branches differ only in corner order, which flips the winding to match the
            // normal's sign.
            if (normalSign > 0) {
                // Normal +X — visible from +X side
                simpleQuad(vc, pose, sprite,
                        x, ix0y, ix0z,
                        x, ox0y, ox0z,
                        x, ox1y, ox1z,
                        x, ix1y, ix1z,
                        r, g, b, a, 1, 0, 0);
            } else {
                // Normal -X — visible from -X side
                simpleQuad(vc, pose, sprite,
                        x, ix0y, ix0z,
                        x, ix1y, ix1z,
                        x, ox1y, ox1z,
                        x, ox0y, ox0z,
                        r, g, b, a, -1, 0, 0);
            }
        }
    }

    /**
     * Flat strip in the plane containing the X-axis at angle {@code angleRad}.
     * For each consecutive pair of {@code xLocals}, a quad spans the radial
     * distances {@code dInner} to {@code dOuter}. {@code facing} sets the sign
     * of the normal and the winding.
     */
    public static void radialFaceX(VertexConsumer vc, PoseStack.Pose pose,
                                   float[] xLocals, float[] dInner, float[] dOuter,
                                   float cy, float cz, float angleRad, int facing,
                                   int r, int g, int b, int a,
                                   @Nullable TextureAtlasSprite sprite) {
        // Normal perpendicular to the radial direction, sign set by facing
        float cosA = (float) Math.cos(angleRad);
        float sinA = (float) Math.sin(angleRad);
        // This is the radial direction (cosA, sinA) turned 90° in the YZ plane. At angleRad = 0
        // the strip extends along +Y and the normal is +Z times facing.
        float dirY = -sinA * facing;
        float dirZ =  cosA * facing;
        // Fewer than two xLocals emit nothing. dInner and dOuter are read up to the same index, so
        // they need at least as many entries as xLocals.
        for (int i = 0; i < xLocals.length - 1; i++) {
            float xL = xLocals[i], xR = xLocals[i + 1];
            float iL = dInner[i], iR = dInner[i + 1];
            float oL = dOuter[i], oR = dOuter[i + 1];

            float ixLY = cy + iL * cosA, ixLZ = cz + iL * sinA;
            float ixRY = cy + iR * cosA, ixRZ = cz + iR * sinA;
            float oxLY = cy + oL * cosA, oxLZ = cz + oL * sinA;
            float oxRY = cy + oR * cosA, oxRZ = cz + oR * sinA;

            // A facing of 0 takes the else branch with a zero-length normal.
            if (facing > 0) {
                simpleQuad(vc, pose, sprite,
                        xL, ixLY, ixLZ, xR, ixRY, ixRZ, xR, oxRY, oxRZ, xL, oxLY, oxLZ,
                        r, g, b, a, 0, dirY, dirZ);
            } else {
                simpleQuad(vc, pose, sprite,
                        xL, ixLY, ixLZ, xL, oxLY, oxLZ, xR, oxRY, oxRZ, xR, ixRY, ixRZ,
                        r, g, b, a, 0, dirY, dirZ);
            }
        }
    }

    public static void line(VertexConsumer vc, PoseStack.Pose pose,
                            float x0, float y0, float z0,
                            float x1, float y1, float z1,
                            float thickness, int r, int g, int b, int a) {
        // Build a square tube around the line axis.
        Vector3f dir = new Vector3f(x1 - x0, y1 - y0, z1 - z0);
        // A squared length below 1e-6 means a line shorter than 0.001, which draws nothing.
        if (dir.lengthSquared() < 1e-6f) return;
        dir.normalize();
        // Pick an axis that isn't parallel to dir to cross.
        Vector3f up = Math.abs(dir.y) > 0.9f
                ? new Vector3f(1, 0, 0)
                : new Vector3f(0, 1, 0);
        Vector3f right = new Vector3f();
        dir.cross(up, right);
        // Scaling to half the thickness makes the corners ±right±norm form a square whose side
        // equals thickness. A thickness of 0.1 puts each corner 0.05 off the axis along both
        // directions.
        right.normalize().mul(thickness * 0.5f);
        Vector3f norm = new Vector3f();
        dir.cross(right, norm);          // perpendicular to dir AND right
        // Because dir and right are perpendicular, the cross product already has the length of
        // right; normalising and scaling keeps both offsets equal.
        norm.normalize().mul(thickness * 0.5f);

        // Four corners around the line at start and end.
        float[][] s = {
                {x0 + right.x + norm.x, y0 + right.y + norm.y, z0 + right.z + norm.z},
                {x0 - right.x + norm.x, y0 - right.y + norm.y, z0 - right.z + norm.z},
                {x0 - right.x - norm.x, y0 - right.y - norm.y, z0 - right.z - norm.z},
                {x0 + right.x - norm.x, y0 + right.y - norm.y, z0 + right.z - norm.z},
        };
        // The end corners use the same index order as the start corners, so s[i] and e[i] bound
        // the same edge of the tube.
        float[][] e = {
                {x1 + right.x + norm.x, y1 + right.y + norm.y, z1 + right.z + norm.z},
                {x1 - right.x + norm.x, y1 - right.y + norm.y, z1 - right.z + norm.z},
                {x1 - right.x - norm.x, y1 - right.y - norm.y, z1 - right.z - norm.z},
                {x1 + right.x - norm.x, y1 + right.y - norm.y, z1 + right.z - norm.z},
        };
        // Draw 4 side faces of the rectangular tube.
        for (int i = 0; i < 4; i++) {
            // The modulo closes the tube by joining the last corner back to the first.
            int j = (i + 1) % 4;
            // Approximate face normal for shading.
            float nx = i % 2 == 0 ? right.x : norm.x;
            float ny = i % 2 == 0 ? right.y : norm.y;
            float nz = i % 2 == 0 ? right.z : norm.z;
            // Only the four sides are drawn, with no end caps and always untextured.
            simpleQuad(vc, pose, null,
                    s[i][0], s[i][1], s[i][2],
                    e[i][0], e[i][1], e[i][2],
                    e[j][0], e[j][1], e[j][2],
                    s[j][0], s[j][1], s[j][2],
                    r, g, b, a, nx, ny, nz);
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // helpers
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Emit quad ABCD split into pieces at integer boundaries of the range
     * {@code [vWorldA, vWorldB]}, which runs from edge AD to edge BC. Each piece's
     * corners are interpolated along A→B and D→C; A/B get {@code uA}, C/D get
     * {@code uB}, and V runs across the sprite once per unit of the range.
     *
     * <p>Used by {@link #cylinderX} and {@link #shellY} for the curved wall.
     * Without a sprite the quad is emitted whole via {@link #simpleQuad}.
     */
    private static void tiledQuadAlongV(VertexConsumer vc, PoseStack.Pose pose,
                                        @Nullable TextureAtlasSprite sprite,
                                        float ax, float ay, float az,
                                        float bx, float by, float bz,
                                        float cx, float cy, float cz,
                                        float dx, float dy, float dz,
                                        float uA, float uB,
                                        float vWorldA, float vWorldB,
                                        int r, int g, int b, int a,
                                        float nx, float ny, float nz) {
        if (sprite == null) {
            simpleQuad(vc, pose, null, ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz, r, g, b, a, nx, ny, nz);
            return;
        }
        float v0Span = sprite.getV0(), v1Span = sprite.getV1();
        // Iterate unit cells overlapping [vWorldA, vWorldB] regardless of which is
        // smaller.
        float lo = Math.min(vWorldA, vWorldB);
        float hi = Math.max(vWorldA, vWorldB);
        boolean reversed = (vWorldA > vWorldB);
        int cellLo = (int) Math.floor(lo);
        // Subtracting 1e-6 keeps a range that ends exactly on an integer from opening an empty
        // extra cell: [0, 2] visits cells 0 and 1 only, and [0.5, 2.25] visits cells 0, 1 and 2.
        int cellHi = (int) Math.floor(hi - 1e-6f);
        for (int cell = cellLo; cell <= cellHi; cell++) {
            float segLo = Math.max(lo, cell);
            float segHi = Math.min(hi, cell + 1);
            if (segHi <= segLo + 1e-6f) continue;
            float lvLo = segLo - cell;
            float lvHi = segHi - cell;
            // Map local-V → atlas-V.
            float vLo = interp(v0Span, v1Span, lvLo);
            float vHi = interp(v0Span, v1Span, lvHi);
            // Interpolation parameters of this piece relative to [vWorldA, vWorldB].
            float tLo = (segLo - vWorldA) / (vWorldB - vWorldA);
            float tHi = (segHi - vWorldA) / (vWorldB - vWorldA);
            float aax = lerp(ax, bx, tLo), aay = lerp(ay, by, tLo), aaz = lerp(az, bz, tLo);
            float bbx = lerp(ax, bx, tHi), bby = lerp(ay, by, tHi), bbz = lerp(az, bz, tHi);
            float ccx = lerp(dx, cx, tHi), ccy = lerp(dy, cy, tHi), ccz = lerp(dz, cz, tHi);
            float ddx = lerp(dx, cx, tLo), ddy = lerp(dy, cy, tLo), ddz = lerp(dz, cz, tLo);
            // Swap the V values when the range runs backwards.
            float vQ0 = reversed ? vHi : vLo;
            float vQ1 = reversed ? vLo : vHi;
            vert(vc, pose, aax, aay, aaz, r, g, b, a, uA, vQ0, nx, ny, nz);
            vert(vc, pose, bbx, bby, bbz, r, g, b, a, uA, vQ1, nx, ny, nz);
            vert(vc, pose, ccx, ccy, ccz, r, g, b, a, uB, vQ1, nx, ny, nz);
            vert(vc, pose, ddx, ddy, ddz, r, g, b, a, uB, vQ0, nx, ny, nz);
        }
    }

    /**
     * Planar axis-aligned face with normal ±Z; world X maps to sprite U and
     * world Y to sprite V. Tiles at 1 unit per UV repetition, per axis.
     *
     * <p>{@code flipV} flips the V direction of each tile.
     */
    private static void tiledFaceXY(VertexConsumer vc, PoseStack.Pose pose,
                                    TextureAtlasSprite sprite,
                                    float x0, float x1, float y0, float y1, float z,
                                    float nx, float ny, float nz,
                                    int r, int g, int b, int a, boolean flipV) {
        // The outer loop walks X tiles and the inner loop walks Y tiles; each pair emits one quad.
        for (Tile xt : tiles(x0, x1)) for (Tile yt : tiles(y0, y1)) {
            float u0 = interp(sprite.getU0(), sprite.getU1(), xt.lLo);
            float u1 = interp(sprite.getU0(), sprite.getU1(), xt.lHi);
            // Without flipV, the high-Y edge of a full tile samples getV0() and the low-Y edge
            // samples getV1(); flipV swaps them.
            float vTop = interp(sprite.getV0(), sprite.getV1(),
                                flipV ? yt.lHi : (1.0f - yt.lHi));
            float vBot = interp(sprite.getV0(), sprite.getV1(),
                                flipV ? yt.lLo : (1.0f - yt.lLo));
            // The corners run counter-clockwise as seen from +Z in this branch and from -Z in the
            // other, so the front face follows nz.
            if (nz > 0) {
                vert(vc, pose, xt.lo, yt.lo, z, r, g, b, a, u0, vBot, nx, ny, nz);
                vert(vc, pose, xt.hi, yt.lo, z, r, g, b, a, u1, vBot, nx, ny, nz);
                vert(vc, pose, xt.hi, yt.hi, z, r, g, b, a, u1, vTop, nx, ny, nz);
                vert(vc, pose, xt.lo, yt.hi, z, r, g, b, a, u0, vTop, nx, ny, nz);
            } else {
                vert(vc, pose, xt.lo, yt.lo, z, r, g, b, a, u0, vBot, nx, ny, nz);
                vert(vc, pose, xt.lo, yt.hi, z, r, g, b, a, u0, vTop, nx, ny, nz);
                vert(vc, pose, xt.hi, yt.hi, z, r, g, b, a, u1, vTop, nx, ny, nz);
                vert(vc, pose, xt.hi, yt.lo, z, r, g, b, a, u1, vBot, nx, ny, nz);
            }
        }
    }

    private static void tiledFaceXZ(VertexConsumer vc, PoseStack.Pose pose,
                                    TextureAtlasSprite sprite,
                                    float x0, float x1, float z0, float z1, float y,
                                    float nx, float ny, float nz,
                                    int r, int g, int b, int a, boolean flipV) {
        // flipV here applies to the V (z-axis) ordering.
        for (Tile xt : tiles(x0, x1)) for (Tile zt : tiles(z0, z1)) {
            float u0 = interp(sprite.getU0(), sprite.getU1(), xt.lLo);
            float u1 = interp(sprite.getU0(), sprite.getU1(), xt.lHi);
            float v0 = interp(sprite.getV0(), sprite.getV1(),
                              flipV ? zt.lLo : (1.0f - zt.lLo));
            float v1 = interp(sprite.getV0(), sprite.getV1(),
                              flipV ? zt.lHi : (1.0f - zt.lHi));
            // The corner order is reversed between the branches so that the front face follows the
            // sign of ny.
            if (ny > 0) {
                vert(vc, pose, xt.lo, y, zt.lo, r, g, b, a, u0, v0, nx, ny, nz);
                vert(vc, pose, xt.lo, y, zt.hi, r, g, b, a, u0, v1, nx, ny, nz);
                vert(vc, pose, xt.hi, y, zt.hi, r, g, b, a, u1, v1, nx, ny, nz);
                vert(vc, pose, xt.hi, y, zt.lo, r, g, b, a, u1, v0, nx, ny, nz);
            } else {
                vert(vc, pose, xt.lo, y, zt.lo, r, g, b, a, u0, v0, nx, ny, nz);
                vert(vc, pose, xt.hi, y, zt.lo, r, g, b, a, u1, v0, nx, ny, nz);
                vert(vc, pose, xt.hi, y, zt.hi, r, g, b, a, u1, v1, nx, ny, nz);
                vert(vc, pose, xt.lo, y, zt.hi, r, g, b, a, u0, v1, nx, ny, nz);
            }
        }
    }

    private static void tiledFaceYZ(VertexConsumer vc, PoseStack.Pose pose,
                                    TextureAtlasSprite sprite,
                                    float y0, float y1, float z0, float z1, float x,
                                    float nx, float ny, float nz,
                                    int r, int g, int b, int a, boolean flipU) {
        // World-Y maps to sprite V and world-Z maps to sprite U; flipU mirrors U.
        for (Tile zt : tiles(z0, z1)) for (Tile yt : tiles(y0, y1)) {
            float u0 = interp(sprite.getU0(), sprite.getU1(),
                              flipU ? (1.0f - zt.lHi) : zt.lLo);
            float u1 = interp(sprite.getU0(), sprite.getU1(),
                              flipU ? (1.0f - zt.lLo) : zt.lHi);
            float vTop = interp(sprite.getV0(), sprite.getV1(), 1.0f - yt.lHi);
            float vBot = interp(sprite.getV0(), sprite.getV1(), 1.0f - yt.lLo);
            // The +X branch puts u1 on the low-Z edge, mirroring U against the -X branch, and it
            // also reverses the winding.
            if (nx > 0) {
                vert(vc, pose, x, yt.lo, zt.lo, r, g, b, a, u1, vBot, nx, ny, nz);
                vert(vc, pose, x, yt.hi, zt.lo, r, g, b, a, u1, vTop, nx, ny, nz);
                vert(vc, pose, x, yt.hi, zt.hi, r, g, b, a, u0, vTop, nx, ny, nz);
                vert(vc, pose, x, yt.lo, zt.hi, r, g, b, a, u0, vBot, nx, ny, nz);
            } else {
                vert(vc, pose, x, yt.lo, zt.lo, r, g, b, a, u0, vBot, nx, ny, nz);
                vert(vc, pose, x, yt.lo, zt.hi, r, g, b, a, u1, vBot, nx, ny, nz);
                vert(vc, pose, x, yt.hi, zt.hi, r, g, b, a, u1, vTop, nx, ny, nz);
                vert(vc, pose, x, yt.hi, zt.lo, r, g, b, a, u0, vTop, nx, ny, nz);
            }
        }
    }

    /**
     * A tile of at most 1 unit covering axis range {@code [lo, hi]}, which is
     * a sub-segment of one integer cell. {@code lo}/{@code hi} are the actual
     * axis coordinates the tile spans (used for vertex positions);
     * {@code lLo}/{@code lHi} are the corresponding fractions within the
     * integer cell (used for sampling the sprite UV).
     */
    private record Tile(float lo, float hi, float lLo, float lHi) {}

    /** Cut {@code [lo, hi]} into tiles aligned to integer coordinates. */
    private static List<Tile> tiles(float lo, float hi) {
        List<Tile> out = new ArrayList<>();
        // Math.floor comes before the int cast so that negative starts land in the right cell: lo
        // = -0.5 gives cell -1 and the tile (-0.5, 0 | 0.5, 1).
        int cellLo = (int) Math.floor(lo);
        // The epsilon keeps a range that ends on an integer from adding an empty cell. For
        // example, tiles(0.5, 2.25) gives (0.5,1 | 0.5,1), (1,2 | 0,1) and (2,2.25 | 0,0.25).
        int cellHi = (int) Math.floor(hi - 1e-6f);
        for (int cell = cellLo; cell <= cellHi; cell++) {
            float segLo = Math.max(lo, cell);
            float segHi = Math.min(hi, cell + 1f);
            // This drops slivers thinner than 1e-6. It also makes a reversed range (hi < lo) yield
            // no tiles, so the tiled faces of an inverted box emit nothing.
            if (segHi <= segLo + 1e-6f) continue;
            float lLo = segLo - cell, lHi = segHi - cell;
            out.add(new Tile(segLo, segHi, lLo, lHi));
        }
        return out;
    }

    /**
     * This is used for UV ranges. It matches lerp, which is used for positions.
     */
    private static float interp(float a, float b, float t) { return a + (b - a) * t; }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /**
     * 4-corner quad emission mapping the whole sprite onto the quad, corners
     * in the caller's order.
     */
    private static void simpleQuad(VertexConsumer vc, PoseStack.Pose pose,
                                   @Nullable TextureAtlasSprite sprite,
                                   float ax, float ay, float az,
                                   float bx, float by, float bz,
                                   float cx, float cy, float cz,
                                   float dx, float dy, float dz,
                                   int r, int g, int b, int a,
                                   float nx, float ny, float nz) {
        // Corners map to the sprite as A=(U0,V0), B=(U1,V0), C=(U1,V1) and D=(U0,V1). Degenerate
        // quads with a repeated corner still take all four.
        float u0, u1, v0, v1;
        if (sprite != null) {
            u0 = sprite.getU0(); u1 = sprite.getU1();
            v0 = sprite.getV0(); v1 = sprite.getV1();
        } else {
            u0 = u1 = 0.5f;     // fixed UV when untextured
            v0 = v1 = 0.5f;
        }
        vert(vc, pose, ax, ay, az, r, g, b, a, u0, v0, nx, ny, nz);
        vert(vc, pose, bx, by, bz, r, g, b, a, u1, v0, nx, ny, nz);
        vert(vc, pose, cx, cy, cz, r, g, b, a, u1, v1, nx, ny, nz);
        vert(vc, pose, dx, dy, dz, r, g, b, a, u0, v1, nx, ny, nz);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose pose,
                             float x, float y, float z,
                             int r, int g, int b, int a,
                             float u, float v,
                             float nx, float ny, float nz) {
        // Every vertex gets full-bright light and no overlay, and its position and normal both
        // pass through the pose.
        vc.addVertex(pose, x, y, z)
          .setColor(r, g, b, a)
          .setUv(u, v)
          .setOverlay(OverlayTexture.NO_OVERLAY)
          .setLight(FULL_BRIGHT)
          .setNormal(pose, nx, ny, nz);
    }
}
