/*
 * Stand-in for com.belrazo.binder.model.vo.InviteesVO
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.vo;

import java.util.List;
import java.util.Map;

public class InviteesVO {
    public List<String> getEmails() { return new java.util.ArrayList<String>(); }
    public Map<String,List<String>> getOrgIds() { return new java.util.HashMap<String,List<String>>(); }
    public List<String> getTeamIds() { return new java.util.ArrayList<String>(); }
    public List<String> getUniqueIds() { return new java.util.ArrayList<String>(); }
    public List<String> getUserIds() { return new java.util.ArrayList<String>(); }
}
