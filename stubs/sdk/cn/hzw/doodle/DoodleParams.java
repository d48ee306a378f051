// Stand-in for Doodle's DoodleParams (cn.hzw.doodle, not served): the fields its caller sets, parcelable.
package cn.hzw.doodle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only four fields are carried through the parcel; Doodle's own DoodleParams has more, such as a
 * save path, that this stub lacks.
 */
public class DoodleParams implements Parcelable {
    public boolean mIsFullScreen;
    /** The picture to draw on */
    public String mImagePath;
    public int mPaintColor;
    public boolean mSupportScaleItem;

    public DoodleParams() {
    }

    protected DoodleParams(Parcel in) {
        mIsFullScreen = in.readInt() != 0;
        mImagePath = in.readString();
        mPaintColor = in.readInt();
        mSupportScaleItem = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIsFullScreen ? 1 : 0);
        dest.writeString(mImagePath);
        dest.writeInt(mPaintColor);
        dest.writeInt(mSupportScaleItem ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleParams> CREATOR = new Creator<DoodleParams>() {
        @Override
        public DoodleParams createFromParcel(Parcel in) {
            return new DoodleParams(in);
        }

        @Override
        public DoodleParams[] newArray(int size) {
            return new DoodleParams[size];
        }
    };
}
