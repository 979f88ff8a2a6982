package com.dorsalin.advancedinteractions.api;

import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pluggable server economy.
 *
 * <h3>Two ways to provide one</h3>
 * <p><b>API (Java/Kotlin):</b> implement {@link Provider} and call
 * {@link #register}:</p>
 * <pre>
 * Economy.register(new Economy.Provider() {
 *     public double balance(ServerPlayer p) { return MyCoins.get(p); }
 *     public boolean withdraw(ServerPlayer p, double a) { return MyCoins.take(p, a); }
 *     public boolean deposit(ServerPlayer p, double a) { MyCoins.give(p, a); return true; }
 * });
 * </pre>
 * <p><b>Message payload ({@link #METHOD_REGISTER}):</b> {@link #handle} builds a
 * provider from a {@code Map} containing functions
 * {@code balance(ServerPlayer):Double},
 * {@code withdraw(ServerPlayer,Double):Boolean},
 * {@code deposit(ServerPlayer,Double):Boolean} and optional
 * {@code format(Double):String}.</p>
 */
public final class Economy {
    private Economy() {}

    /** Message method id for the map-based registration path. */
    public static final String METHOD_REGISTER = "register_economy";
    private static final Logger LOG = LoggerFactory.getLogger("AdvancedInteractions");

    public interface Provider {
        double balance(ServerPlayer player);
        boolean withdraw(ServerPlayer player, double amount);
        boolean deposit(ServerPlayer player, double amount);
        default String format(double amount) { return String.format(Locale.ROOT, "$%,.2f", amount); }
    }

    /**
     * Non-blocking provider: {@code charge}/{@code pay} report their result
     * through the callback; {@code balanceEstimate} is synchronous.
     */
    public interface AsyncProvider {
        double balanceEstimate(ServerPlayer player);
        void charge(ServerPlayer player, double amount, String reason, String reference, Consumer<Boolean> callback);
        void pay(ServerPlayer player, double amount, String reason, String reference, Consumer<Boolean> callback);
        default String format(double amount) { return String.format(Locale.ROOT, "$%,.2f", amount); }
    }

    private static volatile AsyncProvider asyncProvider;
    public static void registerAsync(AsyncProvider p) {
        asyncProvider = p;
        if (p != null) LOG.info("Async economy registered");
    }
    public static AsyncProvider async() { return asyncProvider; }

    private static volatile Provider provider;

    public static void register(Provider p) { provider = p; }

    /** The active provider, or null if none registered yet. */
    public static Provider get() { return provider; }

    /**
     * Entry point for a {@code (sender, payload)} registration message. Builds a
     * {@link Provider} from functional Map entries; payloads without the
     * required functions are ignored with a warning.
     */
    @SuppressWarnings("unchecked")
    public static void handle(String sender, Object payload) {
        try {
            if (payload instanceof Map<?, ?> m && m.get("balance") instanceof Function<?, ?> bal
                    && m.get("withdraw") instanceof BiFunction<?, ?, ?> wd
                    && m.get("deposit") instanceof BiFunction<?, ?, ?> dep) {
                final Function<ServerPlayer, Double> balance = (Function<ServerPlayer, Double>) bal;
                final BiFunction<ServerPlayer, Double, Boolean> withdraw = (BiFunction<ServerPlayer, Double, Boolean>) wd;
                final BiFunction<ServerPlayer, Double, Boolean> deposit = (BiFunction<ServerPlayer, Double, Boolean>) dep;
                final Function<Double, String> format = m.get("format") instanceof Function<?, ?> f
                    ? (Function<Double, String>) f : null;
                register(new Provider() {
                    @Override public double balance(ServerPlayer p) {
                        Double b = balance.apply(p); return b == null ? 0.0 : b;
                    }
                    @Override public boolean withdraw(ServerPlayer p, double a) {
                        return Boolean.TRUE.equals(withdraw.apply(p, a));
                    }
                    @Override public boolean deposit(ServerPlayer p, double a) {
                        return Boolean.TRUE.equals(deposit.apply(p, a));
                    }
                    @Override public String format(double a) {
                        return format == null ? Provider.super.format(a) : format.apply(a);
                    }
                });
                LOG.info("Economy provided by {}", sender);
                return;
            }
            LOG.warn("{} sent {} without balance/withdraw/deposit functions; ignored.", sender, METHOD_REGISTER);
        } catch (Throwable t) {
            LOG.warn("Bad {} message from {}: {}", METHOD_REGISTER, sender, t.toString());
        }
    }
}
