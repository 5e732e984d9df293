/*
 * Carries the single status field parsed from a sign-up reply.
 */
package com.sh.walking.response;

/**
 * Sign-up reply; status 1 means the sign-up went through.
 */
public class ApplyResponse {

    private int status;

    public int getStatus() {
        return status;
    }
}
