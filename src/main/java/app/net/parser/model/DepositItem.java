package app.net.parser.model;

import java.io.Serializable;

/**
 * One payment of a settlement: an offline deposit entered on OfflineDepositFragment or the FPX
 * payment of OnlineDepositClickListener.
 */
public class DepositItem implements Serializable {
    public String id;
    /** "Cheque", "Cash", "FPX", "Trust Amount" or a transfer. */
    public String payType;
    public String amount;
    public String bankInDate;
    public String bankInTime;
    public String draweeBank;
    public String chequeNo;
    public String chequeDate;
    public String depositBank;
    public String depositBranch;
    public String paymentRef;
    public String refNumber;
    /** The slip's picture, Base64. */
    public String image;
    public String imageName;
}
