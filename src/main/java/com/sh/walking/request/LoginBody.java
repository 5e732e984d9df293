/*
 * Login request body; the commented sample lists the JSON keys the fields match.
 */
package com.sh.walking.request;

public class LoginBody {
    /*"cellphone_code":"86",
            "account":"$phone",
            "password":"$password"*/
    public String cellphone_code;
    public String account;
    public String password;
}
