/*
 * Stand-in for the base library com.cn.baselib, which no registry serves: only the members that
 * this app calls.
 */
package com.cn.baselib.utils;

import java.util.regex.Pattern;

public class UrlUtils {
    private static final Pattern PROTOCOL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    private static final Pattern URL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");
    private static final Pattern DOMAIN = Pattern.compile(
            "^([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}(:\\d+)?([/?#]\\S*)?$");

    /**
     * True when the text starts with a scheme and "://".
     */
    public static boolean hasProtocol(String text) {
        return PROTOCOL.matcher(text).matches();
    }

    /**
     * A scheme, "://" and no white space.
     */
    public static boolean isUrl(String text) {
        return URL.matcher(text).matches();
    }

    /**
     * A host name of two or more labels, the last of letters, with an optional port and path.
     */
    public static boolean isDomain(String text) {
        return DOMAIN.matcher(text).matches();
    }
}
