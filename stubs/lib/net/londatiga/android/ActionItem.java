/*
 * Stand-in for net.londatiga.android.ActionItem (the QuickAction library's action item as the
 * Belrazo SDK ships it), which no registry here serves. A parcelable value: an id and a title.
 * The SDK's build renamed the accessors that com.norvira.ActionSheet reads: c() is the id and
 * f() the title.
 */
package net.londatiga.android;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionItem implements Parcelable {

    private final int actionId;
    private final String title;

    public ActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }

    /** The item's id. */
    public int c() {
        return actionId;
    }

    /** The item's title. */
    public String f() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionId);
        dest.writeString(title);
    }

    public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
        @Override
        public ActionItem createFromParcel(Parcel in) {
            return new ActionItem(in.readInt(), in.readString());
        }

        @Override
        public ActionItem[] newArray(int size) {
            return new ActionItem[size];
        }
    };

    @Override
    public String toString() {
        return "ActionItem{" + actionId + ", " + title + "}";
    }
}
