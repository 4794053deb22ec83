/*
 * Inflates a header layout and keeps its rotation icon. startAnimation spins the icon with a
 * single reusable linear animator, stopAnimation cancels it, and setRotation sets the angle
 * directly. Unlike the footer class, it changes no visibility and does not expose whether it is
 * animating.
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

class XListViewHeader(private val context: Context) {
    private val mRootView: View
    private val mRotationIv: ImageView
    private var mAnimator: ObjectAnimator? = null

    val rootView: View
        get() = mRootView

    init {
        mRootView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null)
        mRootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // The cast throws if the id is missing or is not an ImageView.
        mRotationIv = mRootView.findViewById<View>(R.id.xlistview_header_rotation_iv) as ImageView
    }

    /**
     * Does nothing before startAnimation, since no animator exists yet.
     */
    fun stopAnimation() {
        if (mAnimator != null && mAnimator!!.isRunning) {
            mAnimator!!.cancel()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun startAnimation() {
        // 开始头部图标动画
        if (mAnimator == null) {
            // A 30 s linear sweep of 100000 degrees, about 9 turns per second, that stops at 0
            // unless it is restarted.
            mAnimator = ObjectAnimator.ofFloat(mRotationIv, "rotation", -100000f, 0f)
            mAnimator!!.interpolator = LinearInterpolator()
            mAnimator!!.duration = 30000L
        } else if (mAnimator!!.isRunning) {
            // Repeated calls restart the animation from -100000 instead of resuming it.
            mAnimator!!.cancel()
        }
        mAnimator!!.start()
    }

    fun setRotation(f: Float) {
        mRotationIv.rotation = f
    }
}
