package com.ixrera.component.pay;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
}
