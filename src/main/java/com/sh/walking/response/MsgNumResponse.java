/*
 * Holds two counts from the message-count reply. Unlike most beans here it has setters, so callers
 * can overwrite either count in place.
 */
package com.sh.walking.response;

/**
 * msg and signup are kept as strings. Parse them before doing any arithmetic.
 */
public class MsgNumResponse {

    private String msg;
    private String signup;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSignup() {
        return signup;
    }

    public void setSignup(String signup) {
        this.signup = signup;
    }
}
