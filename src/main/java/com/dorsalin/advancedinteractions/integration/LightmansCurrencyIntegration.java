/*
 * Connects an optional coin mod to the hologram economy and the placeholder registry. register()
 * checks that the mod is loaded, then tries to build a reflective Backend for the 2.x API and, if
 * that fails, for the Fabric 1.0.x API. The one that builds is kept in the static backend field,
 * which every other method reads. When no other economy is registered, a Provider that turns
 * double amounts into whole coins is registered. The four {lightman.*} keys are registered
 * whenever a backend was built. Failures during calls are logged once per kind through report and
 * turned into empty text, zero or false.
 */
package com.dorsalin.advancedinteractions.integration;

import com.dorsalin.advancedinteractions.api.Economy;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.platform.Platform;
import com.mojang.datafixers.util.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lightman's Currency, if installed, is a money mod the hologram economy can run
 * on: it is registered as the economy provider (a payment comes out of the coins
 * the player carries first, then out of the bank account), and its balances are
 * registered under {@code {lightman.*}} so a board can show them.
 *
 * <p>Two API generations are supported, the 2.x money API and the Fabric 1.0.x
 * one; both are driven through reflection, so a version that matches neither is
 * just reported and left alone. Like every other integration here, it does
 * nothing when its mod isn't present.
 */
public final class LightmansCurrencyIntegration {
    /**
     * Checked with the platform before any reflection, so without the mod none of its classes are
     * ever looked up.
     */
    public static final String MOD_ID = "lightmanscurrency";
    /** AdvancedInteractions' own logger. */
    private static final Logger LOG = LoggerFactory.getLogger("AdvancedInteractions");

    /** How to talk to LC for one API generation; all amounts are whole LC coin values. */
    private interface Backend {
        /**
         * Coins the player carries; both backends add the inventory's coins to the wallet's.
         */
        long coins(ServerPlayer player) throws Exception;

        long bank(ServerPlayer player) throws Exception;

        /**
         * Returns whether the whole amount was taken; Provider.withdraw treats false as a refused
         * payment.
         */
        boolean takeCoins(ServerPlayer player, long amount) throws Exception;

        /**
         * Only used by withdraw, to hand back the carried-coin share when the bank refuses the
         * rest.
         */
        void giveCoins(ServerPlayer player, long amount) throws Exception;

        boolean takeBank(ServerPlayer player, long amount) throws Exception;

        boolean giveBank(ServerPlayer player, long amount) throws Exception;

        String format(long amount) throws Exception;
    }

    /**
     * Null until register() builds one; text() checks it, and format() falls back to the raw
     * number if it is null because the NullPointerException is caught like any other failure.
     */
    private static Backend backend;

    private LightmansCurrencyIntegration() {
    }

