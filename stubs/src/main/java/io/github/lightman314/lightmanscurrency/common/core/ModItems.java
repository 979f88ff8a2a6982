// Stand-in for Lightman's Currency (io.github.lightman314.lightmanscurrency.common.core.ModItems): its coin items, plainly.
package io.github.lightman314.lightmanscurrency.common.core;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * The coins of the "main" chain, smallest first, each worth ten of the one before it, registered as
 * items {@code lightmanscurrency:coin_copper} ... {@code coin_netherite} when the class loads.
 */
public final class ModItems {
    private ModItems() {
    }

    /** A coin item, its worth in copper (the core value) and the letter money strings write it with. */
    public record Coin(Item item, long value, char initial) {
    }

    public static final List<Coin> COINS = List.of(
            coin("copper", 1, 'c'), coin("iron", 10, 'i'), coin("gold", 100, 'g'),
            coin("emerald", 1_000, 'e'), coin("diamond", 10_000, 'd'), coin("netherite", 100_000, 'n'));

    private static Coin coin(String metal, long value, char initial) {
        Item item = Registry.register(BuiltInRegistries.f_257033_,
                new ResourceLocation("lightmanscurrency", "coin_" + metal), new Item());
        return new Coin(item, value, initial);
    }

    /** The worth of one of this item in copper; 0 when it is no coin. */
    public static long value(Item item) {
        for (Coin c : COINS) {
            if (c.item() == item) return c.value();
        }
        return 0;
    }
}
