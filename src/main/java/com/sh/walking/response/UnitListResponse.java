package com.sh.walking.response;

/**
 * Has no fields: the app reads nothing of it, any JSON object parses.
 */
public class UnitListResponse {
}
