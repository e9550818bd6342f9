/*
 * Parcelable record of one media file's path, size, dimensions, dates, MIME type, duration and
 * rotation. writeToParcel and the Parcel constructor must use the same field order and types,
 * because a Parcel is read back in sequence. flags and status are not written, so after a round
 * trip they are back at 0.
 */
package media.video.music.slideshow.effect.tool;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageDetailInfo implements Parcelable {

    /**
     * Android uses this static CREATOR to rebuild instances and arrays; both overrides pass to the
     * typed helpers below.
     */
    public static final Parcelable.Creator<ImageDetailInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return allocateArray(size);
        }

        public ImageDetailInfo parseParcel(Parcel source) {
            return new ImageDetailInfo(source);
        }

        public ImageDetailInfo[] allocateArray(int size) {
            return new ImageDetailInfo[size];
        }
    };
    public String path;
    public int width;
    public int height;
    public int duration;
    public long dateAdded;
    public long size;
    public String displayName;
    public String mimeType;
    public long dateModified;
    public int type;

    public int flags;
    public int orientation = 0;
    public int rotation;

    public int status = 0;

    /**
     * Any new field must be read here at the same position, and with the same read method, as
     * writeToParcel writes it.
     */
    public ImageDetailInfo(Parcel source) {
        this.type = source.readInt();
        this.path = source.readString();
        this.width = source.readInt();
        this.dateAdded = source.readLong();
        this.displayName = source.readString();
        this.dateModified = source.readLong();
        this.mimeType = source.readString();
        this.orientation = source.readInt();
        this.height = source.readInt();
        this.size = source.readLong();
        this.duration = source.readInt();
        this.rotation = source.readInt();
    }

    public ImageDetailInfo() {
    }

    /**
     * 0 because only ints, longs and strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeString(path);
        parcel.writeInt(width);
        parcel.writeLong(dateAdded);
        parcel.writeString(displayName);
        parcel.writeLong(dateModified);
        parcel.writeString(mimeType);
        parcel.writeInt(orientation);
        parcel.writeInt(height);
        parcel.writeLong(size);
        parcel.writeInt(duration);
        parcel.writeInt(rotation);
    }

}
