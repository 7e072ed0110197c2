package com.microblink.recognizers;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * Class representing library info result.
 */
@SuppressLint("UnknownNullness")
@Deprecated
public class LibraryInfoResult extends BaseRecognitionResult {

    /**
     * Constructs Library Info result from native result.
     */
    @Keep
    public LibraryInfoResult(long nativeHandle, boolean isEmpty, boolean owner) {
        super(nativeHandle, isEmpty, owner);
    }

    protected LibraryInfoResult(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        // Returns the raw "LibInfo" string from the result holder rather than a description of
        // this object.
        String result = getResultHolder().getString("LibInfo");
        return result;
    }

    /**
     * Returns the title summarizing the result of recognition.
     * @return The title summarizing the result of recognition.
     */
    @Override
    public final String getTitle() {
        return "Library information";
    }

    /**
     * Parcelable requires this creator to rebuild results. newArray allocates a LibraryInfoResult
     * array so the elements keep their concrete type.
     */
    public static final Parcelable.Creator<LibraryInfoResult> CREATOR = new Parcelable.Creator<LibraryInfoResult>() {
        public final LibraryInfoResult[] newArray(int i) {
            return new LibraryInfoResult[i];
        }

        public final LibraryInfoResult createFromParcel(Parcel parcel) {
            return new LibraryInfoResult(parcel);
        }
    };
}
