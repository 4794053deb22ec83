/*
 * Inflates a footer layout, hides its hint text, shows a rotation icon and drives that icon with
 * one reusable animator. startAnimation creates the animator on first use and restarts it from the
 * beginning on later calls. stopAnimation cancels it, setRotation sets the angle directly, and
 * isAnimating reports whether it is running.
 */
package cn.pelderix.meetoftuhao.module.calling.wedgit.recyclerview

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import cn.pelderix.meetoftuhao.R

class XListViewFooter(private val context: Context) {
    private val mRootView: View
    private val mRotationIv: ImageView
    private var mAnimator: ObjectAnimator? = null

    val rootView: View
        get() = mRootView

    /**
     * This is false before the first startAnimation, because no animator exists yet.
     */
    val isAnimating: Boolean
        get() = if (mAnimator != null) mAnimator!!.isRunning else false


    init {
        mRootView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null)
        mRootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val hintTextView = mRootView.findViewById<View>(R.id.xlistview_footer_hint_textview)!!
        hintTextView.visibility = View.GONE
        mRotationIv = mRootView.findViewById<View>(R.id.xlistview_footer_rotation_iv) as ImageView
        mRotationIv.visibility = View.VISIBLE
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun startAnimation() {
        // 开始底部图标动画
        if (mAnimator == null) {
            // The animation runs linearly from -100000 to 0 degrees over 30 s. That is about 3333
            // degrees, or 9.3 turns, per second, and it ends at 0.
            mAnimator = ObjectAnimator.ofFloat(mRotationIv, "rotation", -100000f, 0f)
            mAnimator!!.interpolator = LinearInterpolator()
            mAnimator!!.duration = 30000L
        } else if (mAnimator!!.isRunning) {
            // A running animation is cancelled first so that start() begins again at -100000.
            mAnimator!!.cancel()
        }
        mAnimator!!.start()
    }

    /**
     * Cancelling leaves the icon at whatever angle it had reached.
     */
    fun stopAnimation() {
        if (mAnimator != null && mAnimator!!.isRunning) {
            mAnimator!!.cancel()
        }
    }

    /**
     * While the animator runs, its next frame overwrites this angle.
     */
    fun setRotation(f: Float) {
        mRotationIv.rotation = f
    }
}
