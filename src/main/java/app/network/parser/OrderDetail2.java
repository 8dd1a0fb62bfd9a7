/*
 * A plain holder with no logic: every field starts null and keeps whatever string the filling code
 * sets, unparsed.
 */
package app.network.parser;

/**
 * One order's details from the order status detail reply (KEY#value pairs split on '*'), filled
 * by OrderStatusDetailFragment.
 */
public class OrderDetail2 {
    public String stockCode;
    /**
     * Shown by AmendOrderDialog as the order's stock.
     */
    public String stockName;
    /**
     * AmendOrderDialog puts this into its price box only while the box is empty.
     */
    public String entryPrice;
    /**
     * Shown by AmendOrderDialog and passed to its callback as the old quantity, with stockCode.
     */
    public String orderQty;
    public String orderTime;
    public String branch;
    public String side;
    public String statusColor;
    public String source;
    public String seqNo;
    public String orderNo;
    public String tid;
    public String orderDate;
    public String lotSize;
    public String lastStatus;
    public String oldSeqNo;
    public String matchedQty;
    public String matchedAmount;
    public String priorQty;
    public String dealer;
    public String lastUpdate;
    public String lcp;
    public String expiryDate;
    public String modality;
    public String stopPrice;
    public String validity;
    public String channel;
}
