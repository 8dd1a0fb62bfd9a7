package com.briletia.msebroker.activities.api.parser.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One order of a "DC" order status reply (see OrderStatusParser for the field positions).
 */
public class OrderStatusModel implements Parcelable {
    /** The order number, sent back to amend or cancel the order. */
    public String statusCode;
    public String stockCode;
    public String date;
    public String stockName;
    /** "B" or "S". */
    public String side;
    /** HH:mm:ss of the last update. */
    public String time;
    /** The price type: "2", "4" (stop) or "L" (trigger). */
    public String orderType;
    public String price;
    public String quantity;
    public String matchedQuantity;
    /** The status text, e.g. the all-matched or queued text. */
    public String status;
    public String stopPrice;
    /** The tier colour code of the stock (an int). */
    public String colorCode;
    /** The stock's status flag. */
    public String stockStatus;
    public String column16;
    public String column17;
    public String column18;
    public String column19;
    public String column20;
    public String column21;
    public String column22;
    public String column23;
    public String column24;
    /** date and time joined, or null when they do not parse. */
    public Date dateTime;

    /** OrderStatusListingFragment keeps its list in the saved state. */
    public static final Creator<OrderStatusModel> CREATOR = new Creator<OrderStatusModel>() {
        @Override
        public OrderStatusModel createFromParcel(Parcel in) {
            OrderStatusModel model = new OrderStatusModel();
            model.statusCode = in.readString();
            model.stockCode = in.readString();
            model.date = in.readString();
            model.stockName = in.readString();
            model.side = in.readString();
            model.time = in.readString();
            model.orderType = in.readString();
            model.price = in.readString();
            model.quantity = in.readString();
            model.matchedQuantity = in.readString();
            model.status = in.readString();
            model.stopPrice = in.readString();
            model.colorCode = in.readString();
            model.stockStatus = in.readString();
            model.column16 = in.readString();
            model.column17 = in.readString();
            model.column18 = in.readString();
            model.column19 = in.readString();
            model.column20 = in.readString();
            model.column21 = in.readString();
            model.column22 = in.readString();
            model.column23 = in.readString();
            model.column24 = in.readString();
            long when = in.readLong();
            model.dateTime = when == -1 ? null : new Date(when);
            return model;
        }

        @Override
        public OrderStatusModel[] newArray(int size) {
            return new OrderStatusModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(statusCode);
        out.writeString(stockCode);
        out.writeString(date);
        out.writeString(stockName);
        out.writeString(side);
        out.writeString(time);
        out.writeString(orderType);
        out.writeString(price);
        out.writeString(quantity);
        out.writeString(matchedQuantity);
        out.writeString(status);
        out.writeString(stopPrice);
        out.writeString(colorCode);
        out.writeString(stockStatus);
        out.writeString(column16);
        out.writeString(column17);
        out.writeString(column18);
        out.writeString(column19);
        out.writeString(column20);
        out.writeString(column21);
        out.writeString(column22);
        out.writeString(column23);
        out.writeString(column24);
        out.writeLong(dateTime == null ? -1 : dateTime.getTime());
    }
}