    public static void register() {
        if (!Platform.get().isModLoaded(MOD_ID)) {
            return;
        }

        // Pick an API generation, falling back: the 2.x money API first, then the
        // Fabric 1.0.x one; anything else is left alone.
        String api;
        // Throwable rather than Exception is caught, since a half-matching mod version can fail
        // construction with a linkage Error as well as with a reflective exception.
        try {
            backend = new ApiV2();
            api = "2.x API";
        } catch (Throwable v2Error) {
            try {
                backend = new FabricV1();
                api = "Fabric 1.0.x";
            } catch (Throwable v1Error) {
                // Both causes are logged, so the log shows why each API generation was rejected.
                LOG.warn("Lightman's Currency is installed, but this version doesn't match the connector (2.x API: {}; Fabric 1.0.x: {}); holograms won't use it.",
                        v2Error.toString(), v1Error.toString());
                return;
            }
        }

        // Let the store trade coins, unless another money mod already owns the
        // economy (first mod in wins).
        if (Economy.get() != null || Economy.async() != null) {
            // Both the sync and async slots are checked, so a provider registered only as async
            // still counts as taken.
            LOG.info("Lightman's Currency found, but another economy mod is already connected; keeping that one");
        } else {
            Economy.register(new Provider());
            LOG.info("Lightman's Currency ({}) connected: hologram money trades use its coins, wallet and bank", api);
        }

        // {lightman.*} reads the viewing player's LC money.
        Placeholders.registerKey("lightman", "balance",
                "Coins carried (inventory + wallet) plus bank",
                (args, ctx) -> text(ctx, Kind.TOTAL));
        Placeholders.registerKey("lightman", "coins", "Coins in the inventory and wallet",
                (args, ctx) -> text(ctx, Kind.COINS));
        Placeholders.registerKey("lightman", "bank", "The player's Lightman's bank balance",
                (args, ctx) -> text(ctx, Kind.BANK));
        // A null argument formats 0; a non-numeric one such as {lightman.format:abc} throws
        // NumberFormatException here and gives empty text, while format itself never throws.
        Placeholders.registerKey("lightman", "format",
                "A value written in Lightman's coins, e.g. {lightman.format:150}",
                (args, ctx) -> {
                    try {
                        return format(Long.parseLong(args == null ? "0" : args.trim()));
                    } catch (Exception badValue) {
                        return "";
                    }
                });
    }

    /** Which figure {@link #text} reports. */
    private enum Kind {
        TOTAL, COINS, BANK
    }

    /** Every failure we've already reported, so one broken call doesn't log over and over. */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    /** Reports a failed LC call once (the real cause: reflection wraps it otherwise). */
    static void report(String what, Throwable t) {
        // Reflection wraps the mod's own exception in InvocationTargetException, so the inner
        // cause is unwrapped for both the log and the dedupe key.
        Throwable cause = t instanceof InvocationTargetException ite && ite.getCause() != null
                ? ite.getCause() : t;
        // The key pairs the action with the cause's class, e.g. "read a
        // balance:java.lang.IllegalStateException"; a repeat is silent, but a different exception
        // class for the same action logs again.
        if (REPORTED.add(what + ":" + cause.getClass().getName())) {
            // Passing the cause as the last argument lets SLF4J print its stack trace too.
            LOG.warn("Lightman's Currency connector: couldn't {}: {}", what, cause.toString(), cause);
        }
    }

    private static String text(Placeholders.PHContext ctx, Kind kind) {
        // A missing context or a viewer that isn't a ServerPlayer gives empty text instead of a
        // number.
        if (backend == null || !(ctx != null && ctx.viewer() instanceof ServerPlayer p)) {
            return "";
        }
        try {
            long value = switch (kind) {
                case COINS -> backend.coins(p);
                case BANK -> backend.bank(p);
                // TOTAL makes two backend calls, and if either throws the whole placeholder is
                // empty.
                case TOTAL -> backend.coins(p) + backend.bank(p);
            };
            // If formatting fails, the viewer sees the raw number rather than empty text, because
            // format handles its own failure.
            return format(value);
        } catch (Exception e) {
            report("read a balance", e);
            return "";
        }
    }

    /** LC's own money string; the raw number if the call fails. */
    static String format(long raw) {
        try {
            return backend.format(raw);
        } catch (Exception e) {
            report("format a value", e);
            return Long.toString(raw);
        }
    }

    /**
     * Economy amounts are doubles, but every method rounds them to whole coins with Math.round, so
     * 2.5 becomes 3 and 0.4 becomes 0.
     */
    private static final class Provider implements Economy.Provider {
        @Override
        public double balance(ServerPlayer player) {
            try {
                return backend.coins(player) + backend.bank(player);
            } catch (Exception e) {
                report("read a balance", e);
                // A failed read reports a zero balance, which makes any purchase look
                // unaffordable.
                return 0;
            }
        }

