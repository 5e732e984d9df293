/*
 * Holds the user's profile fields as plain strings with getters only, so values come solely from
 * the parsed reply. UserInfoResponse and UpdateUserResponse both carry it. Every field is a
 * String, so being Serializable lets a profile travel whole in a Bundle or Intent extra. The
 * location is kept as three separate strings: province, city and area.
 */
package com.sh.walking.response;

import java.io.Serializable;

/**
 * The user's profile. avatar holds JSON-array text of {"file": ...} entries; gender is "male",
 * "female" or "secrecy".
 */
public class UserProfile implements Serializable {

    private String avatar;
    private String nickname;
    private String gender;
    private String province;
    private String city;
    private String area;
    private String signature;
    private String name;
    private String organization_type;
    private String organization_title;
    private String contact_phone;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getSignature() {
        return signature;
    }

    public String getName() {
        return name;
    }

    public String getOrganization_type() {
        return organization_type;
    }

    public String getOrganization_title() {
        return organization_title;
    }

    public String getContact_phone() {
        return contact_phone;
    }
}
