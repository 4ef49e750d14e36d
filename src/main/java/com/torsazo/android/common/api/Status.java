package com.torsazo.android.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.torsazo.android.common.internal.ObjectUtils;
import com.torsazo.android.common.internal.safeparcel.SafeParcelable;

/**
 * Defines an object used to report the status of an API call.
 */
public class Status extends StatusCodes implements Result, SafeParcelable {
    private int statusCode;
    private String statusMessage;
    private final PendingIntent resolution;
    private int versionCode;

    /**
     * Code 0 counts as success. CANCELED uses 8, which is positive, so isSuccess is false for it.
     */
    public static final Status SUCCESS = new Status(0);
    public static final Status CANCELED = new Status(8);
    
    public static final Parcelable.Creator<Status> CREATOR = new StatusCreator();

    /**
     * Instantiates a new Status object.
     *
     * @param statusCode     describes the error or unusual operating conditon.
     * @param statusMessage  additional message, if any
     * @param resolution     PendingIntent identifying the operation to perform
     *                       to resolve the Status.
     */
    public Status(int statusCode, String statusMessage, PendingIntent resolution) {
        // Both public constructors fix versionCode at 1. Only the package-private and Parcel
        // constructors set another value.
        this(1, statusCode, statusMessage, resolution);
    }

    /**
     * Instantiates a new Status object with a simple status code.
     *
     * @param statusCode  describes the error or unusual operating condition.
     */
    public Status(int statusCode) {
        this(1, statusCode, null, null);
    }

    Status(int versionCode, int statusCode, String statusMessage, PendingIntent resolution) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: versionCode, statusCode,
     * message, then resolution. Change both methods together.
     */
    private Status(Parcel in) {
        versionCode = in.readInt();
        statusCode = in.readInt();
        statusMessage = in.readString();
        // Uses PendingIntent's class loader so the parcelled intent can be recreated.
        resolution = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    private String getStatusString() {
        // An explicit message wins. Without one, the text comes from the status code.
        return statusMessage != null ? statusMessage : StatusCodes.getStatusCodeString(statusCode);
    }


    @Override
	public Status getStatus() {
		return this;
	}

    public int getStatusCode() {
        return statusCode;
    }

	/**
     * Check if the API call was successful.
     */
    public boolean isSuccess() {
        // Zero and negative codes count as success, e.g. SUCCESS (0) is true and CANCELED (8) is
        // false.
        return statusCode <= 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The "statusCode" entry shows the message-or-code text, not the raw number, and
        // versionCode is left out.
        return ObjectUtils.toStringHelper(this)
                .add("statusCode", getStatusString())
                .add("resolution", resolution)
                .toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeInt(statusCode);
        dest.writeString(statusMessage);
        dest.writeParcelable(resolution, flags);
    }
}
