package com.welvinor.card.solitairefree;

public final class BuildConfig {
    public final static boolean FORCE_ENABLE_GOLDEN_FINGER_FOR_EVEN_VERSION = false;
    public final static String VERSION_NAME = "1.4";
    public final static int VERSION_CODE = 36;
}
