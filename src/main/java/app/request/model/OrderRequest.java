package app.request.model;

/**
 * A new order as TradeFragment sends it ("neworderadvanced"); OrderCallback reads it back for the
 * preview.
 */
public class OrderRequest {
    public String uid;
    public String bid;
    public String clientCode;
    /** "B" or "S". */
    public String orderType;
    public String stockCode;
    public String stockName;
    public String lot;
    public String price;
    public String stopPrice;
    /** "2", "4" or "L". */
    public String modality;
    /** 1001 to 1004: which of orderDate and expiryDate are sent. */
    public int action;
    public String validity;
    public String orderDate;
    public String expiryDate;
    public String currency;
    public String entryMode;
}
