/*
 * Wraps one JSONObject from a reply's data array, one Bean per element as NetworkRequestInterface
 * builds them, and reads a field by key on each getter call. Every getter uses optString, so a key
 * the entry lacks gives an empty string instead of an exception. One type thus serves logins,
 * switches, materials and privileges, each caller reading only the keys its reply carries.
 */
package com.lanrilia.gobang.tools;

import org.json.JSONObject;

/**
 * One entry of a server reply's data: a material, a member, a switch set or a privilege.
 */
public class Bean {
    private final JSONObject json;

    public Bean(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns the whole entry as JSON text through toString, not one field, so every key of the
     * user record comes along.
     */
    public String getUserInf() {
        return json.toString();
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getUserName() {
        return json.optString("userName");
    }

    public String getMemberFlag() {
        return json.optString("memberFlag");
    }

    public String getVipExpirationTime() {
        return json.optString("vipExpirationTime");
    }

    public String getPhonenumber() {
        return json.optString("phonenumber");
    }

    public String getPaySwitch() {
        return json.optString("paySwitch");
    }

    public String getAdvertisingSwitch() {
        return json.optString("advertisingSwitch");
    }

    public String getMaterialId() {
        return json.optString("materialId");
    }

    public String getMaterialName() {
        return json.optString("materialName");
    }

    public String getMaterialCover() {
        return json.optString("materialCover");
    }

    public String getMaterialPreview() {
        return json.optString("materialPreview");
    }

    public String getMaterialClickVolume() {
        return json.optString("materialClickVolume");
    }

    public String getScenesAbbreviation() {
        return json.optString("scenesAbbreviation");
    }

    public String getScenesName() {
        return json.optString("scenesName");
    }

    public String getContent() {
        return json.optString("content");
    }
}
