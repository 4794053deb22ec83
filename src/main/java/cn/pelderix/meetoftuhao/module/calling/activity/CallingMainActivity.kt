/*
 * Hosts the main calling screen. On creation it sizes a download mask from the screen metrics and
 * sends users who are not logged in to HomeActivity. When the plugin is installed but its
 * logged-in user differs from the app's user, it opens the plugin welcome screen before building
 * the bottom bar. Every path that keeps the activity open ends by creating the bottom bar, and
 * onResume then selects a button on it, retrying until the bar exists. Closing the app takes two
 * back presses within three seconds.
 */
package cn.pelderix.meetoftuhao.module.calling.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.RelativeLayout
import cn.pelderix.meetoftuhao.R
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar
import cn.pelderix.meetoftuhao.module.calling.view.HallFragment
import cn.pelderix.meetoftuhao.utils.Logger
import cn.pelderix.meetoftuhao.utils.MyApplication
import cn.pelderix.meetoftuhao.utils.Navigator
import cn.pelderix.meetoftuhao.utils.PluginManager
import com.cysaro.host.utils.HostCommUtils
import com.cysaro.host.utils.common.DpSpPxSwitch

/**
 * 主界面
 */
class CallingMainActivity : BaseWithRedActivity() {

    private var hallFragment: HallFragment? = null

    private var welcomeStartTime: Long = 0
    private var lastBackPressTime: Long = 0


    private val smallGap = 19
    private val mediumGap = 20

    private var baseHeight = 1080
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_calling_main_layout)
        hallFragment = supportFragmentManager.findFragmentById(R.id.hall_fgt) as HallFragment
        val dp48 = DpSpPxSwitch.dp2px(this, 48)
        // The mask's bottom sits above a band whose height is the screen width times 2.437037,
        // truncated to an int; e.g. a width of 1000 gives 2437 px.
        val bottomNav = (2.437037f * (MyApplication.phoneInfo.width)).toInt()
        // 下载蒙层的底部间距 = 屏幕高度 - 状态栏高度 - 48dp的bottomBar - 屏幕宽度 * 2.437037
        val bottomMargin = MyApplication.phoneInfo.height - getStatusBarHeight() - dp48 - bottomNav
        // Example: with a height of 2960, a status bar of 72, 48dp = 144 px at density 3 and a
        // band of 2437, the bottom margin is 307 px.
        val maskDownload = findViewById<RelativeLayout>(R.id.mask_download)!!
        val relativeParams = maskDownload.layoutParams as RelativeLayout.LayoutParams
        relativeParams.bottomMargin = bottomMargin
        // The params are set back onto the view so the new margin takes effect.
        maskDownload.layoutParams = relativeParams
        // 判断登录状态
        val user = MyApplication.user
        if (user == null) {
            // 未登录跳转到HomeActivity
            Navigator.open(this, HomeActivity::class.java)
            // finish() plus return stops the rest of setup, so no bottom bar is built for a user
            // who is not logged in.
            finish()
            return
        }
        // 判断是否已安装插件
        if (PluginManager.getInstance().isPluginInstalled) {
            // 判断当前登录用户是否是插件登录用户
            if (HostCommUtils.getInstance().getmUserMode() != null
                    && HostCommUtils.getInstance().getmUserMode().id == MyApplication.user.userId.toString()) {
                // A matching plugin user skips the welcome screen, and the return keeps the bottom
                // bar from being built twice.
                initBottomBar()
                return
            } else {
                // The jump time is kept and logged, and the bottom bar is still built below after
                // the welcome screen is opened.
                welcomeStartTime = System.currentTimeMillis()
                Logger.d("info", "calling main activity jump to welcome activity time : $welcomeStartTime")
                PluginManager.getInstance().jumpToWelcome(this, true, true)
            }
        }
        initBottomBar()
    }

    /**
     * 获取手机状态栏高度
     *
     * @return 状态栏高度
     */
    private fun getStatusBarHeight(): Int {
        // 获取status_bar_height资源的ID
        return try {
            // Reflection reads the internal dimen class to get the status_bar_height resource id,
            // which is then resolved to pixels. Any failure, such as an absent class or field, is
            // printed and yields 0, which makes the mask margin larger by the missing status bar
            // height.
            val c = Class.forName("com.android.internal.R\$dimen")
            val o = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = field.get(o).toString().toInt()
            resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }

    }

    override fun onResume() {
        super.onResume()
        // Reselects the dynamic button every time the screen returns to the front.
        updateBottomBar()
    }

    private fun updateBottomBar() {
        if (bottomBar != null) {
            bottomBar.selectButton(bottomBar.dynamicBtn)
        } else {
            // bottomBar may not be set yet when this runs, so the check reposts itself every 50 ms
            // through a new Handler until the bar exists.
            Handler().postDelayed({ updateBottomBar() }, 50)
        }
    }

    private fun initBottomBar() {
        bottomBar = MainBottomBar(this, findViewById(R.id.yh_bottom))
    }

    // 点击返回键退出界面
    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // keyCode is not checked, so any key routed into this method is handled as a back press
        // and reported as consumed.
        handleBackPressed()
        return true
    }

    override fun handleBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // The first press, or any press more than 3000 ms after the last recorded one, only
        // records the time and shows a hint. E.g. presses at 10000 and 11500 ms are 1500 ms apart,
        // so the second one closes the app.
        if (currentTimeMillis - lastBackPressTime > 3000) {
            lastBackPressTime = currentTimeMillis
            showToast2("再按一次退出程序")
        } else {
            MyApplication.doClose(this)
        }
    }

    fun initData() {}
    fun initListener() {}

    companion object
}
