/*
 * Shows a confirmation screen that redraws the star rating passed in as the "star" extra, filling
 * that many of five icons and clearing the rest. The title bar's left image and the back text view
 * both just finish the activity.
 */
package com.evrovio.pet.activity

import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import kotlinx.android.synthetic.main.activity_comment_success.*

class CommentSuccessActivity : BaseActivity() {
    private var mStarLevel = -1
    override fun getLayoutId() = R.layout.activity_comment_success

    override fun initView() {
        // A missing extra gives 0, and any value outside 1 to 5, such as 0 or -1, matches no
        // branch below, so the icons keep whatever the layout sets.
        mStarLevel = intent.getIntExtra("star", 0)

        // Each branch marks stars 1 through n as selected and the rest as unselected; for 4, stars
        // one to four are selected and star five is not.
        when (mStarLevel) {
            1 -> {
                iv_star1.setImageResource(R.mipmap.ic_comment_select)
                iv_star2.setImageResource(R.mipmap.ic_comment_unselect)
                iv_star3.setImageResource(R.mipmap.ic_comment_unselect)
                iv_star4.setImageResource(R.mipmap.ic_comment_unselect)
                iv_star5.setImageResource(R.mipmap.ic_comment_unselect)
            }
            2 -> {
                iv_star1.setImageResource(R.mipmap.ic_comment_select)
                iv_star2.setImageResource(R.mipmap.ic_comment_select)
                iv_star3.setImageResource(R.mipmap.ic_comment_unselect)
                iv_star4.setImageResource(R.mipmap.ic_comment_unselect)
                iv_star5.setImageResource(R.mipmap.ic_comment_unselect)
            }
            3 -> {
                iv_star1.setImageResource(R.mipmap.ic_comment_select)
                iv_star2.setImageResource(R.mipmap.ic_comment_select)
                iv_star3.setImageResource(R.mipmap.ic_comment_select)
                iv_star4.setImageResource(R.mipmap.ic_comment_unselect)
                iv_star5.setImageResource(R.mipmap.ic_comment_unselect)
            }
            4 -> {
                iv_star1.setImageResource(R.mipmap.ic_comment_select)
                iv_star2.setImageResource(R.mipmap.ic_comment_select)
                iv_star3.setImageResource(R.mipmap.ic_comment_select)
                iv_star4.setImageResource(R.mipmap.ic_comment_select)
                iv_star5.setImageResource(R.mipmap.ic_comment_unselect)
            }
            5 -> {
                iv_star1.setImageResource(R.mipmap.ic_comment_select)
                iv_star2.setImageResource(R.mipmap.ic_comment_select)
                iv_star3.setImageResource(R.mipmap.ic_comment_select)
                iv_star4.setImageResource(R.mipmap.ic_comment_select)
                iv_star5.setImageResource(R.mipmap.ic_comment_select)
            }
        }

        // Both exits only finish and pass nothing back; when this screen is started from
        // CommentActivity, that form has already finished, so back does not reopen it.
        stv_title.setLeftImageViewClickListener { finish() }
        tv_back.setOnClickListener {
            finish()
        }
    }
}