        /** Take from the carried coins first, then the bank; whole coins only. */
        @Override
        public boolean withdraw(ServerPlayer player, double amount) {
            // Example: due 150, wallet 100, bank 80; the total of 180 covers it, so 100 comes from
            // carried coins and 50 from the bank. An amount that rounds to 0 succeeds without
            // touching any money.
            long due = Math.round(amount);
            if (due <= 0) {
                return true;
            }
            try {
                long wallet = backend.coins(player);
                long banked = backend.bank(player);
                // Checking the combined total first means a payment the player can't cover takes
                // nothing from either source.
                if (wallet + banked < due) {
                    return false;
                }
                long fromWallet = Math.min(due, wallet);
                if (fromWallet > 0 && !backend.takeCoins(player, fromWallet)) {
                    return false;
                }
                long fromBank = due - fromWallet;
                // A fromBank of zero or less means the carried coins covered everything, so the
                // bank is never called.
                if (fromBank <= 0 || backend.takeBank(player, fromBank)) {
                    return true;
                }
                if (fromWallet > 0) {
                    // In the example above, the 100 already taken would be handed back here before
                    // withdraw reports failure.
                    backend.giveCoins(player, fromWallet); // the bank refused: make the buyer whole
                }
                return false;
            } catch (Exception e) {
                report("take a payment", e);
                return false;
            }
        }

        /** Pays into the bank account. */
        @Override
        public boolean deposit(ServerPlayer player, double amount) {
            // Rewards go only to the bank account, never to carried coins; an award that rounds to
            // 0 counts as paid.
            long award = Math.round(amount);
            if (award <= 0) {
                return true;
            }
            try {
                return backend.giveBank(player, award);
            } catch (Exception e) {
                report("pay into a bank account", e);
                return false;
            }
        }

        @Override
        public String format(double amount) {
            // Rounds first, so 99.6 is shown as the mod's string for 100.
            return LightmansCurrencyIntegration.format(Math.round(amount));
        }
    }

    /** Reads the {@code Pair} results whose first element tells whether a bank withdrawal worked. */
    private static boolean pairOk(Object result) {
        // Any result that isn't a Pair, or whose first element is false or null, counts as a
        // refused withdrawal.
        return result instanceof Pair<?, ?> p && Boolean.TRUE.equals(p.getFirst());
    }

    // ---- the 2.x money API ----------------------------------------------------

    /**
     * The 2.x money API: the player's coin money handler from
     * {@code CoinCurrencyType.createMoneyHandlerForPlayer}, a container money handler
     * from {@code MoneyAPI.GetContainersMoneyHandler} over the player inventory, and
     * {@code BankAPI}'s server-side withdraw/deposit on the player's bank account.
     */
    private static final class ApiV2 implements Backend {
        /**
         * Package prefix shared by every class name resolved below.
         */
        private static final String A = "io.github.lightman314.lightmanscurrency.api.";
        private final Object coinType;
        private final Object bankApi;
        private final Object moneyApi;
        /**
         * Every handle is resolved in the constructor, so a renamed member fails construction and
         * lets register fall back, instead of failing later during a trade.
         */
        private final Method coinHandlerFor, storedMoney, allValues, coreValue, isEmpty;
        private final Method extract, insert, fromNumber, getString, chainOf;
        private final Class<?> coinValueC;
        private final Method bankRefOf, bankRefGet, bankWithdraw, bankDeposit;
        private final Method containerHandlerFor;

