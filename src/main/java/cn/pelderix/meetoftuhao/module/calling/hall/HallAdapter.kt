/*
 * Shows a flat list of CallingUser as a two-column grid on top of BaseAdapter, so each list row
 * holds two users. setItems replaces the backing list and asks the list to redraw, and getCount
 * reports rows rather than users. getView turns a row position into the flat index position * 2
 * and fills the left and right cells through a cached ViewHolder. Cell taps go to the listener
 * given to setListener. getView reads context, which only the secondary constructor sets, so the
 * adapter must be built with a Context.
 */
package cn.pelderix.meetoftuhao.module.calling.hall

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.pelderix.meetoftuhao.R
import cn.pelderix.meetoftuhao.module.calling.data.CallingUser
import cn.pelderix.meetoftuhao.utils.MyApplication

import com.cysaro.host.utils.common.DpSpPxSwitch
import com.cysaro.host.utils.common.imageloader.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView

class HallAdapter() : BaseAdapter() {
    private lateinit var context: Context
    /**
     * Image shown when a user's chosen avatar URL is null or empty.
     */
    private val defaultImageUri = "res://cn.pelderix.meetoftuhao/2131165487"
    /**
     * Stays null until setListener is called, and until then the safe calls in the click handlers
     * do nothing.
     */
    private var listener: OnItemClickListener? = null
    /**
     * Side length in pixels of each square cell, set once in the constructor.
     */
    private var itemSize: Int = 0
    // Each row shows two users side by side
    private val columnCount = 2
    /**
     * Flat list of users; row r shows items 2r and 2r + 1.
     */
    private val items = ArrayList<CallingUser>()

    constructor(context: Context) : this() {
        this.context = context
        val phoneInfo = MyApplication.phoneInfo
        // The screen width minus 30 dp is split into two equal square cells. For example, on a
        // 1080 px screen where dpToPx(30) returns 90, each cell is (1080 - 90) / 2 = 495 px.
        itemSize = (phoneInfo.width - phoneInfo.dpToPx(30)) / columnCount
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: ViewHolder
        // Views and their lookups are built only when no recycled row is passed in. A recycled row
        // reuses the holder stored in its tag.
        if (null == convertView) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.plugin_fgt_hall_item_layout, null)!!
            // One square params object is given to both avatar views so that each image fills its
            // cell.
            val params = RelativeLayout.LayoutParams(itemSize, itemSize)
            holder.leftLayout = view.findViewById<RelativeLayout>(R.id.hall_left_layout)
            val leftParams = LinearLayout.LayoutParams(itemSize, itemSize)
            // Only the left cell gets a left margin, and only the right cell gets a right margin,
            // below.
            leftParams.leftMargin = DpSpPxSwitch.dp2px(context, 10)
            leftParams.topMargin = DpSpPxSwitch.dp2px(context, 10)
            holder.leftLayout!!.setLayoutParams(leftParams)
            holder.leftImage = view.findViewById<SimpleDraweeView>(R.id.hall_left_sdv)
            holder.leftImage!!.setLayoutParams(params)
            holder.leftRoundPoint = view.findViewById<ImageView>(R.id.hall_left_round_point)
            holder.leftState = view.findViewById<TextView>(R.id.hall_left_state_tv)
            holder.leftNickname = view.findViewById<TextView>(R.id.hall_left_nickname_tv)
            holder.leftSex = view.findViewById<ImageView>(R.id.hall_left_sex_iv)
            holder.leftAge = view.findViewById<TextView>(R.id.hall_left_age_tv)


            holder.rightLayout = view.findViewById<RelativeLayout>(R.id.hall_right_layout)
            val rightParams = LinearLayout.LayoutParams(itemSize, itemSize)
            rightParams.rightMargin = DpSpPxSwitch.dp2px(context, 10)
            rightParams.topMargin = DpSpPxSwitch.dp2px(context, 10)
            holder.rightLayout!!.setLayoutParams(rightParams)
            holder.rightImage = view.findViewById<SimpleDraweeView>(R.id.hall_right_sdv)
            holder.rightImage!!.setLayoutParams(params)
            holder.rightRoundPoint = view.findViewById<ImageView>(R.id.hall_right_round_point)
            holder.rightState = view.findViewById<TextView>(R.id.hall_right_state_tv)
            holder.rightNickname = view.findViewById<TextView>(R.id.hall_right_nickname_tv)
            holder.rightSex = view.findViewById<ImageView>(R.id.hall_right_sex_iv)
            holder.rightAge = view.findViewById<TextView>(R.id.hall_right_age_tv)

