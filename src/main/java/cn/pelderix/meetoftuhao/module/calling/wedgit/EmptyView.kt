/*
 * A RelativeLayout that throws away any children declared in XML and puts its own inflated layout,
 * holding an image and a text, in their place. The setters change that image and text.
 * setNoDataType picks an icon and message from a type code, makes the image visible and makes the
 * whole view clickable, passing clicks to the listener set through setOnClickForEmptyView. The
 * image and text fields are assigned only in onFinishInflate, so the setters need the view to have
 * finished inflating from XML.
 */
package cn.pelderix.meetoftuhao.module.calling.wedgit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.pelderix.meetoftuhao.R

class EmptyView : RelativeLayout {

    private var mImageView: ImageView? = null
    private var mTextView: TextView? = null
    /**
     * Stays null until setOnClickForEmptyView is called, and clicks before then do nothing.
     */
    private var mListener2: EmptyView.OnFreshListener? = null


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children from XML are discarded so that only the inflated layout remains.
        if (childCount > 0) {
            removeAllViews()
        }
        // The layout is inflated with no parent, so its root's XML layout params are lost and new
        // ones are set below. The cast throws if the root is not a LinearLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.empty_view_layout, null)
        val layout = view as LinearLayout
        val params = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The layout takes the full width and its own height, and is centred both ways inside this
        // view.
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        layout.layoutParams = params
        addView(layout)
        mImageView = layout.findViewById(R.id.empty_view_img)
        mTextView = layout.findViewById(R.id.empty_view_tv)

    }


    fun setText(text: String) {
        mTextView!!.text = text
    }

    /**
     * 没数据时提示文字
     * @param resid 文字id
     */
    fun setText(resid: Int) {
        mTextView!!.text = context.getString(resid)
    }

    /**
     * 文字颜色
     * @param color 颜色
     */
    fun setTextColor(@android.support.annotation.ColorInt color: Int) {
        mTextView!!.setTextColor(color)
    }

    /**
     * 是否显示图标
     * @param isShow 是、否
     */
    fun setShowOrHideImg(isShow: Boolean) {
        val showOrHindLevel = if (isShow) View.VISIBLE else View.GONE
        mImageView!!.visibility = showOrHindLevel
    }


    /**
     * 图标
     * @param drawableid 图标id
     */
    fun setImageResource(drawableid: Int) {
        mImageView!!.setImageResource(drawableid)
    }

    /**
     * 设置空数据的类型
     * @param type 空数据的类型
     */
    fun setNoDataType(type: Int) {
        // This brings back an icon hidden by setShowOrHideImg(false), since every type shows an
        // image.
        if (mImageView!!.visibility == View.GONE) {
            setShowOrHideImg(true)
        }
        // Type 2 gives the no-network icon and the network_off text, and type 3 gives the refresh
        // icon and the fresh_layout text. Any other value, such as 0 or 1, gives the generic
        // no-data icon and text.
        when (type) {
            // 无网络
            2 -> {
                setImageResource(R.drawable.plugin_fgt_no_net_icon)
                setText(R.string.network_off)
            }
            // 需要重新加载数据
            3 -> {
                setImageResource(R.drawable.plugin_fgt_no_data_refresh_icon)
                setText(R.string.fresh_layout)
            }
            else -> {
                setImageResource(R.drawable.plugin_fgt_no_data_icon)
                setText(R.string.no_data)
            }
        }

        // The click listener is attached only here, so a view never given a type does not respond
        // to clicks.
        this.setOnClickListener(mClickListener)//设置EmptyView的被点击后的监听器
    }

    /**
     * This property is initialised when the view is constructed, even though it is declared after
     * setNoDataType. It does nothing while no listener is set.
     */
    private val mClickListener = View.OnClickListener {
        if (mListener2 != null) {
            mListener2!!.clickFresh()
        }
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setOnClickForEmptyView(listener: EmptyView.OnFreshListener) {
        mListener2 = listener
    }

    interface OnFreshListener {
        fun clickFresh()
    }
}
