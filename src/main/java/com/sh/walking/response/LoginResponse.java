/*
 * Keeps only the access_token key of the login reply; any other key has no field and is not kept.
 */
package com.sh.walking.response;

/**
 * The login reply: LoginFragment saves its token.
 */
public class LoginResponse {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
