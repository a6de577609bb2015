// Stand-in for Minecraft's ServerPlayer (the game is not served): the server's player, which keeps
// the messages it is sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final List<Component> actionBar = new ArrayList<>();

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /** Only action-bar messages (overlay) are kept. */
    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) actionBar.add(message);
    }

    public List<Component> getActionBarMessages() { return actionBar; }
}
