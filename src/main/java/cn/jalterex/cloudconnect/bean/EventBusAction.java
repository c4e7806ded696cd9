/*
 * Carries an event over EventBus: an int action code from the constants below, plus an optional
 * profile key. The one-argument constructor leaves profileKey null; MainApplication uses it to
 * post REFRESH_UNREADMSG when a Belrazo group chat session updates.
 */
package cn.jalterex.cloudconnect.bean;

public class EventBusAction {
    public static final int ADD_PROFILE = 0;
    public static final int UPDATE_PROFILE = 1;
    public static final int DELETE_PROFILE = 2;
    public static final int NONE_PROFILE = 3;

    public static final int REFRESH_AVATAR = 4;

    public static final int REFRESH_UNREADMSG = 5;

    private int type;
    private String profileKey;

    public EventBusAction(int type, String profileKey) {
        this.type = type;
        this.profileKey = profileKey;
    }

    public EventBusAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }
}
