// Stand-in for SmartRefreshLayout 1.x's old package (not served by Maven Central): hands the name on to refresh-layout-kernel 2.x.
package com.scwang.smartrefresh.layout.api

typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