        /**
         * Any failed lookup or invocation aborts construction, which register takes to mean this
         * API generation doesn't match.
         */
        ApiV2() throws Exception {
            Class<?> coinType = Class.forName(A + "money.types.builtin.CoinCurrencyType");
            Class<?> handler = Class.forName(A + "capability.money.IMoneyHandler");
            Class<?> viewer = Class.forName(A + "money.value.holder.IMoneyViewer");
            Class<?> view = Class.forName(A + "money.value.MoneyView");
            Class<?> value = Class.forName(A + "money.value.MoneyValue");
            Class<?> coinValue = Class.forName(A + "money.value.builtin.CoinValue");
            Class<?> bankApi = Class.forName(A + "money.bank.BankAPI");
            Class<?> account = Class.forName(A + "money.bank.IBankAccount");
            Class<?> playerBankRef = Class.forName(A + "money.bank.reference.builtin.PlayerBankReference");
            Class<?> bankRef = Class.forName(A + "money.bank.reference.BankReference");

            // The static INSTANCE is the receiver for createMoneyHandlerForPlayer in coinHandler.
            this.coinType = coinType.getField("INSTANCE").get(null);
            this.coinHandlerFor = coinType.getMethod("createMoneyHandlerForPlayer", Player.class);
            this.storedMoney = viewer.getMethod("getStoredMoney");
            this.allValues = view.getMethod("allValues");
            this.coreValue = value.getMethod("getCoreValue");
            this.isEmpty = value.getMethod("isEmpty");
            this.extract = handler.getMethod("extractMoney", value, boolean.class);
            this.insert = handler.getMethod("insertMoney", value, boolean.class);
            this.fromNumber = coinValue.getMethod("fromNumber", String.class, long.class);
            this.coinValueC = coinValue;
            this.chainOf = coinValue.getMethod("getChain");
            this.getString = value.getMethod("getString");

            // Both getApi singletons are kept as receivers for the instance methods invoked later.
            this.bankApi = bankApi.getMethod("getApi").invoke(null);
            this.bankRefOf = playerBankRef.getMethod("of", Player.class);
            this.bankRefGet = bankRef.getMethod("get");
            this.bankWithdraw = bankApi.getMethod("BankWithdrawFromServer", account, value);
            this.bankDeposit = bankApi.getMethod("BankDepositFromServer", account, value);

            Class<?> moneyApi = Class.forName(A + "money.MoneyAPI");
            this.moneyApi = moneyApi.getMethod("getApi").invoke(null);
            this.containerHandlerFor = moneyApi.getMethod("GetContainersMoneyHandler", Container.class, Player.class);
        }

        private Object value(long coins) throws Exception {
            // Values are built in the "main" chain, the same chain amountIn counts, so amounts
            // written and amounts read agree.
            return fromNumber.invoke(null, "main", coins);
        }

        private Object coinHandler(ServerPlayer player) throws Exception {
            return coinHandlerFor.invoke(coinType, player);
        }

        private Object inventoryHandler(ServerPlayer player) throws Exception {
            // Wraps the player's inventory container as a money handler, so coins lying in the
            // inventory can be counted and extracted.
            return containerHandlerFor.invoke(moneyApi, player.m_150109_(), player);
        }

        private Object account(ServerPlayer player) throws Exception {
            // The account may be null; every caller checks for that before using it.
            return bankRefGet.invoke(bankRefOf.invoke(null, player));
        }

        /** The coins of one {@code IMoneyViewer}, counted in the main chain only. */
        private long amountIn(Object viewerObj) throws Exception {
            // A handler with no stored money view counts as 0.
            Object view = storedMoney.invoke(viewerObj);
            if (view == null) {
                return 0;
            }
            long total = 0;
            for (Object entry : (List<?>) allValues.invoke(view)) {
                // Skips null entries, non-coin values, empty values and other chains; e.g.
                // main-chain entries of 100 and 50 give 150.
                if (entry == null || !coinValueC.isInstance(entry)
                        || Boolean.TRUE.equals(isEmpty.invoke(entry))
                        || !"main".equals(chainOf.invoke(entry))) {
                    continue;
                }
                total += (Long) coreValue.invoke(entry);
            }
            return total;
        }

        @Override
        public long coins(ServerPlayer player) throws Exception {
            // Carried coins are the inventory handler's amount plus the player's coin handler's
            // amount.
            return amountIn(inventoryHandler(player)) + amountIn(coinHandler(player));
        }

