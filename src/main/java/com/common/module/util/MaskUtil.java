/*
 * Masks ID-card numbers for display by keeping a few characters at each end.
 */
package com.common.module.util;

/**
 * 证件号脱敏显示
 */
public class MaskUtil {

    /**
     * Keeps the first 6 and the last 4 characters of an ID-card number and masks the rest with '*'.
     * A number too short to keep both ends shows only its last character; null or empty stays as it is.
     */
    public static String maskIdCard(String idCard) {
        if (idCard == null || idCard.isEmpty()) return idCard;
        int length = idCard.length();
        // An 18-character number gives head 6 and tail 4, so 8 stars; a 10-character one gives
        // head 0 and tail 1, so 9 stars before its last character.
        int head = length > 10 ? 6 : 0;
        int tail = length > 10 ? 4 : 1;
        StringBuilder masked = new StringBuilder(idCard.substring(0, head));
        for (int i = head; i < length - tail; i++) masked.append('*');
        return masked.append(idCard.substring(length - tail)).toString();
    }
}
