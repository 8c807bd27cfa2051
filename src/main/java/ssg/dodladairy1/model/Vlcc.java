/*
 * Holds an immutable record for a centre identified by id, name and code, together with its linked
 * "vlcp" id, name, code, cost centre and organisation values. fromAppLoginDataJson builds one from
 * a login-response JSON object, and equals and hashCode compare all eight fields.
 */
package ssg.dodladairy1.model;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Vlcc {
    private final String id;
    private final String name;
    private final String code;
    private final String vlcpId;
    private final String vlcpName;
    private final String vlcpCode;
    private final String vlcpCC;
    private final String vlcpCCOrg;

    public Vlcc(String id, String name, String code, String vlcpId, String vlcpName, String vlcpCode, String vlcpCC, String vlcpCCOrg) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.vlcpId = vlcpId;
        this.vlcpName = vlcpName;
        this.vlcpCode = vlcpCode;
        this.vlcpCC = vlcpCC;
        this.vlcpCCOrg = vlcpCCOrg;
    }

    /**
     * Every key is required and case-sensitive: "vlcpcode" and "vlcpccOrg" must be spelled exactly
     * as written here. If any key is missing or not readable as a string, the JSONException is
     * caught, its stack trace is printed and null is returned. Callers must therefore check for
     * null before using the result.
     */
    public static Vlcc fromAppLoginDataJson(JSONObject jsonObject) {
        try {
             return new Vlcc(jsonObject.getString("ID"),
                     jsonObject.getString("Name"),
                     jsonObject.getString("Code"),
                     jsonObject.getString("vlcpID"),
                     jsonObject.getString("vlcpName"),
                     jsonObject.getString("vlcpcode"),
                     jsonObject.getString("vlcpCC"),
                     jsonObject.getString("vlcpccOrg"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getVlcpId() {
        return vlcpId;
    }

    public String getVlcpName() {
        return vlcpName;
    }

    public String getVlcpCC() {
        return vlcpCC;
    }

    public String getVlcpCCOrg() {
        return vlcpCCOrg;
    }

    /**
     * vlcpCode takes part in equality even though it has no getter, so two records that differ
     * only in that code are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Vlcc vlcc = (Vlcc) o;
        return Objects.equals(id, vlcc.id) && Objects.equals(name, vlcc.name) && Objects.equals(code, vlcc.code) && Objects.equals(vlcpId, vlcc.vlcpId) && Objects.equals(vlcpName, vlcc.vlcpName) && Objects.equals(vlcpCode, vlcc.vlcpCode) && Objects.equals(vlcpCC, vlcc.vlcpCC) && Objects.equals(vlcpCCOrg, vlcc.vlcpCCOrg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, code, vlcpId, vlcpName, vlcpCode, vlcpCC, vlcpCCOrg);
    }
}
