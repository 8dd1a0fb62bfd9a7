package app.request.chart;

/**
 * What the full-screen chart shows of a stock (chartType "CHART_STOCK") or an index
 * ("CHART_INDEX"): built by StockFragment and IndicesFragment from their screens.
 */
public class ChartQuote {
    public String chartType;
    /** The stock code, or the index code. */
    public String stockCode;
    public String stockName;
    /** The numeric id that quote updates carry under "1". */
    public String securityId;
    public String price;
    public String priceChg;
    public String priceChgPer;
    /** "main", "ace", "leap" or "suspend"; stocks only. */
    public String market;
}
