/*
 * Stand-in for the contacts server at CCN_CONTACT_URL (part of AccountStandIn): one POST of JSON
 * whose "method" is getGroupList, getUserInfo, getUserList or updateUserInfo, answered
 * {"code", "datas": {"results": [...]}}, code "FL" for a failure. Works on the "contacts" companies
 * of stubs/data/account.json, one per gcode.
 */
package standin.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Contacts {
    private static final String[] EDITABLE = {"username", "avatar", "technical", "personalLevel", "sex", "addr", "email", "telephone"};

    private Contacts() {
    }

    static JsonObject answer(JsonArray companies, JsonObject body) {
        String method = str(body, "method");
        JsonObject company = company(companies, str(body, "gcode"));
        if ("getGroupList".equals(method) && company != null) {
            return groups(company, str(body, "gid"));
        }
        if ("getUserInfo".equals(method)) {
            for (JsonElement c : companies) {
                if (company == null || company == c) {
                    for (JsonElement u : c.getAsJsonObject().getAsJsonArray("users")) {
                        if (matches(u.getAsJsonObject(), body, "uid") || matches(u.getAsJsonObject(), body, "guid")
                                || matches(u.getAsJsonObject(), body, "loginname")) {
                            JsonArray one = new JsonArray();
                            one.add(view(c.getAsJsonObject(), u.getAsJsonObject()));
                            return reply("OK", one);
                        }
                    }
                }
            }
            return reply("FL", new JsonArray());
        }
        if ("getUserList".equals(method) && company != null) {
            String keyword = String.valueOf(str(body, "keyword")).trim().toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement u : company.getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (!keyword.isEmpty() && (str(user, "username").toLowerCase().contains(keyword)
                        || str(user, "loginname").toLowerCase().contains(keyword))) {
                    found.add(view(company, user));
                }
            }
            return reply("OK", found);
        }
        if ("updateUserInfo".equals(method)) {
            for (JsonElement c : companies) {
                for (JsonElement u : c.getAsJsonObject().getAsJsonArray("users")) {
                    if (matches(u.getAsJsonObject(), body, "uid")) {
                        for (String field : EDITABLE) {
                            if (body.has(field)) {
                                u.getAsJsonObject().add(field, body.get(field));
                            }
                        }
                        return reply("OK", new JsonArray());
                    }
                }
            }
        }
        return reply("FL", new JsonArray());
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean matches(JsonObject user, JsonObject body, String field) {
        String wanted = str(body, field);
        return wanted != null && wanted.equalsIgnoreCase(str(user, field));
    }

    private static JsonObject company(JsonArray companies, String gcode) {
        for (JsonElement c : companies) {
            if (gcode != null && gcode.equalsIgnoreCase(str(c.getAsJsonObject(), "gcode"))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Without a gid, the company's top groups; with one, its child groups and its people. */
    private static JsonObject groups(JsonObject company, String gid) {
        String parent = gid == null ? "0" : gid;
        boolean known = gid == null;
        JsonArray childdepts = new JsonArray();
        for (JsonElement g : company.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            known |= parent.equals(str(group, "gid"));
            if (parent.equals(str(group, "parent"))) {
                JsonObject d = new JsonObject();
                d.add("gid", group.get("gid"));
                d.add("name", group.get("name"));
                childdepts.add(d);
            }
        }
        if (!known) {
            return reply("FL", new JsonArray());
        }
        JsonArray users = new JsonArray();
        for (JsonElement u : company.getAsJsonArray("users")) {
            if (gid != null && gid.equals(str(u.getAsJsonObject(), "gid"))) {
                users.add(view(company, u.getAsJsonObject()));
            }
        }
        JsonObject result = new JsonObject();
        result.add("childdepts", childdepts);
        result.add("users", users);
        JsonArray results = new JsonArray();
        results.add(result);
        return reply("OK", results);
    }

    /** A person as the app reads it: groupname is the name of the person's group. */
    private static JsonObject view(JsonObject company, JsonObject user) {
        JsonObject v = user.deepCopy();
        for (JsonElement g : company.getAsJsonArray("groups")) {
            if (g.getAsJsonObject().get("gid").equals(user.get("gid"))) {
                v.add("groupname", g.getAsJsonObject().get("name"));
            }
        }
        return v;
    }

    private static JsonObject reply(String code, JsonArray results) {
        JsonObject datas = new JsonObject();
        datas.add("results", results);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.add("datas", datas);
        return reply;
    }
}
