/*
 * Stand-in for net.londatiga.android.ActionItem (the QuickAction library's action item as the
 * Belrazo SDK ships it), which no registry here serves. A parcelable value: an id, a title and
 * an icon resource. The SDK's build renamed the accessors that com.norvira.ActionSheet reads:
 * c() is the id and f() the title.
 */
package net.londatiga.android;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionItem implements Parcelable {

    private final int actionId;
    private final String title;
    private final int icon;

    public ActionItem(int actionId, String title) {
        this(actionId, title, 0);
    }

    public ActionItem(int actionId, String title, int icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    /** The item's id (getActionId in the library's own names). */
    public int c() {
        return actionId;
    }

    /** The item's title (getTitle in the library's own names). */
    public String f() {
        return title;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    /** Icon drawable resource id, 0 for none. */
    public int getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionId);
        dest.writeString(title);
        dest.writeInt(icon);
    }

    public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
        @Override
        public ActionItem createFromParcel(Parcel in) {
            return new ActionItem(in.readInt(), in.readString(), in.readInt());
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
