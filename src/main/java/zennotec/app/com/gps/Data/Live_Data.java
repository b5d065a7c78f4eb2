/*
 * Holds a vehicle's live state or one playback point, and is Parcelable so lists of it can travel
 * in Intent extras. writeToParcel and readFromParcel use the same order: the nineteen strings as
 * declared, then speed, then ignition. A new field must be added at the same place in both
 * methods, or every later value is read into the wrong field. The copy constructor reuses this
 * pair through a temporary Parcel, so the copy shares no mutable state with the original.
 */
package zennotec.app.com.gps.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class Live_Data implements Parcelable {
    public String course, id, lastUpdate, dt_image, name, deviceId, fixTime, status, latitude, longitude, address;
    public String cid, distance, index, ip, lac, mcc, mnc, sat;
    public double speed;
    /**
     * Tracking_Tab shows 1 as On and any other value as Off.
     */
    public int ignition;

    public Live_Data() {
    }

    public Live_Data(Live_Data other) {
        Parcel parcel = Parcel.obtain();
        other.writeToParcel(parcel, 0);
        // Rewinds the Parcel after writing. Without this, reading would start past the last
        // written value.
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        // Returns the Parcel to the system pool; it must not be used after this line.
        parcel.recycle();
    }

    protected Live_Data(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        course = in.readString();
        id = in.readString();
        lastUpdate = in.readString();
        dt_image = in.readString();
        name = in.readString();
        deviceId = in.readString();
        fixTime = in.readString();
        status = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        address = in.readString();
        cid = in.readString();
        distance = in.readString();
        index = in.readString();
        ip = in.readString();
        lac = in.readString();
        mcc = in.readString();
        mnc = in.readString();
        sat = in.readString();
        speed = in.readDouble();
        ignition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(course);
        dest.writeString(id);
        dest.writeString(lastUpdate);
        dest.writeString(dt_image);
        dest.writeString(name);
        dest.writeString(deviceId);
        dest.writeString(fixTime);
        dest.writeString(status);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(address);
        dest.writeString(cid);
        dest.writeString(distance);
        dest.writeString(index);
        dest.writeString(ip);
        dest.writeString(lac);
        dest.writeString(mcc);
        dest.writeString(mnc);
        dest.writeString(sat);
        dest.writeDouble(speed);
        dest.writeInt(ignition);
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<Live_Data> CREATOR = new Creator<Live_Data>() {
        @Override
        public Live_Data createFromParcel(Parcel in) {
            return new Live_Data(in);
        }

        @Override
        public Live_Data[] newArray(int size) {
            return new Live_Data[size];
        }
    };
}
