/*
 * Base for the app's activities. onCreate runs a fixed sequence: status-bar setup, a
 * screen-density rewrite, layout inflation through getLayoutId, then the initView and
 * onRequestData hooks that subclasses fill in. The density rewrite keeps its unscaled starting
 * values in companion fields shared by every activity in the process. Each activity is added to
 * the application's activity list on create and removed on destroy. getLocationList caches a
 * successful location response in mLocationListBean for subclasses to read.
 */
package com.evrovio.pet.base

import android.annotation.SuppressLint
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gyf.barlibrary.ImmersionBar
import com.evrovio.pet.R
import com.evrovio.pet.bean.LocationListBean
import com.evrovio.pet.network.EvrovioPetViewModel
import com.evrovio.pet.utils.MYSharedPreferences

@SuppressLint("ResourceAsColor")
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Created on first access and scoped to this activity, so activities that never touch it never
     * build one.
     */
    val evrovioPetViewModel: EvrovioPetViewModel by lazy {
        ViewModelProviders.of(this).get(EvrovioPetViewModel::class.java)
    }

    lateinit var sharedPreferences: MYSharedPreferences

    companion object {
        /**
         * Zero means the unscaled metrics have not been captured yet; setCustomDensity uses this
         * as its first-run check. Shared by all activities, so the check runs once per process.
         */
        var sNoncompatDensity: Float = 0f
        /**
         * Unscaled scaledDensity. It differs from sNoncompatDensity by the user's font scale, and
         * the ratio of the two carries that scale into the rewritten metrics.
         */
        var sNoncompatScaledDensity: Float = 0f
    }
    lateinit var mActivity: BaseActivity

    var mLocationListBean: LocationListBean? = null
    lateinit var mImmersionBar: ImmersionBar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("apptest", "当前启动的activity是：${this.javaClass.name}")
        sharedPreferences = MYSharedPreferences(this)
        this.mActivity = this
        initImmersionBar()
        initStatusBarStyle()
        // Must run before setContentView so that the inflated layout is measured with the
        // rewritten density.
        setCustomDensity()
        setContentView(getLayoutId())
        initView()
        // Runs after initView, so data callbacks can use the views that initView set up.
        onRequestData()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Pairs with removeActivity in onDestroy.
        MyApplication.getInstances().addActivity(this)
    }

    // Scales the display metrics so that the screen width equals 375 dp
    private fun setCustomDensity() {
        try {
            val appResources = MyApplication.getInstances().resources
            val displayMetrics = appResources.displayMetrics
            // The original density is read, and the callback registered, only once per process,
            // because later reads would return values this method has already rewritten.
            if (sNoncompatDensity == 0f) {
                sNoncompatDensity = displayMetrics.density
                sNoncompatScaledDensity = displayMetrics.scaledDensity
                MyApplication.getInstances().registerComponentCallbacks(object : ComponentCallbacks {
                    override fun onConfigurationChanged(newConfig: Configuration) {
                        // Refreshes the stored scaled density from the application's current
                        // metrics; the new value takes effect on the next setCustomDensity call.
                        if (newConfig.fontScale > 0) {
                            sNoncompatScaledDensity =
                                MyApplication.getInstances().resources.displayMetrics.scaledDensity
                        }
                    }

                    override fun onLowMemory() {}
                })

            }
            // Example: a 1080-pixel-wide screen gives 1080 / 375 = 2.88 px per dp, so 375 dp spans
            // the full width.
            val targetDensity = displayMetrics.widthPixels / 375f
            // Keeps the font scale. With original density 3.0 and scaledDensity 3.3, the result is
            // 3.3 / 3.0 × 2.88 = 3.168.
            val targetScaleDensity = sNoncompatScaledDensity / sNoncompatDensity * targetDensity
            // 160 dpi corresponds to density 1.0, so 2.88 gives 460.8, which is truncated to 460.
            val targetDensityDpi = (160 * targetDensity).toInt()
            displayMetrics.density = targetDensity
            displayMetrics.scaledDensity = targetScaleDensity
            displayMetrics.densityDpi = targetDensityDpi
            // Both the application's metrics and this activity's metrics are rewritten, because
            // views read from the activity's own resources.
            val dm = this.resources.displayMetrics
            dm.density = targetDensity
            dm.scaledDensity = targetScaleDensity
            dm.densityDpi = targetDensityDpi
        } catch (e: Exception) {
        }
    }


    /**
     * Observes the ViewModel's location data for as long as this activity's lifecycle allows; each
     * call registers its own observer.
     */
    fun getLocationList(listener: BaseLoadListener?) {
        evrovioPetViewModel.getLocationList().observe(this, object : Observer<LocationListBean?> {
            override fun onChanged(locationListBean: LocationListBean?) {
                // A null response or any code other than 0 counts as failure. On success the bean
                // is cached before the listener is told, and with a null listener only the cache
                // is updated.
                if (locationListBean != null && locationListBean.code == 0) {
                    mLocationListBean = locationListBean
                    listener?.success()
                } else {
                    listener?.failed()
                }
            }
        })
    }

    /**
     * Open so a subclass can replace the default white bar with dark icons. An override must still
     * assign mImmersionBar before it is read, since it is lateinit.
     */
    open fun initImmersionBar() {
        //在BaseActivity里初始化
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.fitsSystemWindows(true)    //使用该属性,必须指定状态栏颜色
            .statusBarDarkFont(true, 0.2f)                   //状态栏字体是深色，不写默认为亮色
            .statusBarColor(R.color.white)
            .fullScreen(false)      //有导航栏的情况下,activity全屏显示,也就是activity最下面被导航栏覆盖,不写默认非全屏
            .init();
    }

    /**
     * Empty hook called right after initImmersionBar, so a subclass can adjust the bar set up
     * there.
     */
    protected open fun initStatusBarStyle() {
    }

    /**
     * Toolbar up-navigation goes through onBackPressed, so it also hides the soft keyboard.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun onRequestData() {

    }

    /**
     * Starts the intent with the slide-in transition from animIn.
     */
    open fun toActivity(intent: Intent) {
        startActivity(intent)
        animIn()

    }


    fun animIn() {
        // The transition is overridden only when the SDK level exceeds 5.
        if (Build.VERSION.SDK.toInt() > 5) {
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.transition_out);
        }
    }

    fun showToast(msg: String) {
        Toast.makeText(this@BaseActivity, msg, Toast.LENGTH_SHORT).show()
    }


    override fun onDestroy() {
        super.onDestroy()
        MyApplication.getInstances().removeActivity(this)
    }

    override fun finish() {
        super.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The keyboard is hidden after the back handling has run.
        hideInput();
    }


    fun hideInput() {
        val inputMgr =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null before the window's decor exists, and in that case nothing is
        // hidden.
        val v = this@BaseActivity.window.peekDecorView()
        if (null != v) {
            inputMgr.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

}
