/*
 * Password change body: the old password, then the new one entered twice.
 */
package com.sh.walking.request;

public class ResetPwdBody {
    /*"password_old":"$password",
            "password":"$password",
            "password_repeat":"$password"*/
    public String password_old;
    public String password;
    public String password_repeat;
}
