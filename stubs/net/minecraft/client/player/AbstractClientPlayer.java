// Stand-in for Minecraft's AbstractClientPlayer: a player on the client.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
}
