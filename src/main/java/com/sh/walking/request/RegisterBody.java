/*
 * Registration request body; in the sample, password_repeat carries the same value as password.
 */
package com.sh.walking.request;

public class RegisterBody {
    /*{"cellphone_code":"86","account":"$phone","password":"$password","password_repeat":"$password","captcha":"$captcha"}*/
    public String cellphone_code;
    public String account;
    public String password;
    public String password_repeat;
    public String captcha;
}
