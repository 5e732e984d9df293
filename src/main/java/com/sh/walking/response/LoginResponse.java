package com.sh.walking.response;

/**
 * Has no fields: nothing in the app reads the login reply yet.
 */
public class LoginResponse {
}
