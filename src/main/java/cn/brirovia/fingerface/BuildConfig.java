package cn.brirovia.fingerface;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
