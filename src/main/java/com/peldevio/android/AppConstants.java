/*
 * Holds shared constants as one set of names: the preference file and key names, intent action
 * strings, data paths, default paddings, numeric codes, analytics event names and tab tags. In the
 * code shown, APP_NAME is the log tag, MY_PREFERENCES names the private preference file, and the
 * event strings label analytics events.
 */
package com.peldevio.android;

public class AppConstants
{
    public static final String APP_NAME = "Peldevio";
    public static final String MY_PREFERENCES = "MY_PREFERENCES";
    public static final String WEAR_PREFERENCES = "Wear";
    public static final String DAYDREAM_PREFERENCES = "Daydream";
    /**
     * Boolean key read by hasPaid, which treats a missing key as false.
     */
    public static final String PREFERENCE_HAS_PURCHASED_PRO = "Has_Purchased_Pro";
    public static final String PREFERENCE_PURCHASED_PRO_TOKEN = "Purchased_Pro_Token";
    public static final String WIDGET_UPDATE = "com.peldevio.android.PELDEVIO_WIDGET_UPDATE_PICTURE";
    public static final String WIDGET_RECONFIG = "com.peldevio.android.PELDEVIO_WIDGET_RECONFIGURE";
    public static final String WIDGET_FORCE_UPDATE = "com.peldevio.android.PELDEVIO_WIDGET_FORCE_UPDATE";
    public static final String WEAR_UPGRADE_PATH = "/com/peldevio/wear/unlocked";
    public static final String WEAR_SETTING_PATH = "/com/peldevio/wear/settings";
    /**
     * Default inner padding applied by createDefaultImageSettings in the daydream service.
     */
    public static final int DEFAULT_X_PADDING = 5;
    public static final int DEFAULT_Y_PADDING = 0;

    public static final float CORNER_INSET_FACTOR = 0.292893F;

    /**
     * Distinct integer codes. Their values matter only in that they differ from one another.
     */
    public static final int UPGRADE_DIALOG = 20;
    public static final int UPGRADE_PURCHASED = 24;
    public static final int UPGRADE_CANCELLED = 25;

    /**
     * Event names passed to analytics CustomEvent; the daydream ones are logged on the first dream
     * start and on each settings save.
     */
    public static final String EVENT_WIDGET_PLACE_NEW = "Placed new widget";
    public static final String EVENT_WIDGET_EDIT_EXISTING = "Edited existing widget";
    public static final String EVENT_WIDGET_REMOVE = "Removed a widget";
    public static final String EVENT_WATCHFACE_EDIT_COMPANION = "Edited watchface from companion app";
    public static final String EVENT_DAYDREAM_START_NEW = "Started daydream first time";
    public static final String EVENT_DAYDREAM_EDIT = "Edited daydream";
    public static final String EVENT_VIEW_UPGRADE_POPUP = "Viewed upgrade popup";
    public static final String EVENT_PURCHASE_UPGRADE = "Purchased upgrade";

    /**
     * One tag per configuration tab, in the same order as the titles in AbstractConfigActivity's
     * pager.
     */
    public static final String TAB_CONFIG_THEME = "tab_config_theme";
    public static final String TAB_CONFIG_FONT = "tab_config_font";
    public static final String TAB_CONFIG_TEXT_APPEARANCE = "tab_config_text_appearance";
    public static final String TAB_CONFIG_BACKGROUND_APPEARANCE = "tab_config_background_appearance";
    public static final String TAB_CONFIG_TEXT_BORDER = "tab_config_text_border";
    public static final String TAB_CONFIG_LAYOUT = "tab_config_layout";
    public static final String TAB_CONFIG_ADVANCED = "tab_config_advanced";
}
