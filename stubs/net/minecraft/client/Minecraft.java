// Stand-in for the Minecraft client (the game is not served): one local world (a client level and
// player beside an integrated server), the open screen, the window and the client tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public @Nullable Player player;
    public @Nullable Level level;
    public @Nullable Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window();
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    /** Draws frames of the client level's block entities (levelRenderer.renderBlockEntity). */
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    private @Nullable MinecraftServer server;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    /** Opens a screen at the window's size, or closes the open one with null. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(font, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }

    public ModelManager getModelManager() { return modelManager; }

    public BlockColors getBlockColors() { return blockColors; }

    public @Nullable MinecraftServer getSingleplayerServer() { return server; }

    /** Joins a new local world: the integrated server's level and player, and the client's copies. */
    public MinecraftServer startLocalWorld() {
        server = new MinecraftServer();
        level = new Level(true);
        server.overworld().addClient(level);
        player = new Player(level);
        return server;
    }

    /**
     * A player's use (right click) on the block at pos: on the client, then on the server, whose
     * player holds the same item and sneaks alike. Gives the client's result.
     */
    public InteractionResult useOn(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(pos, HitResult.Type.BLOCK);
        InteractionResult result = level.getBlockState(pos).use(level, player, hit);
        server.player().setItemInHand(InteractionHand.MAIN_HAND, player.getMainHandItem());
        server.player().setShiftKeyDown(player.isShiftKeyDown());
        server.useOn(pos);
        return result;
    }

    /** A client tick: the player's position reaches the server, then each loader reports the end. */
    public void tick() {
        if (player != null) server.player().setPos(player.position().x, player.position().y, player.position().z);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
