/*
 * A settlement record that Gson fills from JSON keys and that Android can pass between components
 * as a Parcelable. writeToParcel writes the fifteen string fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR gives the platform its entry point for
 * rebuilding instances.
 */
package com.briletia.msebroker.activities.api.parser.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SettlementInfoItem implements Parcelable {

    @SerializedName("documentDate")
    public String documentDate = null;

    @SerializedName("stockName")
    public String stockName = null;

    @SerializedName("price")
    public String price = null;

    @SerializedName("dueDate")
    public String dueDate = null;

    @SerializedName("quantity")
    public String quantity = null;

    @SerializedName("documentNo")
    public String documentNo = null;

    @SerializedName("contractType")
    public String contractType = null;

    @SerializedName("grossNetValue")
    public String grossNetValue = null;

    @SerializedName("OSValue")
    public String OSValue = null;

    @SerializedName("OSQty")
    public String OSQty = null;

    @SerializedName("interest")
    public String interest = null;

    @SerializedName("settledAmt")
    public String settledAmt = null;

    @SerializedName("settledQty")
    public String settledQty = null;

    @SerializedName("imageURL")
    public String imageURL = null;

    @SerializedName("PaymentType")
    public String PaymentType = null;

    /**
     * Reads must follow exactly the order used in writeToParcel, because Parcel strings are
     * positional. Moving or adding a field on only one side shifts every later value; for example,
     * stockName would receive the price. A null written by writeString comes back as null.
     */
    public SettlementInfoItem(Parcel parcel) {
        documentDate = parcel.readString();
        stockName = parcel.readString();
        price = parcel.readString();
        dueDate = parcel.readString();
        quantity = parcel.readString();
        documentNo = parcel.readString();
        contractType = parcel.readString();
        grossNetValue = parcel.readString();
        OSValue = parcel.readString();
        OSQty = parcel.readString();
        interest = parcel.readString();
        settledAmt = parcel.readString();
        settledQty = parcel.readString();
        imageURL = parcel.readString();
        PaymentType = parcel.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentDate);
        dest.writeString(stockName);
        dest.writeString(price);
        dest.writeString(dueDate);
        dest.writeString(quantity);
        dest.writeString(documentNo);
        dest.writeString(contractType);
        dest.writeString(grossNetValue);
        dest.writeString(OSValue);
        dest.writeString(OSQty);
        dest.writeString(interest);
        dest.writeString(settledAmt);
        dest.writeString(settledQty);
        dest.writeString(imageURL);
        dest.writeString(PaymentType);
    }

    /**
     * The platform looks up this static field by name to recreate instances, and newArray builds
     * typed arrays of the class.
     */
    public static final Parcelable.Creator<SettlementInfoItem> CREATOR = new Parcelable.Creator<SettlementInfoItem>() {
        public SettlementInfoItem createFromParcel(Parcel in) {
            return new SettlementInfoItem(in);
        }

        public SettlementInfoItem[] newArray(int size) {
            return new SettlementInfoItem[size];
        }
    };

}
