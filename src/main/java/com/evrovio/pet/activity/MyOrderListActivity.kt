/*
 * Lists the user's orders under five status tabs with paging. status picks the tab and page the
 * page to request; tab clicks and onResume reset page to 1, load-more raises it, and each then
 * calls getOrderList, which replaces the rows for page 1 and appends them for later pages.
 * switchUI recolours the tab labels whenever status changes, and the fetch lives in onResume
 * rather than onRequestData.
 */
package com.evrovio.pet.activity

import android.graphics.Color
import android.graphics.Rect
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.barlibrary.ImmersionBar
import com.evrovio.pet.R
import com.evrovio.pet.adapter.MyOrderListAdapter
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.bean.MyOrderListBean
import com.evrovio.pet.utils.DimenUtil
import kotlinx.android.synthetic.main.activity_my_order_list.*

/**
 * 我的订单列表页面
 */
class MyOrderListActivity : BaseActivity() {

    // Status code sent with the request; the five tabs map to 0, 1, 2, 3 and 5, with no tab for 4.
    private var status = 0
    private var page = 1

    private lateinit var mAdapter: MyOrderListAdapter

    private fun getOrderList() {
        val requested = status
        evrovioPetViewModel.getMyOrderList(status, page)
            .observe(this, Observer<MyOrderListBean> {
                // An answer for a tab the user has since left is dropped.
                if (requested != status) return@Observer
                if (it != null && it.code == 0) {
                    // page is read when the reply arrives, not when it was sent; page 1 replaces
                    // the rows, so a tab switch or resume clears the previous list.
                    if (page == 1) {
                        mAdapter.replaceData(it.orders)
                    } else {
                        mAdapter.addData(it.orders)
                    }
                    // An empty page marks the end so load-more stops; any non-empty page, even a
                    // short one, lets load-more fire again.
                    if (it.orders.isEmpty()) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                } else {
                    // The failed page is asked for again on the next load-more.
                    if (page > 1) page--
                    mAdapter.loadMoreFail()
                }
            })
    }

    /**
     * 根据状态刷新UI
     */
    private fun switchUI() {
        // Highlights the label matching status and resets the other four; status 5 lights
        // tv_type4, and a value with no branch, such as 4 from the intent, leaves the colours
        // unchanged.
        when (status) {
            0 -> {
                tv_type0.setTextColor(Color.parseColor("#F36963"))
                tv_type1.setTextColor(Color.parseColor("#433327"))
                tv_type2.setTextColor(Color.parseColor("#433327"))
                tv_type3.setTextColor(Color.parseColor("#433327"))
                tv_type4.setTextColor(Color.parseColor("#433327"))
            }
            1 -> {
                tv_type0.setTextColor(Color.parseColor("#433327"))
                tv_type1.setTextColor(Color.parseColor("#F36963"))
                tv_type2.setTextColor(Color.parseColor("#433327"))
                tv_type3.setTextColor(Color.parseColor("#433327"))
                tv_type4.setTextColor(Color.parseColor("#433327"))
            }
            2 -> {
                tv_type0.setTextColor(Color.parseColor("#433327"))
                tv_type1.setTextColor(Color.parseColor("#433327"))
                tv_type2.setTextColor(Color.parseColor("#F36963"))
                tv_type3.setTextColor(Color.parseColor("#433327"))
                tv_type4.setTextColor(Color.parseColor("#433327"))
            }
            3 -> {
                tv_type0.setTextColor(Color.parseColor("#433327"))
                tv_type1.setTextColor(Color.parseColor("#433327"))
                tv_type2.setTextColor(Color.parseColor("#433327"))
                tv_type3.setTextColor(Color.parseColor("#F36963"))
                tv_type4.setTextColor(Color.parseColor("#433327"))
            }
            5 -> {
                tv_type0.setTextColor(Color.parseColor("#433327"))
                tv_type1.setTextColor(Color.parseColor("#433327"))
                tv_type2.setTextColor(Color.parseColor("#433327"))
                tv_type3.setTextColor(Color.parseColor("#433327"))
                tv_type4.setTextColor(Color.parseColor("#F36963"))
            }
        }
    }

    override fun initView() {
        // Falls back to 0, the first tab, when the caller passes no type extra.
        status = intent.getIntExtra("type", 0)
        switchUI()
        mAdapter = MyOrderListAdapter(R.layout.adapter_my_order_list, this)
        val emptyView = layoutInflater.inflate(R.layout.empty_view, null, false)
        mAdapter.setEmptyView(emptyView)
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                outRect.bottom = DimenUtil.dp2px(this@MyOrderListActivity, 5f)
            }
        })
        rv_list.adapter = mAdapter
        // Raising page before the fetch is what makes getOrderList append instead of replace.
        mAdapter.setOnLoadMoreListener({
            page++
            getOrderList()
        }, rv_list)
        stv_title.setLeftImageViewClickListener {
            finish()
        }
        tv_type0.setOnClickListener {
            // Tapping the tab already shown does nothing; switching resets page to 1 so the new
            // tab's first reply replaces the old rows.
            if (status != 0) {
                status = 0
                page = 1
                switchUI()
                getOrderList()
            }
        }
        tv_type1.setOnClickListener {
            if (status != 1) {
                status = 1
                page = 1
                switchUI()
                getOrderList()
            }
        }
        tv_type2.setOnClickListener {
            if (status != 2) {
                status = 2
                page = 1
                switchUI()
                getOrderList()
            }
        }
        tv_type3.setOnClickListener {
            if (status != 3) {
                status = 3
                page = 1
                switchUI()
                getOrderList()
            }
        }
        tv_type4.setOnClickListener {
            if (status != 5) {
                status = 5
                page = 1
                switchUI()
                getOrderList()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resetting page here means returning to the screen always reloads the current tab from
        // its first page, dropping any pages loaded before.
        page = 1
        getOrderList()
    }

    override fun initImmersionBar() {
        // init() applies the options set before it, so it stays last in the block.
        mImmersionBar = ImmersionBar.with(this).apply {
            statusBarDarkFont(true, 0.2f)
            fullScreen(false)
            init()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_order_list
    }

    // Left empty because onResume does the first load.
    override fun onRequestData() {
    }
}