        @Override
        public long bank(ServerPlayer player) throws Exception {
            Object account = account(player);
            return account == null ? 0 : amountIn(account);
        }

        @Override
        public boolean takeCoins(ServerPlayer player, long amount) throws Exception {
            Object inventory = inventoryHandler(player);
            Object wallet = coinHandler(player);
            // Example: amount 120 with 80 in the inventory splits into 80 from the inventory and
            // 40 from the wallet.
            long fromInventory = Math.min(amount, amountIn(inventory));
            long fromWallet = amount - fromInventory;
            // Simulate first, so a half-covered payment never takes anything.
            if (fromInventory > 0 && !take(inventory, fromInventory, true)) {
                return false;
            }
            if (fromWallet > 0 && !take(wallet, fromWallet, true)) {
                return false;
            }
            // Real extractions run only after both simulated ones succeeded, inventory first, then
            // wallet.
            if (fromInventory > 0 && !take(inventory, fromInventory, false)) {
                return false;
            }
            if (fromWallet > 0 && !take(wallet, fromWallet, false)) {
                // The wallet failed after all: put the inventory's share back.
                if (fromInventory > 0) {
                    // Inserting the inventory's share back undoes its extraction before returning
                    // false.
                    insert.invoke(inventory, value(fromInventory), false);
                }
                return false;
            }
            return true;
        }

        /** Extracts {@code amount}; true only if nothing was left over. */
        private boolean take(Object handler, long amount, boolean simulate) throws Exception {
            // extractMoney returns what it couldn't take, so a null or empty remainder means the
            // full amount came out.
            Object left = extract.invoke(handler, value(amount), simulate);
            return left == null || Boolean.TRUE.equals(isEmpty.invoke(left));
        }

        @Override
        public void giveCoins(ServerPlayer player, long amount) throws Exception {
            // Coins go to the player's coin handler first.
            Object left = insert.invoke(coinHandler(player), value(amount), false);
            // Whatever the coin handler can't hold goes into the inventory.
            if (left != null && !Boolean.TRUE.equals(isEmpty.invoke(left))) {
                // What the inventory can't take either is not reported back to the caller.
                insert.invoke(inventoryHandler(player), left, false);
            }
        }

        @Override
        public boolean takeBank(ServerPlayer player, long amount) throws Exception {
            Object account = account(player);
            // The bank withdrawal answers with a Pair whose first element is the success flag,
            // read by pairOk.
            return account != null && pairOk(bankWithdraw.invoke(bankApi, account, value(amount)));
        }

        @Override
        public boolean giveBank(ServerPlayer player, long amount) throws Exception {
            Object account = account(player);
            // The deposit answers with a Boolean; null or any other result counts as failure.
            return account != null && Boolean.TRUE.equals(bankDeposit.invoke(bankApi, account, value(amount)));
        }

        @Override
        public String format(long amount) throws Exception {
            // String.valueOf turns a null result into the text "null" instead of throwing.
            return String.valueOf(getString.invoke(value(amount)));
        }
    }

    // ---- the Fabric 1.0.x legacy API ------------------------------------------

    /**
     * Through {@code MoneyUtil}, {@code WalletHandler} and {@code BankSaveData}:
     * coins in the inventory plus the wallet's contents, and the save data's bank
     * accounts.
     */
    private static final class FabricV1 implements Backend {
        /**
         * Package prefix for the legacy classes resolved below.
         */
        private static final String P = "io.github.lightman314.lightmanscurrency.common.";
        private final Method walletHandlerOf, walletStack, walletContents;
        private final Method valueOfContainer, valueOfList;
        private final Method processPayment, processChange, stringOfValue;
        private final Method bankOf, coinStorage, rawValue, takeCoinsM, giveCoinsM;
        private final Constructor<?> coinValue;

