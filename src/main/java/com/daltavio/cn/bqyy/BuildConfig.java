package com.daltavio.cn.bqyy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
