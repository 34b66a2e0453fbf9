/*
 * Carries one game's id, title, page URL, icon URL and orientation. Gson fills it from the page's
 * JSON through the no-argument constructor. As a Parcelable it can be put into intents and bundles
 * and rebuilt through CREATOR.
 */
package com.fenvaro.promotiongame.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏信息（页面传来的 JSON，经 Gson 读取）
 */

public class Game implements Parcelable {

    private int id;
    private String title;
    private String url;
    private String iconUrl;
    /**
     * GameDialogHelper compares this with 1 to choose a 150 dp games area instead of 300 dp.
     */
    private int orientation;//1 横屏

    public Game() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods.
     */
    protected Game(Parcel in) {
        id = in.readInt();
        title = in.readString();
        url = in.readString();
        iconUrl = in.readString();
        orientation = in.readInt();
    }

    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(iconUrl);
        dest.writeInt(orientation);
    }
}
