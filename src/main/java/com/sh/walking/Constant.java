/*
 * Aliases three SchemeUtils values; changes belong in SchemeUtils, and these names follow them.
 */
package com.sh.walking;

/**
 * Keys and prefixes the web view screens read from the intents SchemeUtils builds, so they are
 * taken from SchemeUtils.
 */
public class Constant {
    public static final String titleKey = SchemeUtils.titleKey;
    public static final String WALKING_SCHEME = SchemeUtils.schemePrefix;
    public static final String WALKING_SCHEME_NO_TITLE = SchemeUtils.schemeNoTitlePrefix;
}
