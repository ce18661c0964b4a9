// Stand-in for SmartRefreshLayout v1 (not served): the v1 api types are the served v2 ones.
package com.scwang.smartrefresh.layout.api

typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
typealias RefreshFooter = com.scwang.smart.refresh.layout.api.RefreshFooter
