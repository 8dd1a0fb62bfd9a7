/*
 * Wraps a response flag and a list of the Parcelable settlement records so the whole list can
 * travel in one Parcel. The constructor reads the fields back in the same order that writeToParcel
 * writes them.
 */
package com.briletia.msebroker.activities.api.parser.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SettlementListObject implements Parcelable {

    @SerializedName("responseFlag")
    public String responseFlag = null;

    @SerializedName("settlementInfos")
    public List<SettlementInfoItem> settlementInfoItemList;

    public SettlementListObject(Parcel parcel) {
        responseFlag = parcel.readString();
        // This call pairs with writeTypedList below, and each element is rebuilt through
        // SettlementInfoItem.CREATOR. A list written as null comes back as null rather than empty.
        settlementInfoItemList = parcel.createTypedArrayList(SettlementInfoItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(responseFlag);
        dest.writeTypedList(settlementInfoItemList);
    }

    public static final Parcelable.Creator<SettlementListObject> CREATOR = new Parcelable.Creator<SettlementListObject>() {
        public SettlementListObject createFromParcel(Parcel in) {
            return new SettlementListObject(in);
        }

        public SettlementListObject[] newArray(int size) {
            return new SettlementListObject[size];
        }
    };

}
