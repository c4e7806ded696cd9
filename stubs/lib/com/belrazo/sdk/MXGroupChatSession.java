/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat and meet work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService.
 */
package com.belrazo.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A chat, or a meet, and its members. One object per session, kept up to date by
 * InMemoryChatService; the unread count is the linked user's.
 */
public class MXGroupChatSession {

    private final InMemoryChatService service;
    private final String sessionID;
    private final boolean meet;
    private final String meetID;
    private final String meetUrl;
    private final String ownerID;
    private String topic;
    private final Set<String> members = new LinkedHashSet<String>();
    private final Set<String> participants = new LinkedHashSet<String>();
    private final Map<String, Integer> unread = new HashMap<String, Integer>();
    private long lastFeedTimeStamp;
    private String lastFeedContent = "";
    private String coverImagePath;

    MXGroupChatSession(InMemoryChatService service, String sessionID, String topic, String ownerID,
                       boolean meet, String meetID, String meetUrl, long now) {
        this.service = service;
        this.sessionID = sessionID;
        this.topic = topic == null ? "" : topic;
        this.ownerID = ownerID;
        this.meet = meet;
        this.meetID = meetID;
        this.meetUrl = meetUrl;
        this.lastFeedTimeStamp = now;
    }

    public boolean isAChat() {
        return !meet;
    }

    public boolean isAMeet() {
        return meet;
    }

    /** The chat's id: what openChat and deleteChat take. */
    public String getSessionID() {
        return sessionID;
    }

    /** The meet's id (what joinMeet takes); null for a chat. */
    public String getMeetID() {
        return meetID;
    }

    /** The meet's URL; null for a chat. */
    public String getMeetUrl() {
        return meetUrl;
    }

    public String getTopic() {
        return topic;
    }

    /** Unique id of the user who made the chat or started the meet. */
    public String getOwnerID() {
        return ownerID;
    }

    /** Time of the last message, or of the creation when there is none; epoch milliseconds. */
    public long getLastFeedTimeStamp() {
        synchronized (service) {
            return lastFeedTimeStamp;
        }
    }

    /** Text of the last message, "" when there is none. */
    public String getLastFeedContent() {
        synchronized (service) {
            return lastFeedContent;
        }
    }

    /** Messages the linked user has not read yet. */
    public int getUnreadFeedCount() {
        synchronized (service) {
            return unreadFor(service.myUserId());
        }
    }

    /** Local path of the cover picture; null, as no cover is ever set here. */
    public String getCoverImagePath() {
        return coverImagePath;
    }

    /** Unique ids of the members, the owner first. */
    public List<String> getMembers() {
        synchronized (service) {
            return new ArrayList<String>(members);
        }
    }

    // --- kept up to date by InMemoryChatService (called with the service's lock held) ---

    boolean hasMember(String uniqueId) {
        return uniqueId != null && members.contains(uniqueId);
    }

    boolean addMember(String uniqueId) {
        return uniqueId != null && !uniqueId.isEmpty() && members.add(uniqueId);
    }

    boolean addParticipant(String uniqueId) {
        return participants.add(uniqueId);
    }

    boolean removeParticipant(String uniqueId) {
        return participants.remove(uniqueId);
    }

    List<String> participantIds() {
        return new ArrayList<String>(participants);
    }

    int unreadFor(String uniqueId) {
        Integer n = uniqueId == null ? null : unread.get(uniqueId);
        return n == null ? 0 : n;
    }

    boolean markRead(String uniqueId) {
        return unread.remove(uniqueId) != null;
    }

    void addFeed(String senderId, String content, long time) {
        lastFeedContent = content == null ? "" : content;
        lastFeedTimeStamp = time;
        for (String m : members) {
            if (!m.equals(senderId)) {
                unread.put(m, unreadFor(m) + 1);
            }
        }
    }

    @Override
    public String toString() {
        return (meet ? "Meet{" + meetID + ", " : "Chat{") + sessionID + ", " + topic + ", " + members + "}";
    }
}
