package net.garrario.android.nihongo3.lite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
