package app;

import app.request.model.StockInfo;

/**
 * Told of the stock picked in the search results.
 */
public interface StockSelectionHandler {
    void onStockSelected(StockInfo stock);
}
