package com.dorsalin.advancedinteractions.api.shop;

public interface ShopHandler {
    TradeResult trade(TradeRequest request);
    /** Maximum quantity for this trade, or -1 for unlimited. */
    default int maxQuantity(TradeRequest request) {
        return -1;
    }
}
