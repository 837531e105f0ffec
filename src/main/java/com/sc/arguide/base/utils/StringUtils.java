/*
 * Checks and generates short strings for forms and identifiers.
 */
package com.sc.arguide.base.utils;

import java.security.SecureRandom;

/**
 * String helpers.
 */
public class StringUtils {

    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return true for null, "" and "null"
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings also count as empty, while "null" matches only exactly, so "
        // null " does not.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /**
     * @return true for a mainland mobile number: 11 digits, "1" then 3-9
     */
    public static boolean isMobilePhone(String str) {
        // String.matches must cover the whole string, so 12 digits, a leading 12 or surrounding
        // spaces all fail.
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /**
     * @return true for 6 to 16 letters or digits: the forms' 密码规则
     */
    public static boolean passwordVerifiers(String str) {
        // Only ASCII letters and digits pass; any symbol or space, or a length of 5 or 17, fails.
        return str != null && str.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * @return len random letters and digits
     */
    public static String getRandom(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Each of the 62 characters is equally likely; len 0 gives "", and a negative len
            // throws from the StringBuilder.
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }
}
