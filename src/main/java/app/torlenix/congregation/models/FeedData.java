/*
 * Holds the settings for one tab in public fields with defaults, and passes them between
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order. Adding a field therefore means changing both at the same position.
 */
package app.torlenix.congregation.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.torlenix.netlib.controllers.NetLibController;

import java.util.HashMap;

public class FeedData implements Parcelable {
    
    /**
     * Stored in the parcel by name, so renaming a constant makes older parcels read back as
     * FEED_URL.
     */
    public enum TabType { TEXT, HTML, FEED_URL, AUDIO_FEED,
        AUDIO_LINK_FEED, VIDEO_FEED, VIDEO_URL_FEED, WEB_URL,
        DIRECTORY_FEED, PDF, PPT, CUSTOM, WEATHER, BUTTONS, PAGER, WORDPRESS,
        EMAIL_LIST, IPRAYED4U, STD_HOME, PDF_FEED, FORM_DIALOG }
    public enum ListLayout { LIST, GRID }
    
    public String url = null;
    public TabType tabType = TabType.FEED_URL;
    public Class customFeed = null;
    public Boolean showNewer = true;
    public String clickColumn = "link";
    public NetLibController.FeedFormat feedFormat = NetLibController.FeedFormat.RSS;
    public ListLayout listLayout = ListLayout.LIST;
    public HashMap<String, String> columnFilters = new HashMap<String, String>();
    
    // specify which column in database contains the image url of a list item
    public String imageUrlColumn = "contentEncoded";
    
    public FeedData() { }
    
    private FeedData(Parcel parcel) {
        url = parcel.readString();
        try {
            // A name that matches no constant throws IllegalArgumentException, which falls back to
            // the FEED_URL default.
            tabType = TabType.valueOf(parcel.readString());
        } catch (IllegalArgumentException e) {
            tabType = FeedData.TabType.FEED_URL;
        }
        customFeed = (Class) parcel.readSerializable();
        // Written as 1 for true and 0 otherwise; any other value reads back false.
        showNewer = (parcel.readInt() == 1);
        clickColumn = parcel.readString();
        feedFormat = (NetLibController.FeedFormat) parcel.readSerializable();
        listLayout = (ListLayout) parcel.readSerializable();
        // The unchecked cast assumes the writer put a HashMap of strings in this slot.
        columnFilters = (HashMap<String, String>) parcel.readSerializable();
        imageUrlColumn = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(tabType.name());
        dest.writeSerializable(customFeed);
        dest.writeInt(showNewer ? 1 : 0);
        dest.writeString(clickColumn);
        dest.writeSerializable(feedFormat);
        dest.writeSerializable(listLayout);
        dest.writeSerializable(columnFilters);
        dest.writeString(imageUrlColumn);
    }
    
    /**
     * Android rebuilds instances through this field; createFromParcel delegates to the private
     * constructor.
     */
    public static final Parcelable.Creator<FeedData> CREATOR  = new Parcelable.Creator<FeedData>() {
        public FeedData createFromParcel(Parcel in) {
            return new FeedData(in);
        }

        public FeedData[] newArray(int size) {
            return new FeedData[size];
        }
    };
}