            view.setTag(holder)
        } else {
            holder = convertView.getTag() as ViewHolder
        }

        // For example, row 2 shows items 4 and 5.
        val index = position * columnCount

        var user = getItem(index) as CallingUser
        // The handler keeps the user for this binding, so a recycled row reports its current user.
        holder.leftLayout!!.setOnClickListener({
            listener?.onItemClick(position, user!!)
        })

        // Use the smaller avatar on low-resolution screens
        var url = if (MyApplication.phoneInfo.width < 1080 && MyApplication.phoneInfo.height < 1080)
            user.miniAvatar
        else
            user.avatar
        if (TextUtils.isEmpty(url))
            url = defaultImageUri
        ImageLoader.getInstance().displayImage(holder.leftImage, url)
        // A 6 dp square with a 3 dp corner radius draws as a round status dot.
        val drawable = GradientDrawable()
        drawable.setSize(DpSpPxSwitch.dp2px(context, 6), DpSpPxSwitch.dp2px(context, 6))
        drawable.cornerRadius = DpSpPxSwitch.dp2px(context, 3).toFloat()

        // liveStatus 0, 1 and 2 each set their own status label and dot color. Any other value
        // leaves the label text unchanged and the dot without a color.
        when(user.liveStatus){
            0 ->{
                holder.leftState!!.text = "离线"
                drawable.setColor(Color.parseColor("#ffffff"))
            }
            1 ->{
                holder.leftState!!.text = "忙线"
                drawable.setColor(Color.parseColor("#FFED06"))
            }
            2 ->{
                holder.leftState!!.text = "在线"
                drawable.setColor(Color.parseColor("#42F6A5"))
            }
        }
        holder.leftRoundPoint!!.setBackground(drawable)

        holder.leftNickname!!.text = user!!.nickname
        holder.leftSex!!.setImageResource(user.getSexIconRes(true))
        holder.leftAge!!.text = user.age

        // With an odd number of users, the last row has no right-hand user, so that cell is hidden
        // and keeps its space.
        if(index + 1 >= items.size){
            holder.rightLayout!!.visibility = View.INVISIBLE
        }else {
            var nextUser = getItem(index + 1) as CallingUser
            // An entry with an empty id is treated as a placeholder and hidden, and its click
            // handler is removed.
            if (TextUtils.isEmpty(nextUser.id)) {
                holder.rightLayout!!.visibility = View.INVISIBLE
                holder.rightLayout!!.setOnClickListener(null)
            } else {
                holder.rightLayout!!.visibility = View.VISIBLE
                // The row position is passed here as well, along with the right-hand user.
                holder.rightLayout!!.setOnClickListener({
                    listener?.onItemClick(position, nextUser)
                })

                var nextUrl = if (MyApplication.phoneInfo.width < 1080 && MyApplication.phoneInfo.height < 1080)
                    nextUser.miniAvatar
                else
                    nextUser.avatar
                if (TextUtils.isEmpty(nextUrl))
                    nextUrl = defaultImageUri
                ImageLoader.getInstance().displayImage(holder.rightImage, nextUrl)
                val nextDrawable = GradientDrawable()
                nextDrawable.setSize(DpSpPxSwitch.dp2px(context, 6), DpSpPxSwitch.dp2px(context, 6))
                nextDrawable.cornerRadius = DpSpPxSwitch.dp2px(context, 3).toFloat()

                when(nextUser.liveStatus){
                    0 ->{
                        holder.rightState!!.text = "离线"
                        nextDrawable.setColor(Color.parseColor("#ffffff"))
                    }
                    1 ->{
                        holder.rightState!!.text = "忙线"
                        nextDrawable.setColor(Color.parseColor("#FFED06"))
                    }
                    2 ->{
                        holder.rightState!!.text = "在线"
                        nextDrawable.setColor(Color.parseColor("#42F6A5"))
                    }
                }
                holder.rightRoundPoint!!.setBackground(nextDrawable)
                holder.rightNickname!!.text = nextUser!!.nickname
                holder.rightSex!!.setImageResource(nextUser.getSexIconRes(true))
                holder.rightAge!!.text = nextUser.age.toString()
            }
        }
        return view!!
    }

    inner class ViewHolder {
        var leftLayout : RelativeLayout? = null
        var leftImage : SimpleDraweeView? = null
        var leftRoundPoint : ImageView? = null
        var leftState : TextView? = null
        var leftNickname : TextView? = null
        var leftSex : ImageView? = null
        var leftAge : TextView? = null

        var rightLayout : RelativeLayout? = null
        var rightImage : SimpleDraweeView? = null
        var rightRoundPoint : ImageView? = null
        var rightState : TextView? = null
        var rightNickname : TextView? = null
        var rightSex : ImageView? = null
        var rightAge : TextView? = null
    }

    /**
     * This takes a flat item index, not a row position. getView calls it with position * 2 and
     * position * 2 + 1.
     */
    override fun getItem(position: Int): Any {
        return items.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        // Rounds up so that a trailing odd user still gets a row. For example, 5 users give (5 +
        // 1) / 2 = 3 rows, and 4 users give 2 rows.
        val count = (items.size + 1) / columnCount
        return count
    }

    fun setItems(users: ArrayList<CallingUser>){
        // The list's contents are replaced by copying, so later changes to the caller's list do
        // not show until setItems is called again.
        items.clear()
        items.addAll(users)
        // This makes the list call getCount and getView again for the new data.
        this.notifyDataSetChanged()
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setListener(listener: OnItemClickListener){
        this.listener = listener
    }

    interface OnItemClickListener{
        /**
         * Receives the row position and the user whose cell was tapped.
         */
        fun onItemClick(position: Int, user: CallingUser)
    }
}
