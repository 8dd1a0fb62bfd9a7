package app.request.model;

import app.util.DateFormatter;

import java.io.Serializable;

/**
 * The stock a quote, chart or trade screen is opened for. The feed's fields: "1" stockId, "2"
 * stockCode, "3" stockName, "6" marketCode, "250" statusCode.
 */
public class StockInfo implements Serializable {
    /** The numeric id the feed and the subscriptions use. */
    public String stockId;
    public String stockCode;
    public String stockName;
    /** The board: 100 main, 400 ace, 700 leap, ...; it also picks the name's tier colour. */
    public String marketCode;
    /** The trading status; suspended when DateFormatter.isSuspended accepts it. */
    public String statusCode;
    /** The price the trade screen starts at, and the best buy ("136") and sell ("133") prices. */
    public String defaultPrice;
    public String bestBuyPrice;
    public String bestSellPrice;
    public String upperLimit;
    public String lowerLimit;
}
