/*
 * Static sign-in values read when the sign-in screen is started; they are public and mutable, so
 * any code can reassign them.
 */
package com.renrera.browse.config;

/**
 * Values handed to the sign-in screen. This build has no sign-in credentials: both are empty.
 */
public class AppConfig {
    public static String appId = "";
    public static String secretKey = "";
}
