/*
 * Runs a prize-wheel screen. onRequestData loads the prize list into the eight name and image
 * slots that initView sets up. Tapping the start button, once logged in and with the list loaded,
 * disables the button, shows a loading dialog and asks for a draw. startLottery matches the drawn
 * prize's id to a slot and passes its position to startAnin, which spins the wheel and opens a
 * gift dialog when the spin ends. mLotteryListBean is the shared state and stays null until a list
 * with code 0 arrives.
 */
package com.evrovio.pet.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.base.BaseClickListener
import com.evrovio.pet.base.MyApplication
import com.evrovio.pet.bean.LotteryListBean
import com.evrovio.pet.dialog.LoadingDialog
import com.evrovio.pet.dialog.LotteryGiftDialog
import com.evrovio.pet.utils.ToastUtil

class LotteryActivity : BaseActivity() {

    /**
     * initView fills these in slot order 1 to 8, and the prize at list position i goes to the
     * label and image at index i.
     */
    private var TVList: ArrayList<TextView> = ArrayList()
    private var IVList: ArrayList<ImageView> = ArrayList()
    private lateinit var mLoadingDialog: LoadingDialog

    /**
     * Slots are filled only when the response code is 0. A null response or any other code leaves
     * mLotteryListBean null, so the next start tap requests the list again.
     */
    override fun onRequestData() {
        evrovioPetViewModel.getLotteryList().observe(this, Observer {
            it?.let {
                if (it.code == 0) {
                    mLotteryListBean = it
                    for (index in it.prizes.indices) {
                        TVList[index].text = it.prizes[index].name
                        Glide.with(this)
                            .load(it.prizes[index].img)
                            .into(IVList[index])
                    }
                }
            }
        })
    }

    /**
     * Only a successful list response sets this. startLottery dereferences it with !!, which the
     * start button's null check makes possible.
     */
    private var mLotteryListBean: LotteryListBean? = null

    private fun startLottery() {
        evrovioPetViewModel.startLottery().observe(this, Observer {
            // The loading dialog is closed on every outcome, before the result is checked.
            if (mLoadingDialog.isShowing) mLoadingDialog.dismiss()
            if (it == null || it.code != 0) {
                ToastUtil.showToast(this, "服务器故障，请稍后再试")
                findViewById<ImageView>(R.id.iv_lottery_start).isEnabled = true
                return@Observer
            }
            // Finds the slot whose prize id equals the drawn one. If it stays -1, the drawn prize
            // is not on the wheel and is handled like a server failure.
            var index = -1
            for (ind in mLotteryListBean!!.prizes.indices) {
                if (it.prize.id == mLotteryListBean!!.prizes[ind].id) {
                    index = ind
                    break
                }
            }
            if (index != -1) {
                startAnin(index)
            } else {
                ToastUtil.showToast(this, "服务器故障，请稍后再试")
                findViewById<ImageView>(R.id.iv_lottery_start).isEnabled = true
            }
        })
    }

    /**
     * Set just before a spin starts and cleared only in onAnimationEnd. A call during a spin
     * builds an animator that is never started.
     */
    var isAnimRun = false

    private fun startAnin(index: Int) {
        // 25 full turns, then stop on the slot of the won prize
        val d = index * 45f
        // Each slot spans 45 degrees. For index 2, d is 90 and the layout turns from 0 to 9000 +
        // 90 - 45 = 9045 degrees over 6000 ms. Index 0 ends at 8955, which is 315 degrees mod 360.
        val objectAnimator =
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_lottery), "rotation", 0f, 9000 + d - 45f)
        objectAnimator.duration = 6000
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                isAnimRun = false
                // The spin can end after the user has left this screen; no dialog is shown then.
                if (isFinishing || isDestroyed) return
                // Tapping the dialog's action closes this screen. The start button is never
                // re-enabled after a successful draw.
                LotteryGiftDialog(this@LotteryActivity, object : BaseClickListener {
                    override fun click(value: String) {
                        finish()
                    }
                }).show()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        if (!isAnimRun) {
            isAnimRun = true
            objectAnimator.start()
        }
    }

    override fun initView() {
        TVList.add(findViewById(R.id.tv_lottery1))
        TVList.add(findViewById(R.id.tv_lottery2))
        TVList.add(findViewById(R.id.tv_lottery3))
        TVList.add(findViewById(R.id.tv_lottery4))
        TVList.add(findViewById(R.id.tv_lottery5))
        TVList.add(findViewById(R.id.tv_lottery6))
        TVList.add(findViewById(R.id.tv_lottery7))
        TVList.add(findViewById(R.id.tv_lottery8))
        IVList.add(findViewById(R.id.iv_lottery1))
        IVList.add(findViewById(R.id.iv_lottery2))
        IVList.add(findViewById(R.id.iv_lottery3))
        IVList.add(findViewById(R.id.iv_lottery4))
        IVList.add(findViewById(R.id.iv_lottery5))
        IVList.add(findViewById(R.id.iv_lottery6))
        IVList.add(findViewById(R.id.iv_lottery7))
        IVList.add(findViewById(R.id.iv_lottery8))
        // The dialog is created here, so the start button's tap, which shows it, and startLottery,
        // which dismisses it, depend on initView having run.
        mLoadingDialog = LoadingDialog(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_lottery_start).setOnClickListener {
            // A logged-out tap opens the login screen instead of drawing.
            if (!MyApplication.getInstances().isLogin()) {
                startActivity(Intent(this@LotteryActivity, LoginActivity::class.java))
                return@setOnClickListener
            }
            // Without a loaded list, the drawn prize could not be matched to a slot, so the list
            // is fetched again and no draw is made.
            if (mLotteryListBean == null) {
                onRequestData()
                ToastUtil.showToast(this@LotteryActivity,"正在获取奖品列表，请稍后再试")
                return@setOnClickListener
            }
            // The button stays disabled until a failure path in startLottery re-enables it, which
            // blocks repeated draw requests.
            findViewById<ImageView>(R.id.iv_lottery_start).isEnabled = false
            if (!mLoadingDialog.isShowing) mLoadingDialog.show()
            startLottery()
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (!MyApplication.getInstances().isLogin()) {
                startActivity(Intent(this@LotteryActivity, LoginActivity::class.java))
                return@setOnClickListener
            }
            // Opening InlandConsignActivity requires login, the same as the start button.
            startActivity(Intent(this@LotteryActivity, InlandConsignActivity::class.java))
        }
    }

    override fun initImmersionBar() {
        // The status bar keeps light icons, and the content is not drawn behind it.
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar
            .statusBarDarkFont(false, 0.2f)
            .fullScreen(false)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_lottery
    }
}