        /**
         * Like ApiV2, all lookups happen here, so a mismatched version fails construction and
         * register reports it.
         */
        FabricV1() throws Exception {
            Class<?> util = Class.forName(P + "money.MoneyUtil");
            Class<?> value = Class.forName(P + "money.CoinValue");
            Class<?> walletHandler = Class.forName(P + "money.wallet.WalletHandler");
            Class<?> walletItem = Class.forName(P + "items.WalletItem");
            Class<?> bankSave = Class.forName(P + "money.bank.BankSaveData");
            Class<?> bankAccount = Class.forName(P + "money.bank.BankAccount");

            this.walletHandlerOf = walletHandler.getMethod("getWallet", Player.class);
            this.walletStack = walletHandler.getMethod("getWallet");
            this.walletContents = walletItem.getMethod("getWalletInventory", ItemStack.class);
            this.valueOfContainer = util.getMethod("getValue", Container.class);
            this.valueOfList = util.getMethod("getValue", List.class);
            this.processPayment = util.getMethod("ProcessPayment", Container.class, Player.class, value);
            this.processChange = util.getMethod("ProcessChange", Container.class, Player.class, value);
            this.stringOfValue = util.getMethod("getStringOfValue", long.class);

            this.bankOf = bankSave.getMethod("GetBankAccount", Player.class);
            this.coinStorage = bankAccount.getMethod("getCoinStorage");
            this.rawValue = value.getMethod("getRawValue");
            this.takeCoinsM = bankAccount.getMethod("ServerTakeCoins", bankAccount, value);
            this.giveCoinsM = bankAccount.getMethod("ServerGiveCoins", bankAccount, value);
            this.coinValue = value.getConstructor(long.class);
        }

        private Object value(long coins) throws Exception {
            return coinValue.newInstance(coins);
        }

        @Override
        public long coins(ServerPlayer player) throws Exception {
            // The inventory value comes from getValue(Container); the wallet's contents are then
            // added through getValue(List).
            long total = (Long) valueOfContainer.invoke(null, player.m_150109_());
            ItemStack wallet = (ItemStack) walletStack.invoke(walletHandlerOf.invoke(null, player));
            // A null wallet stack, or one for which m_41619_ returns true, adds nothing.
            if (wallet != null && !wallet.m_41619_()) {
                total += (Long) valueOfList.invoke(null, walletContents.invoke(null, wallet));
            }
            return total;
        }

        @Override
        public long bank(ServerPlayer player) throws Exception {
            Object account = bankOf.invoke(null, player);
            // The bank balance is the raw value of the account's coin storage; no account means 0.
            return account == null ? 0 : (Long) rawValue.invoke(coinStorage.invoke(account));
        }

        @Override
        public boolean takeCoins(ServerPlayer player, long amount) throws Exception {
            // Boolean.TRUE.equals turns a null or non-Boolean result into false.
            return Boolean.TRUE.equals(processPayment.invoke(null, player.m_150109_(), player, value(amount)));
        }

        @Override
        public void giveCoins(ServerPlayer player, long amount) throws Exception {
            // ProcessChange's result is ignored, so a failed hand-back is not detected here.
            processChange.invoke(null, player.m_150109_(), player, value(amount));
        }

        @Override
        public boolean takeBank(ServerPlayer player, long amount) throws Exception {
            Object account = bankOf.invoke(null, player);
            // ServerTakeCoins is invoked with a null receiver and takes the account as its first
            // argument; its Pair result is read by pairOk.
            return account != null && pairOk(takeCoinsM.invoke(null, account, value(amount)));
        }

        @Override
        public boolean giveBank(ServerPlayer player, long amount) throws Exception {
            Object account = bankOf.invoke(null, player);
            // ServerGiveCoins is invoked the same way, but its result is read as a Boolean.
            return account != null && Boolean.TRUE.equals(giveCoinsM.invoke(null, account, value(amount)));
        }

        @Override
        public String format(long amount) throws Exception {
            // Formats the long directly, with no CoinValue built first.
            return String.valueOf(stringOfValue.invoke(null, amount));
        }
    }
}
