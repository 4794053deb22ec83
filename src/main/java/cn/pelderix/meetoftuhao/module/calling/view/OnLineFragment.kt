/*
 * Shows one user at a time from a list that the model delivers, and the Back and Next buttons
 * cycle through that list. Each onStart builds a new CallingModelImpl around this fragment's
 * handler. requestData then checks the network and calls sendGreet with the page number and, past
 * page 1, the id of the last loaded user. A message with what 0 makes the handler replace the list
 * with getBatches(), reset the index and draw the first user. onDestroyView drops pending
 * messages.
 */
package cn.pelderix.meetoftuhao.module.calling.view

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.pelderix.meetoftuhao.R
import cn.pelderix.meetoftuhao.module.calling.data.CallingUser
import cn.pelderix.meetoftuhao.module.calling.model.CallingModelImpl
import cn.pelderix.meetoftuhao.module.calling.model.GroupCallView

import com.cysaro.host.utils.common.NetworkUtil
import com.cysaro.host.utils.common.OtherUtilities

import android.widget.ImageView
import android.widget.TextView

class OnLineFragment : Fragment(),View.OnClickListener {

    private var mModel: GroupCallView? = null
    /**
     * Created once per fragment and handed to every new model. Handler() with no arguments binds
     * to the Looper of the thread that constructs the fragment.
     */
    private val mHandler = MessageHandler()
    private var mDataList = ArrayList<CallingUser>()
    /**
     * Position in mDataList of the user on screen. It is reset to 0 whenever a new list arrives
     * and kept within 0..size-1 by the click handlers.
     */
    private var mIndex = 0

    /**
     * Each getter looks the view up again on every access and throws if the fragment has no view,
     * so these work only between onCreateView and onDestroyView.
     */
    private val btnBack get() = view!!.findViewById<View>(R.id.btnBack)!!
    private val btnNext get() = view!!.findViewById<View>(R.id.btnNext)!!
    private val btnHi get() = view!!.findViewById<View>(R.id.btnHi)!!
    private val btnCall get() = view!!.findViewById<View>(R.id.btnCall)!!
    private val nicknameTv get() = view!!.findViewById<TextView>(R.id.nicknameTv)!!
    private val sexIv get() = view!!.findViewById<ImageView>(R.id.sexIv)!!
    private val ageTv get() = view!!.findViewById<TextView>(R.id.ageTv)!!
    private val personalityTv get() = view!!.findViewById<TextView>(R.id.personalityTv)!!
    private val signatureTv get() = view!!.findViewById<TextView>(R.id.signatureTv)!!
    private val priceTv get() = view!!.findViewById<TextView>(R.id.priceTv)!!

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.fgt_online, container, false)
        return view

    }

    override fun onStart() {
        super.onStart()
        mModel = CallingModelImpl(mHandler)
        initData()
        requestData()
    }

    /**
     * The button getters read getView(), which already holds the inflated layout by the time
     * onViewCreated runs.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {

        btnBack.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnHi.setOnClickListener(this)
        btnCall.setOnClickListener(this)
    }

    private var mPage = 1

    private fun initData(){



    }

    /**
     * 请求数据，页数大于1时传入最后一项的id
     */
    private fun requestData() {
        // Without a network it shows a toast and sends nothing, so the current list and screen
        // stay as they are.
        if (!NetworkUtil.isNetworkAvaliable(activity)) {
            OtherUtilities.showToastText(activity,resources.getString(R.string.network_off))
            return
        }

        var userId = ""
        if (mPage>1){
            // This needs a non-empty list from an earlier batch, because the last element's id is
            // what the next page continues from.
            val userBean = mDataList[mDataList.size-1]
            userId = userBean.id
        }

        mModel!!.sendGreet(mPage,userId)
    }

    private fun showCurrentItem() {
        // There is no bounds check here, so callers make sure the list is non-empty first. For
        // example, a singleChatPrice of 20 is shown as "20银币/分".
        val userBean = mDataList[mIndex]
        nicknameTv.setText(userBean.nickname)
        sexIv.setImageResource(userBean.getSexIconRes(false))
        ageTv.setText(userBean.age)
        personalityTv.setText(userBean.temperament)
        signatureTv.setText(userBean.signature)
        priceTv.setText(userBean.singleChatPrice.toString() + "银币/分")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending messages are removed so handleMessage does not act on results after the views
        // are gone. The view == null check below covers any message still handled.
        mHandler.removeCallbacksAndMessages(null)

    }

    private inner class MessageHandler : Handler() {

        override fun handleMessage(msg: Message) {

            // Only what 0 is handled, and any other message is ignored.
            when (msg!!.what) {
                0 ->{
                   mDataList = mModel!!.getBatches()
                    mIndex = 0
                    // The list and index are replaced even when the result is empty or the view is
                    // gone, so later Back and Next clicks use the new list.
                    if (mDataList.size==0 || view == null){return}
                    showCurrentItem()
                }
            }

        }
    }

    override fun onClick(v: View?) {
        // Hi and Call are registered with this listener too, but they match no branch and do
        // nothing.
        when(v!!.id){
            R.id.btnBack ->{
                // Back and Next wrap around. With 5 items, Back from 0 gives 4 and Next from 4
                // gives 0. Both branches then draw the item at the new index.
                if (mDataList.isEmpty()) return
                if (mIndex<=0){
                    mIndex = mDataList.size-1
                }else{
                    mIndex--
                }
                showCurrentItem()
            }

            R.id.btnNext ->{

                if (mDataList.isEmpty()) return
                if (mIndex == mDataList.size-1 ){
                    mIndex = 0
                }else{
                    mIndex++
                }
                showCurrentItem()

            }
        }
    }
}
