/*
 * Shows nearby place search results (PoiInfo) as rows with the name, an optional distance from a
 * reference point, the address and a selection marker. Callers set mLatLng and mSelectIndex
 * through setters that only assign the value and do not refresh the list. convert reads both
 * values each time a row binds, so a change shows only when rows bind again.
 */
package com.evrovio.pet.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.utils.DistanceUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrovio.pet.R

import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * desc：定位搜索周围结果列表 appter
 */
class LocationListAdapter : BaseQuickAdapter<PoiInfo, BaseViewHolder> {
    private var mLatLng: LatLng? = null
    private var mFormat: DecimalFormat = DecimalFormat("0.00")
    /**
     * -1 matches no bound row, so no marker is visible until setSelectIndex gives a real position.
     */
    private var mSelectIndex = -1

    fun setSelectIndex(index: Int) {
        mSelectIndex = index
    }

    fun setLatLng(latLng: LatLng) {
        this.mLatLng = latLng
    }


    constructor(data: List<PoiInfo>?) : super(data)

    constructor(layoutResId: Int, data: List<PoiInfo>?) : super(layoutResId, data)

    constructor(layoutResId: Int) : super(layoutResId)

    override fun convert(helper: BaseViewHolder, item: PoiInfo) {
        helper.getView<TextView>(R.id.tv_title).text = item.name
        // DistanceUtil returns metres, and "0.00" keeps two decimals, so 123.456 becomes
        // "123.46m". With no reference point set, distance is empty.
        val distance = if (mLatLng != null) {
            mFormat.format(
                BigDecimal(
                    DistanceUtil.getDistance(
                        mLatLng,
                        item.location
                    )
                )
            ) + "m"
        } else
            ""

        // Without a distance the row shows only the address, otherwise something like "123.46m |
        // address".
        helper.getView<TextView>(R.id.tv_desc).text =
            if (distance.isEmpty()) item.address else "$distance | ${item.address}"

        // Each branch sets the marker's visibility explicitly, because a recycled row would
        // otherwise keep the marker from the position it showed before.
        if (helper.adapterPosition == mSelectIndex)
            helper.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
        else
            helper.getView<ImageView>(R.id.iv_select).visibility = View.GONE
    }
}
