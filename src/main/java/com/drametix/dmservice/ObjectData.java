/*
 * Parcelable holder for one arbitrary value, which it round-trips through Parcel.writeValue and
 * readValue; CREATOR rebuilds it on the receiving side.
 */
package com.drametix.dmservice;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectData implements Parcelable {
    public static final Creator<ObjectData> CREATOR = new Creator<ObjectData>() {
        public ObjectData createFromParcel(Parcel parcel) {
            return new ObjectData(parcel);
        }

        public ObjectData[] newArray(int size) {
            return new ObjectData[size];
        }
    };

    /**
     * The value must be a type that Parcel.writeValue supports, or writeToParcel throws when the
     * holder is parceled.
     */
    private Object object;

    public int describeContents() {
        return 0;
    }

    public ObjectData(Parcel in) {
        readFromParcel(in);
    }

    public ObjectData() {
    }

    public ObjectData(Object result) {
        this.object = result;
    }

    public ObjectData setObject(Object object) {
        this.object = object;
        return this;
    }

    public Object getObject() {
        return this.object;
    }

    public void readFromParcel(Parcel in) {
        this.object = in.readValue(ObjectData.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.object);
    }
}
