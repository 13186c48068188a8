package it.velreria.vimar.meteonews;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
