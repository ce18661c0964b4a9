package com.yy.android.yywebview;

public final class BuildConfig {
}
