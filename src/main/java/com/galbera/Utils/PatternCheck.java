/*
 * Validates form fields against three fixed regular expressions, chosen by a byte code, through
 * one shared instance created on first use. The patterns are compiled once with the class, so
 * check() only runs a match.
 */
package com.galbera.Utils;

import java.util.regex.Pattern;

/**
 * Field checks by code: 2 e-mail address, 3 contact number, 4 password. Any other code fails.
 */
public class PatternCheck {
    public static final byte EMAIL = 2;
    public static final byte CONTACT = 3;
    public static final byte PASSWORD = 4;

    // name@domain.tld
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // 7 to 15 digits, an optional leading +
    private static final Pattern CONTACT_PATTERN = Pattern.compile("^\\+?[0-9]{7,15}$");
    // at least 6 characters
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^.{6,}$");

    private static PatternCheck instance;

    /**
     * Synchronized so that two first calls at the same moment still create a single instance.
     */
    public static synchronized PatternCheck getInstance() {
        if (instance == null) {
            instance = new PatternCheck();
        }
        return instance;
    }

    public boolean check(byte type, String value) {
        switch (type) {
            case EMAIL:
                return EMAIL_PATTERN.matcher(value).matches();
            case CONTACT:
                return CONTACT_PATTERN.matcher(value).matches();
            case PASSWORD:
                return PASSWORD_PATTERN.matcher(value).matches();
            default:
                return false;
        }
    }
}
