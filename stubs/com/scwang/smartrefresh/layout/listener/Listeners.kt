// Stand-in for SmartRefreshLayout v1 (not served): the v1 listeners are the served v2 ones.
package com.scwang.smartrefresh.layout.listener

typealias OnRefreshListener = com.scwang.smart.refresh.layout.listener.OnRefreshListener
typealias OnLoadMoreListener = com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
