/*
 * Holds a shop entry with membership data: start and end time text, level, fee, picture and int
 * flags. It implements Android's Parcelable so it can be written to a Parcel and rebuilt from one.
 * writeToParcel writes the ten fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. A public no-argument constructor also
 * exists for building an object by hand and filling it through setters.
 */
package com.bratetia.xjlisten.mode;

import android.os.Parcel;
import android.os.Parcelable;

public class BookTopBean implements Parcelable {

    private int shopId;
    private String vipStartTime;
    private String vipEndTime;
    private int isDefault;
    private int userLevel;
    private String shopName;
    private double vipFee;
    private String picture;
    private int tag;
    private int isExpire;

    /**
     * The reads must match writeToParcel exactly in order and type: int, String, String, int, int,
     * String, double, String, int, int. Moving or dropping one shifts every later value; for
     * example, swapping the last two reads would put isExpire's value into tag.
     */
    protected BookTopBean(Parcel in) {
        shopId = in.readInt();
        vipStartTime = in.readString();
        vipEndTime = in.readString();
        isDefault = in.readInt();
        userLevel = in.readInt();
        shopName = in.readString();
        vipFee = in.readDouble();
        picture = in.readString();
        tag = in.readInt();
        isExpire = in.readInt();
    }

    /**
     * CREATOR is the factory that the Parcelable contract looks up to rebuild objects.
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<BookTopBean> CREATOR = new Creator<BookTopBean>() {
        @Override
        public BookTopBean createFromParcel(Parcel in) {
            return new BookTopBean(in);
        }

        @Override
        public BookTopBean[] newArray(int size) {
            return new BookTopBean[size];
        }
    };

    public int getIsExpire() {
        return isExpire;
    }

    public void setIsExpire(int isExpire) {
        this.isExpire = isExpire;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(shopId);
        parcel.writeString(vipStartTime);
        parcel.writeString(vipEndTime);
        parcel.writeInt(isDefault);
        parcel.writeInt(userLevel);
        parcel.writeString(shopName);
        parcel.writeDouble(vipFee);
        parcel.writeString(picture);
        parcel.writeInt(tag);
        parcel.writeInt(isExpire);
    }

    public BookTopBean() {

    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getVipStartTime() {
        return vipStartTime;
    }

    public void setVipStartTime(String vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public double getVipFee() {
        return vipFee;
    }

    public void setVipFee(double vipFee) {
        this.vipFee = vipFee;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "BookTopBean{" +
                "shopId=" + shopId +
                ", vipStartTime='" + vipStartTime + '\'' +
                ", vipEndTime='" + vipEndTime + '\'' +
                ", isDefault=" + isDefault +
                ", userLevel=" + userLevel +
                ", shopName='" + shopName + '\'' +
                ", vipFee=" + vipFee +
                ", picture='" + picture + '\'' +
                ", tag=" + tag +
                ", isExpire=" + isExpire +
                '}';
    }
}
