// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayer: plain replacement of the members this mod calls.
package net.minecraft.server.level;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * A player on the server. Everything sent to the player's chat or action bar goes to {@link #messageSink} as one
 * line: {@code [<name>] <text>}, or {@code [<name>] (actionbar) <text>}; a sound played to the player, with no client
 * to play it, as {@code [<name>] sound <id>}.
 */
public class ServerPlayer extends Player {
    /** host-side: where the messages to every player go; stdout unless a host sets another */
    public static volatile Consumer<String> messageSink = System.out::println;
    /** host-side: where a sound played to one player goes (its client); with no client, printed to {@link #messageSink} */
    public static volatile BiConsumer<ServerPlayer, SoundEvent> soundSink =
            (p, sound) -> messageSink.accept("[" + p.m_36316_().getName() + "] sound " + sound.getLocation());

    /** server */
    public final MinecraftServer f_8924_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;
    /** connection: set when the player joins (PlayerList.addPlayer), null before */
    public ServerGamePacketListenerImpl f_8906_;
    private final ServerStatsCounter stats = new ServerStatsCounter();

    /** new ServerPlayer(server, level, profile): a player in the level, not yet joined (see PlayerList.addPlayer) */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode();
    }

    /** getServer() */
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** serverLevel() */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** hasPermissions(level): the player's op level (PlayerList) is at least level */
    @Override
    public boolean m_20310_(int permissionLevel) {
        return f_8924_.m_129944_(m_36316_()) >= permissionLevel;
    }

    /** isSpectator() */
    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    /** createCommandSourceStack(): the player as command source, with the player's op level */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(f_8924_, m_284548_(), m_20182_(), this, f_8924_.m_129944_(m_36316_()));
    }

    /** sendSystemMessage(text): a chat message to the player, printed one line per line of text */
    public void m_213846_(Component text) {
        for (String line : text.getString().split("\n", -1)) messageSink.accept("[" + m_36316_().getName() + "] " + line);
    }

    /** displayClientMessage(text, actionBar): to the action bar, or as a chat line */
    @Override
    public void m_5661_(Component text, boolean actionBar) {
        if (actionBar) messageSink.accept("[" + m_36316_().getName() + "] (actionbar) " + text.getString());
        else m_213846_(text);
    }

    /** playNotifySound(sound, source, volume, pitch): a sound only this player hears, through {@link #soundSink} */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundSink.accept(this, sound);
    }

    /** teleportTo(level, x, y, z, yaw, pitch): moves the player, into another level if need be */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level != m_9236_()) level.addFreshEntity(this);
        m_6034_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
    }

    /** getStats() */
    public ServerStatsCounter m_8951_() {
        return stats;
    }

    /** tick(): also counts the tick into the PLAY_TIME statistic */
    @Override
    public void tick() {
        super.tick();
        stats.increment(Stats.f_12988_.m_12902_(Stats.f_144255_), 1);
    }
}
