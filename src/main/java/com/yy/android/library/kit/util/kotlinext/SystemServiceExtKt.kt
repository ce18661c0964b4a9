package com.yy.android.library.kit.util.kotlinext
