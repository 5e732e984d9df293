/*
 * SMS code request body; all three fields, type included, are strings.
 */
package com.sh.walking.request;

public class SmsCodeBody {
    /*"cellphone_code":"86",
            "account":"1$phone",
            "type":"1"*/
    public String cellphone_code;
    public String account;
    public String type;
}
