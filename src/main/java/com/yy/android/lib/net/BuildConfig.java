package com.yy.android.lib.net;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
}
