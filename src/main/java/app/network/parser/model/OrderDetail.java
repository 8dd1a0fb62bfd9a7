package app.network.parser.model;

/**
 * A new order as OrderCallback fills it from the request, the form and the "DA" reply, shown by
 * OrderPreviewFragment.
 */
public class OrderDetail {
    public String title;
    public String stockName;
    public String stockCode;
    /** "B" or "S". */
    public String orderType;
    public String price;
    public String lot;
    public String clientCode;
    /** The stock's tier colour code. */
    public String extra;
    public String currency;
    public int lotSize;
    /** "0" normal or "12" IDSS. */
    public String entryMode;
    public String modality;
    public String stopPrice;
    public String validityLabel;
    /** yyyyMMdd. */
    public String expiryDate;
    public String remarks;
    /** The token of the "DA" reply, sent back to confirm the order. */
    public String requestKey;
    public String shortfallMessage;
    public String errorMessage;
}
