/*
 * Shows a paged list of orders for the stored user's mobile number and opens an order's detail
 * when a row is tapped. A shared page counter ties the parts together. Pull-to-refresh resets it
 * to 1 and the adapter's load-more adds one. onRequestData reads it both to fetch and to decide
 * whether to replace or append rows. Each request remembers the page it asked for, so answers that
 * arrive late can be told apart.
 */
package com.evrovio.pet.fragment

import android.content.Intent
import android.graphics.Rect

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrovio.pet.R
import com.evrovio.pet.activity.CommonOrderDetailActivity
import com.evrovio.pet.adapter.LobbyListAdapter
import com.evrovio.pet.base.BaseFragment
import com.evrovio.pet.bean.Data
import com.evrovio.pet.bean.UserInfoBean
import com.evrovio.pet.utils.DimenUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.xuexiang.xutil.data.SPUtils

class LobbyFm : BaseFragment(),
    OnRefreshListener, OnLoadMoreListener {
    /**
     * The page currently requested, starting at 1. It moves back by one when a later page fails.
     */
    private var page = 1
    private lateinit var mAdapter: LobbyListAdapter
    override fun getLayoutId() = R.layout.fm_lobby

    override fun onRequestData() {
        // The user is read on every request. With no stored user, the mobile value sent is an
        // empty string.
        val userInfo = SPUtils.getObject<UserInfoBean>(SPUtils.getSharedPreferences("evrovio"),"userInfo", UserInfoBean::class.java)
        val mobile = if (userInfo != null) userInfo.user.mobile else ""
        // This is a snapshot of page for this request. For example, if page 3 is loading and a
        // refresh sets page to 1, the page 3 answer sees 3 != 1 and is ignored.
        val requested = page
        evrovioPetViewModel.lobbyList(mobile,page).observe(this){
            // An answer for a page that a refresh has since replaced is dropped.
            if (requested != page) return@observe
            if (it != null && it.code == 0){
                // Page 1 replaces all rows, so a refresh drops stale ones. Later pages are
                // appended.
                if (page == 1){
                    mAdapter.replaceData(it.data)
                }else{
                    mAdapter.addData(it.data)
                }
                // An empty page ends paging, so the adapter stops offering load-more. A page with
                // rows lets it ask again.
                if (it.data.isEmpty()){
                    mAdapter.loadMoreEnd()
                }else{
                    mAdapter.loadMoreComplete()
                }
            }else{
                // The failed page is asked for again on the next load-more.
                if (page > 1) page--
                mAdapter.loadMoreFail()
            }
        }
    }

    override fun initView() {
         mAdapter = LobbyListAdapter(R.layout.adapter_lobby)
        view!!.findViewById<RecyclerView>(R.id.rv_lobby).layoutManager = LinearLayoutManager(requireActivity())
        view!!.findViewById<RecyclerView>(R.id.rv_lobby).addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                // Gives each row a 5 dp gap below it.
                outRect.bottom = DimenUtil.dp2px(requireActivity(),5.0F)
            }
        })
        // Shown by the adapter while the list holds no rows.
        val emptyView = layoutInflater.inflate(R.layout.empty_view,null,false)
        mAdapter.setEmptyView(emptyView)
        view!!.findViewById<RecyclerView>(R.id.rv_lobby).adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as Data
            val intent = Intent(requireActivity(),CommonOrderDetailActivity::class.java)
            intent.putExtra("order_id",item.id)
            startActivity(intent)
        }
        // The adapter's load-more drives paging. The refresh layout's own load-more is switched
        // off below, so only this path advances page from scrolling.
        mAdapter.setOnLoadMoreListener({
            page++
            onRequestData()
        },view!!.findViewById(R.id.rv_lobby))


        view!!.findViewById<SmartRefreshLayout>(R.id.srl).setEnableRefresh(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadMore(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The spinner closes at once rather than when the data arrives.
        refreshLayout.finishRefresh()
        page = 1
        onRequestData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // This takes the same steps as the adapter's load-more: advance page, then fetch.
        refreshLayout.finishLoadMore()
        page++
        onRequestData()
    }
}
