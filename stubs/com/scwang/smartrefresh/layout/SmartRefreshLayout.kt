// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh, not served): hands on to the served
// v2 layout, com.scwang.smart.refresh.
package com.scwang.smartrefresh.layout

typealias SmartRefreshLayout = com.scwang.smart.refresh.layout.SmartRefreshLayout
