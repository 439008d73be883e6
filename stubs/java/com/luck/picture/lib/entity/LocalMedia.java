/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.entity.LocalMedia (the library is not
 * served by any registry): one picked or taken image. path is the image file, cutPath the cropped
 * file when it was cropped (isCut); width and height are those of the cropped image when cropped,
 * else of the image; size is the image file's length in bytes.
 */
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia implements Parcelable {
    private String path;
    private String cutPath;
    private String mimeType;
    private int width;
    private int height;
    private long size;
    private boolean isCut;

    public LocalMedia(String path, String mimeType, int width, int height, long size) {
        this.path = path;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        cutPath = in.readString();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        isCut = in.readByte() != 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(cutPath);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeByte((byte) (isCut ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCut(boolean cut) {
        isCut = cut;
    }
}
