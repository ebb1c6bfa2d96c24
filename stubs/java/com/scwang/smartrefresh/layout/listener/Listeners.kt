// Stand-in for SmartRefreshLayout 1.x's old package (not served by Maven Central): hands the names on to refresh-layout-kernel 2.x.
package com.scwang.smartrefresh.layout.listener

typealias OnRefreshListener = com.scwang.smart.refresh.layout.listener.OnRefreshListener
typealias OnLoadMoreListener = com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
