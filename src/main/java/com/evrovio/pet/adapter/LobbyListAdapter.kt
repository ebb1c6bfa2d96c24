/*
 * Binds each Data item to a lobby list row through BaseQuickAdapter's convert callback. It fills
 * four TextViews looked up by id: origin, target, pet_type and created_at. When type is 1 the
 * origin and target are shown in full, and for every other type each is cut to at most five
 * characters.
 */
package com.evrovio.pet.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrovio.pet.R
import com.evrovio.pet.bean.Data

/**
 * desc：大厅帖子列表  适配器
 */
class LobbyListAdapter : BaseQuickAdapter<Data, BaseViewHolder> {
    constructor(data: List<Data>?) : super(data)
    constructor(layoutResId: Int, data: List<Data>?) : super(layoutResId, data)
    constructor(layoutResId: Int) : super(layoutResId)

    override fun convert(helper: BaseViewHolder, item: Data) {
        // Only type 1 keeps whole place names. For any other type, an origin of seven characters
        // such as "ABCDEFG" is shown as "ABCDE".
        if (item.type == 1) {
            helper.getView<TextView>(R.id.tv_from_city).text = item.origin
            helper.getView<TextView>(R.id.tv_to_city).text = item.target
        } else {
            // A string of five characters or fewer takes the else branch, where subSequence over
            // its full length gives the whole text, so an empty origin shows as empty.
            if (item.origin.length > 5)
                helper.getView<TextView>(R.id.tv_from_city).text = item.origin.subSequence(0, 5)
            else
                helper.getView<TextView>(R.id.tv_from_city).text =
                    item.origin.subSequence(0, item.origin.length)

            if (item.target.length > 5)
                helper.getView<TextView>(R.id.tv_to_city).text = item.target.subSequence(0, 5)
            else
                helper.getView<TextView>(R.id.tv_to_city).text =
                    item.target.subSequence(0, item.target.length)
        }


        helper.getView<TextView>(R.id.tv_type).text = item.pet_type
        helper.getView<TextView>(R.id.tv_time).text = item.created_at
    }
}
