/*
 * Has no fields, so mapping a response body onto it reads nothing from that body.
 */
package com.sh.walking.response;

public class CodeResponse {
}
