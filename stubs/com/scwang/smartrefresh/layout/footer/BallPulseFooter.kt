// Stand-in for SmartRefreshLayout v1 (not served): the v1 footer is the served v2
// refresh-footer-ball one.
package com.scwang.smartrefresh.layout.footer

typealias BallPulseFooter = com.scwang.smart.refresh.footer.BallPulseFooter
