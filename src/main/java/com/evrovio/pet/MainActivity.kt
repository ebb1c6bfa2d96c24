/*
 * Runs the main screen: a four-tab bottom bar over four fragments that initView adds once and that
 * are afterwards only shown or hidden. A tab click or a "Logout" bus event sets index and calls
 * updateFragment. updateFragment swaps the visible fragment when index differs from curIndex, then
 * copies index into curIndex, redraws the bar through switchUI and hides the keyboard. The Mine
 * tab opens LoginActivity instead while the user is not logged in. initView also starts an update
 * check whose reply CustomUpdateParser reads, and leaving by back press takes two presses within
 * two seconds.
 */
package com.evrovio.pet

import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.base.Constants
import com.evrovio.pet.base.MyApplication
import com.evrovio.pet.bean.UpdateBean
import com.evrovio.pet.fragment.HomeFm
import com.evrovio.pet.fragment.LobbyFm
import com.evrovio.pet.fragment.MineFm
import com.evrovio.pet.fragment.PublishFm
import com.gyf.barlibrary.ImmersionBar
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.listener.IUpdateParseCallback
import com.xuexiang.xupdate.proxy.IUpdateParser
import com.xuexiang.xupdate.utils.UpdateUtils
import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseActivity() {
    private val INDEX_HOME: Int =0
    private val INDEX_LOBBY: Int =1
    private val INDEX_PUBLISH: Int =2
    private val INDEX_MINE: Int =3
    /**
     * The tab last requested. updateFragment compares it with curIndex to decide whether a
     * fragment transaction is needed.
     */
    private var index: Int = INDEX_HOME
    private lateinit var homeFm: HomeFm
    private lateinit var lobbyFm: LobbyFm
    private lateinit var publishFm: PublishFm
    private lateinit var mineFm: MineFm
    /**
     * The four lists are indexed by the INDEX_ constants, and initView fills them in the same
     * order. switchUI pairs mIVList, mTVList and mUnselectList by position, so a new tab must go
     * into all of them at the same index.
     */
    private var fragments = ArrayList<Fragment>()
    private var mIVList = ArrayList<ImageView>()
    private var mTVList = ArrayList<TextView>()
    private var mUnselectList = ArrayList<Int>()
    companion object{
        // This lives in the companion so MineFm can read it; initView sets it back to Home, where
        // each new MainActivity starts. switchUI highlights from this value, not from index.
        var curIndex: Int =0
    }

    override fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarDarkFont(true, 0.2f).fullScreen(false).init()
    }

    override fun initView() {
        homeFm = HomeFm()
        lobbyFm = LobbyFm()
        publishFm = PublishFm()
        mineFm = MineFm()
        mIVList.add(findViewById(R.id.iv_home))
        mIVList.add(findViewById(R.id.iv_lobby))
        mIVList.add(findViewById(R.id.iv_publish))
        mIVList.add(findViewById(R.id.iv_mine))
        mTVList.add(findViewById(R.id.tv_home))
        mTVList.add(findViewById(R.id.tv_lobby))
        mTVList.add(findViewById(R.id.tv_publish))
        mTVList.add(findViewById(R.id.tv_mine))
        mUnselectList.add(R.mipmap.home)
        mUnselectList.add(R.mipmap.lobby)
        mUnselectList.add(R.mipmap.publish)
        mUnselectList.add(R.mipmap.mine)
        // Reset before switchUI, because the companion value outlives earlier MainActivity
        // instances and could still point at another tab.
        curIndex = INDEX_HOME
        switchUI()
        fragments.add(homeFm)
        fragments.add(lobbyFm)
        fragments.add(publishFm)
        fragments.add(mineFm)
        // All four fragments go in with one transaction and only Home shown, so later switches
        // just hide and show. commitAllowingStateLoss lets the commit proceed even after the
        // activity's state was saved, where commit would throw.
        supportFragmentManager.beginTransaction()
            .add(R.id.rl_fragment, fragments[INDEX_HOME])
            .add(R.id.rl_fragment, fragments[INDEX_LOBBY])
            .add(R.id.rl_fragment, fragments[INDEX_PUBLISH])
            .add(R.id.rl_fragment, fragments[INDEX_MINE])
            .hide(fragments[INDEX_LOBBY])
            .hide(fragments[INDEX_PUBLISH])
            .hide(fragments[INDEX_MINE])
            .show(fragments[INDEX_HOME])
            .commitAllowingStateLoss()
        // Clicking the tab already shown still calls updateFragment. That skips the transaction
        // but still redraws the bar and hides the keyboard.
        findViewById<RelativeLayout>(R.id.rl_home).setOnClickListener {
            if(index != INDEX_HOME){
                index = INDEX_HOME
            }
            updateFragment()
        }

        findViewById<RelativeLayout>(R.id.rl_lobby).setOnClickListener {
            if(index != INDEX_LOBBY){
                index = INDEX_LOBBY
            }
            updateFragment()
        }
        findViewById<RelativeLayout>(R.id.rl_publish).setOnClickListener {
            if(index != INDEX_PUBLISH){
                index = INDEX_PUBLISH
            }
            updateFragment()
        }
        findViewById<RelativeLayout>(R.id.rl_mine).setOnClickListener {
            // When logged out, index and curIndex stay unchanged, so the bar keeps its current
            // highlight while LoginActivity opens.
            if(!MyApplication.getInstances().isLogin()){
                startActivity(Intent(this, LoginActivity::class.java))
            }else{
                if(index != INDEX_MINE){
                    index = INDEX_MINE
                }
                updateFragment()
            }
        }

        checkUpdate()
        // Bound to this activity's lifecycle. A logout sends the user back to Home through the
        // same path as a Home click.
        LiveEventBus.get<Any>("Logout").observe(this, Observer {
            if(index != INDEX_HOME){
                index = INDEX_HOME
            }
            updateFragment()
        })
    }

    /**
     * Requests the version check from the URL built by Constants.server and hands the reply to
     * CustomUpdateParser.
     */
    private fun checkUpdate() {
        XUpdate.newBuild(this)
            .updateUrl(Constants.server("https://update-server.example/api/mina/devices/check_version"))
            .updateParser(CustomUpdateParser())
            .update()
    }

    /**
     * Turns the server's JSON into an UpdateEntity. It reports an update when the server's version
     * name differs as a string from the installed one. For example, "1.2.0" from the server
     * against an installed "1.1.0" gives hasUpdate true. Forced versions are marked not ignorable.
     * Any failure, including null JSON or a missing version object, is printed and returns a
     * freshly built UpdateEntity.
     */
    inner class CustomUpdateParser : IUpdateParser {
        override fun parseJson(json: String?): UpdateEntity {
            return try {
                val bean: UpdateBean = Gson().fromJson(json, UpdateBean::class.java)
                UpdateEntity().setHasUpdate(bean.version.name != UpdateUtils.getVersionName(this@MainActivity))
                    .setForce(bean.version.is_force)
                    .setIsIgnorable(!bean.version.is_force)
                    .setVersionName(bean.version.name)
                    .setUpdateContent(bean.version.content)
                    .setDownloadUrl(bean.version.url)
            } catch (e: Exception) {
                e.printStackTrace()
                UpdateEntity()
            }
        }

        /**
         * Left empty; isAsyncParser returns false, which selects the synchronous parseJson above.
         */
        override fun parseJson(json: String?, callback: IUpdateParseCallback?) {
        }

        override fun isAsyncParser(): Boolean {
            return false
        }
    }


    /**
     * First resets all tabs to unselected, then highlights curIndex. A value that is no tab index
     * leaves every tab unselected.
     */
    private fun switchUI(){
        // Relies on mUnselectList and mTVList being at least as long as mIVList, which initView
        // ensures by filling each with four entries.
        for(i in 0 until  mIVList.size){
            mIVList[i].setImageResource(mUnselectList[i])
            mTVList[i].setTextColor(Color.parseColor("#433327"))
        }
        when(curIndex){
            INDEX_HOME->{
                findViewById<ImageView>(R.id.iv_home).setImageResource(R.mipmap.home_select)
                findViewById<TextView>(R.id.tv_home).setTextColor(Color.parseColor("#f36963"))
            }
            INDEX_LOBBY->{
                findViewById<ImageView>(R.id.iv_lobby).setImageResource(R.mipmap.lobby_select)
                findViewById<TextView>(R.id.tv_lobby).setTextColor(Color.parseColor("#f36963"))
            }
            INDEX_PUBLISH->{
                findViewById<ImageView>(R.id.iv_publish).setImageResource(R.mipmap.publish_select)
                findViewById<TextView>(R.id.tv_publish).setTextColor(Color.parseColor("#f36963"))
            }
            INDEX_MINE->{
                findViewById<ImageView>(R.id.iv_mine).setImageResource(R.mipmap.mine_select)
                findViewById<TextView>(R.id.tv_mine).setTextColor(Color.parseColor("#f36963"))
            }
        }
    }

    private fun updateFragment() {
        // Example: from Home (curIndex 0), tapping Publish sets index 2. All four fragments are
        // hidden and fragments[2] is shown, and curIndex then becomes 2. The isAdded check re-adds
        // a fragment only if it is no longer attached.
        if (curIndex != index) {
            val mTransaction =  supportFragmentManager.beginTransaction()
            for (i in fragments.indices) {
                mTransaction.hide(fragments[i])
            }
            val f =  fragments[index]
            if (!f.isAdded) {
                mTransaction.add(R.id.rl_fragment, f)
            }
            mTransaction.show(f).commitAllowingStateLoss()
        }
        // Must come before switchUI, which highlights from curIndex rather than index.
        curIndex = index
        switchUI()
        hideInput()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onBackPressed() {
        exitBy2Click()

    }

    /**
     * Volatile because the TimerTask clears it on the timer's thread while the main thread reads
     * it.
     */
    @Volatile
    private var isExit = false
    /**
     * The first back press arms the flag and shows a hint. A second press within 2000 ms exits;
     * otherwise the timer clears the flag on its own thread, then ends that thread.
     */
    private fun exitBy2Click() {
        if (!isExit) {
            isExit = true
            showToast("再按一次返回退出程序")
            //创建定时器
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                    timer.cancel()
                }
            }, 2000) // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // Reached only by a second press while the flag is still set.
            MyApplication.getInstances().exit()
        }
    }
}
