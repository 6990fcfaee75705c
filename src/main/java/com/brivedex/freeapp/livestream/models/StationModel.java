/*
 * Holds one station's id, title, category, stream url and favourite flag, and can travel inside
 * intents as a Parcelable; only favourite can change after construction.
 */
package com.brivedex.freeapp.livestream.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One radio station. favourite is "-1" when the station is not a favourite.
 */
public class StationModel implements Parcelable {

    /**
     * The stations table's primary key; updateFavourite uses it to pick the row.
     */
    private final int id_interne;
    private final String title;
    private final String category;
    private final String url;
    /**
     * Not final: the player sets it to "1" or "-1" after the database update succeeds.
     */
    private String favourite;

    public StationModel(int id_interne, String title, String category, String url, String favourite) {
        this.id_interne = id_interne;
        this.title = title;
        this.category = category;
        this.url = url;
        this.favourite = favourite;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; Java evaluates the arguments of
     * this(...) left to right, which keeps that order.
     */
    protected StationModel(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Lets a Parcel, for example an intent's parcelable list extra, be turned back into
     * StationModel objects.
     */
    public static final Creator<StationModel> CREATOR = new Creator<StationModel>() {
        @Override
        public StationModel createFromParcel(Parcel in) {
            return new StationModel(in);
        }

        @Override
        public StationModel[] newArray(int size) {
            return new StationModel[size];
        }
    };

    public int getId_interne() {
        return id_interne;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; swapping two writeString calls would
        // silently swap those fields on the reading side.
        dest.writeInt(id_interne);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(url);
        dest.writeString(favourite);
    }
}
