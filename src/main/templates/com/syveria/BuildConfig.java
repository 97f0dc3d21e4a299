package com.syveria;

/**
 * Constantes compiladas en build time.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String  BUILD_TYPE = "release";
    public static final String  PANEL_BASE_URL  = "${panel.base.url}";
    public static final String  APP_API_KEY     = "${app.api.key}";
    public static final String  UPDATE_BASE_URL = "${update.base.url}";
    public static final String  VERSION_NAME    = "2.0.3";
    public static final int     VERSION_CODE    = 18;
    public static final String  APPLICATION_ID  = "com.syveria";
}
