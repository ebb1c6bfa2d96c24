/*
 * Collects a star rating and a satisfied/dissatisfied choice for the order in the starting intent,
 * then submits them with the typed remark. The star icons and satisfaction rows only set fields
 * and repaint. The submit button checks those fields and calls publishComment, whose observer
 * opens CommentSuccessActivity with the chosen star count when the response code is 0. Submit is
 * disabled while a request is pending and re-enabled on every exit path, so a double tap cannot
 * send two posts.
 */
package com.evrovio.pet.activity

import android.content.Intent
import android.graphics.Color

import androidx.lifecycle.Observer

import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.bean.PublishCommentPost
import com.evrovio.pet.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_comment.*

class CommentActivity : BaseActivity() {
    private var order_id = 0L
    // -1 means no star picked yet; the star clicks set 1 through 5, and submit refuses to go on
    // while it is still -1.
    private var mStarLevel = -1
    // -1 means unchosen, 1 means the satisfaction row was tapped and 0 the dissatisfaction row; it
    // is checked on submit like mStarLevel.
    private var mSatisfied = -1

    /*发表评价*/
    private fun publishComment(remark: String) {
        // The post takes satisfaction first, then stars, so swapping these two ints would go
        // unnoticed by the compiler.
        evrovioPetViewModel.publishComment(PublishCommentPost(mSatisfied, mStarLevel, remark, order_id))
            .observe(this, Observer { bean ->
                tv_submit.isEnabled = true
                bean?.let {
                    if (it.code == 0) {
                        val intent = Intent(this, CommentSuccessActivity::class.java)
                        // Only the star count is forwarded, and the success screen fills that many
                        // stars; for example, tapping the third star sends 3.
                        intent.putExtra("star", mStarLevel)
                        startActivity(intent)
                        // Finishing removes this form, so going back from the success page does
                        // not return to an already submitted comment.
                        finish()
                    }
                }
            })
    }

    override fun getLayoutId() = R.layout.activity_comment

    override fun initView() {
        // A missing extra yields 0, which is still sent in the post unchanged.
        order_id = intent.getLongExtra("order_id", 0L)
        val company = intent.getStringExtra("company") ?: ""
        val reputation = intent.getStringExtra("grade") ?: ""

        tv_company.text = company
        tv_reputation.text = reputation


        stv_title.setLeftImageViewClickListener { finish() }
        // Each star listener fills the icons up to and including itself and clears the rest, so
        // the display always matches mStarLevel.
        iv_star1.setOnClickListener {
            mStarLevel = 1
            iv_star1.setImageResource(R.mipmap.ic_comment_select)
            iv_star2.setImageResource(R.mipmap.ic_comment_unselect)
            iv_star3.setImageResource(R.mipmap.ic_comment_unselect)
            iv_star4.setImageResource(R.mipmap.ic_comment_unselect)
            iv_star5.setImageResource(R.mipmap.ic_comment_unselect)
        }
        iv_star2.setOnClickListener {
            mStarLevel = 2
            iv_star1.setImageResource(R.mipmap.ic_comment_select)
            iv_star2.setImageResource(R.mipmap.ic_comment_select)
            iv_star3.setImageResource(R.mipmap.ic_comment_unselect)
            iv_star4.setImageResource(R.mipmap.ic_comment_unselect)
            iv_star5.setImageResource(R.mipmap.ic_comment_unselect)
        }
        iv_star3.setOnClickListener {
            mStarLevel = 3
            iv_star1.setImageResource(R.mipmap.ic_comment_select)
            iv_star2.setImageResource(R.mipmap.ic_comment_select)
            iv_star3.setImageResource(R.mipmap.ic_comment_select)
            iv_star4.setImageResource(R.mipmap.ic_comment_unselect)
            iv_star5.setImageResource(R.mipmap.ic_comment_unselect)
        }
        iv_star4.setOnClickListener {
            mStarLevel = 4
            iv_star1.setImageResource(R.mipmap.ic_comment_select)
            iv_star2.setImageResource(R.mipmap.ic_comment_select)
            iv_star3.setImageResource(R.mipmap.ic_comment_select)
            iv_star4.setImageResource(R.mipmap.ic_comment_select)
            iv_star5.setImageResource(R.mipmap.ic_comment_unselect)
        }
        iv_star5.setOnClickListener {
            mStarLevel = 5
            iv_star1.setImageResource(R.mipmap.ic_comment_select)
            iv_star2.setImageResource(R.mipmap.ic_comment_select)
            iv_star3.setImageResource(R.mipmap.ic_comment_select)
            iv_star4.setImageResource(R.mipmap.ic_comment_select)
            iv_star5.setImageResource(R.mipmap.ic_comment_select)
        }
        rl_satisfaction.setOnClickListener {
            mSatisfied = 1
            // The two rows act as a pair: selecting one restyles both, so exactly one looks
            // selected after any tap.
            rl_satisfaction.setBackgroundResource(R.drawable.round_ffeaea_17_5)
            iv_satisfaction.setImageResource(R.mipmap.ic_comment_tip1)
            tv_satisfaction.setTextColor(Color.parseColor("#F36963"))

            rl_dissatisfaction.setBackgroundResource(R.drawable.round_f6f6f6_17_5)
            iv_dissatisfaction.setImageResource(R.mipmap.ic_comment_tip2)
            tv_dissatisfaction.setTextColor(Color.parseColor("#423C37"))
        }
        rl_dissatisfaction.setOnClickListener {
            mSatisfied = 0
            rl_satisfaction.setBackgroundResource(R.drawable.round_f6f6f6_17_5)
            iv_satisfaction.setImageResource(R.mipmap.ic_comment_tip1_grey)
            tv_satisfaction.setTextColor(Color.parseColor("#423C37"))

            rl_dissatisfaction.setBackgroundResource(R.drawable.round_ffeaea_17_5)
            iv_dissatisfaction.setImageResource(R.mipmap.ic_comment_tip2_light)
            tv_dissatisfaction.setTextColor(Color.parseColor("#F36963"))
        }
        tv_submit.setOnClickListener {
            // Disabled first to block repeated taps, and each validation failure turns it back on
            // before returning.
            tv_submit.isEnabled = false
            if (mStarLevel == -1) {
                ToastUtil.showToast(this, "请给本次服务评价个星级吧~")
                tv_submit.isEnabled = true
                return@setOnClickListener
            }
            if (mSatisfied == -1) {
                ToastUtil.showToast(this, "请给本次服务满意度做个评价吧~")
                tv_submit.isEnabled = true
                return@setOnClickListener
            }

            // The remark may be empty; no check is made on it.
            publishComment(ed_remark.text.toString())
        }
    }
}
