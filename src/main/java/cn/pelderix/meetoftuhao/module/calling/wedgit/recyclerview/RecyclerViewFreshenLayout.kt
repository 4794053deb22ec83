/*
 * Wraps a single RecyclerView in a RelativeLayout and adds an XListViewHeader above it and an
 * XListViewFooter below it, so the list gets pull-to-refresh and load-more. The header and footer
 * are revealed by scrolling this layout itself (negative scrollY shows the header, positive
 * scrollY shows the footer). The RecyclerView's scroll listener keeps the first and last visible
 * positions up to date, and the touch code reads them to decide when a pull may start. Vertical
 * drags are captured either by onInterceptTouchEvent or by the RecyclerView's own touch listener,
 * then moved through dragContent. On release, releaseHeader or releaseFooter either enters the
 * refreshing or loading state and calls the listener, or snaps back. The caller must call
 * resetHeader or resetFooter when the work ends, and onFinishInflate must have run before any
 * method that dereferences recyclerView, header or footer.
 */
package cn.pelderix.meetoftuhao.module.calling.wedgit.recyclerview

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

class RecyclerViewFreshenLayout : RelativeLayout {

    private var preloadListener: OnPreloadListener? = null
    /**
     * Fraction of itemCount used by the preload check in onScrolled; the check is skipped while
     * this is 0.
     */
    private var preloadRatio: Float = 0.toFloat()
    private var prevCompletePosition = -1
    /**
     * Cleared right after onPreload is called, so that callback is not repeated by later scrolls.
     */
    private var preloadEnabled = true
    private var lastVisiblePosition: Int = 0
    private var touchListener: OnRecyclerTouchListener? = null

    /**
     * Set by setSelection and consumed by the next onScrolled, which then aligns the selected
     * item's top with the list top.
     */
    private var pendingScroll: Boolean = false
    private var pendingScrollPosition: Int = -1
    /**
     * Running value passed to the header or footer setRotation; it drops by 1.5 on each non-zero
     * drag step and is reset to 0 on ACTION_UP.
     */
    private var pullOffset: Float = 0.toFloat()

    // Touch states: pulling down, refreshing, pulling up, loading more
    private val pullDownState = 0x01
    private val refreshingState = 0x02
    private val pullUpState = 0x03
    private val loadingState = 0x04
    /**
     * 0 means idle; a pull can start only from 0, and only resetHeader or resetFooter set it back
     * to 0.
     */
    private var state = 0x00

    /**
     * dy from the latest onScrolled, compared against prevScrollDy to notice when the list has
     * stopped moving under the finger.
     */
    private var scrollDy = 0
    /**
     * -1 means no baseline has been sampled for the current drag; ACTION_UP restores it.
     */
    private var prevScrollDy = -1

    /** touch*****************************/
    private var lastRawY: Int = 0
    /**
     * Starts as the ACTION_DOWN position and is then overwritten on each move in onTouchEvent, so
     * it serves as the previous Y.
     */
    private var touchStartY = -1
    private var touchStartX = -1
    /**
     * True only while the first item is visible and the list is not scrolling;
     * onInterceptTouchEvent requires it before starting a pull-down.
     */
    private var topPullAllowed = true

    /**
     * Despite the name, this means the list rests at its last item: the idle handler and the
     * delayed check in resetFooter set it, and any onScrolled call clears it. A pull-up is gated
     * on it.
     */
    private var loading = false
    /**
     * Set when the list scrolls while the footer is animating, so the next idle-at-bottom check
     * only clears the lock and does not load again.
     */
    private var loadMoreLocked: Boolean = false
    private var footer: XListViewFooter? = null
    private var header: XListViewHeader? = null

    private var recyclerView: RecyclerView? = null

    private var staggeredPositions: IntArray? = null
    private var firstVisiblePosition: Int = 0
    private var firstCompletelyVisiblePosition: Int = 0
    /**
     * Both heights stay 0 until the pre-draw listeners in onFinishInflate measure the views.
     */
    private var headerHeight = 0
    private var footerHeight = 0

    private var pullFreshenListener: OnPullFreshenListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null


    private var layoutManager: RecyclerView.LayoutManager? = null

    private var pullFreshenEnabled = false
    private var loadMoreEnabled = false

    /**
     * scrollToPosition only brings the item into view; the pending flag lets onScrolled then
     * scroll it to the top edge.
     */
    fun setSelection(position: Int) {
        recyclerView!!.scrollToPosition(position)
        pendingScrollPosition = position
        pendingScroll = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    interface OnRecyclerTouchListener {
        fun onTouch2(v: View, event: MotionEvent): Boolean
    }

    fun setOnTouchFoRecyclerView(listener: OnRecyclerTouchListener) {
        touchListener = listener
    }


    fun setPullFreshen(flag: Boolean) {
        pullFreshenEnabled = flag
    }

    fun setLoadingMore(flag: Boolean) {
        loadMoreEnabled = flag
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * Scrolling back to 0 hides the header again, because it sits above the layout with a negative
     * top margin.
     */
    fun resetHeader() {
        scrollTo(0, 0)
        header!!.stopAnimation()
        state = 0
        recyclerView!!.setLayoutFrozen(false)
    }

    fun resetFooter() {
        scrollTo(0, 0)
        footer!!.stopAnimation()
        state = 0
        recyclerView!!.setLayoutFrozen(false)
        // Check again after 100 ms whether the last item is visible
        postDelayed({ loading = lastVisiblePosition >= recyclerView!!.layoutManager!!.itemCount - 1 }, 100)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val childCount = childCount
        // With no child a full-size RecyclerView is created; a single RecyclerView child is
        // adopted; anything else throws.
        if (childCount == 0) {
            recyclerView = RecyclerView(context)
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            recyclerView!!.layoutParams = lp
            addView(recyclerView)
        } else if (childCount > 1 || childCount == 1 && getChildAt(0) !is RecyclerView) {
            throw IllegalArgumentException("子view只能有一个且是RecyclerView!")
        } else {
            recyclerView = getChildAt(0) as RecyclerView
        }

        // The footer is pinned to the bottom and shifted down by its own height once measured, so
        // it starts just outside the visible area. scrollTo(0, footerHeight) brings it back into
        // view.
        footer = XListViewFooter(context)
        var lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.addRule(ALIGN_PARENT_BOTTOM)
        addView(footer!!.rootView, lp)
        // Measurement is retried on each pre-draw until the height is positive, then the listener
        // removes itself. Returning true lets the frame draw.
        footer!!.rootView.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (footer!!.rootView.getHeight() > 0) {
                    footerHeight = footer!!.rootView.getHeight()
                    footer!!.rootView.setTranslationY(footerHeight.toFloat())
                    footer!!.rootView.getViewTreeObserver().removeOnPreDrawListener(this)
                }
                return true
            }
        })

        header = XListViewHeader(context)
        lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.addRule(ALIGN_PARENT_TOP)
        addView(header!!.rootView, lp)
        header!!.rootView.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (header!!.rootView.getHeight() > 0) {
                    headerHeight = header!!.rootView.getHeight()
                    val layoutParams = header!!.rootView.getLayoutParams() as ViewGroup.MarginLayoutParams
                    // A negative top margin equal to its height hides the header above the top
                    // edge; scrollTo(0, -headerHeight) shows it in full.
                    layoutParams.topMargin = -headerHeight
                    header!!.rootView.setLayoutParams(layoutParams)
                    header!!.rootView.getViewTreeObserver().removeOnPreDrawListener(this)
                }
                return true
            }
        })
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView!!.layoutManager!!
                if (layoutManager.childCount <= 0)
                    return
                // Once the list settles, this either re-allows a top pull or checks whether the
                // last item is visible enough to auto-trigger load-more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstVisiblePosition == 0) {
                        topPullAllowed = true
                    } else if (state != pullUpState && loadMoreEnabled) {
                        if (lastVisiblePosition >= recyclerView.layoutManager!!.itemCount - 1) {
                            val location = IntArray(2)
                            this@RecyclerViewFreshenLayout.getLocationOnScreen(location)
                            val listY = location[1] + this@RecyclerViewFreshenLayout.getHeight()

                            val lastChild = recyclerView.layoutManager!!.getChildAt(recyclerView.layoutManager!!.childCount - 1)!!

                            val itemLocation = IntArray(2)
                            lastChild.getLocationOnScreen(itemLocation)
                            // The load fires when more than five sixths of the last child is above
                            // the layout's bottom edge. Example: the bottom is at 1000 and the
                            // child is 120 tall, so itemY is 100; a child top at 890 gives 110 >
                            // 100 and triggers, while 900 gives 100 and does not.
                            val itemY = lastChild.getHeight() / 6 * 5
                            val condition = listY - itemLocation[1] > itemY

                            if (condition) {
                                if (!loadMoreLocked) {
                                    loading = true
                                    if (loadMoreListener != null && !footer!!.isAnimating) {
                                        // Holds the list at its current first full item while this
                                        // layout scrolls up to reveal the footer.
                                        recyclerView.scrollToPosition(firstCompletelyVisiblePosition)
                                        scrollTo(0, footerHeight)
                                        footer!!.startAnimation()
                                        loadMoreListener!!.onLoadMore()
                                    }
                                } else {
                                    loadMoreLocked = false
                                }
                            }
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollDy = dy
                layoutManager = recyclerView!!.layoutManager

                // The first visible position, the first fully visible position and the last
                // visible position are recorded here; the touch and idle handlers rely on them.
                if (layoutManager is LinearLayoutManager) {
                    val linearLayoutManager = layoutManager as LinearLayoutManager
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
                    firstCompletelyVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                } else if (layoutManager is GridLayoutManager) {
                    val linearLayoutManager = layoutManager as GridLayoutManager?
                    firstVisiblePosition = linearLayoutManager!!.findFirstVisibleItemPosition()
                    firstCompletelyVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                } else if (layoutManager is StaggeredGridLayoutManager) {
                    val staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager?
                    if (staggeredPositions == null) {
                        staggeredPositions = IntArray(staggeredGridLayoutManager!!.spanCount)
                    }
                    // One shared array is reused per query. It takes the minimum across spans for
                    // the first visible item and the maximum for the fully visible and last items.
                    staggeredGridLayoutManager!!.findFirstVisibleItemPositions(staggeredPositions)
                    firstVisiblePosition = findMinPosition(staggeredPositions!!)

                    staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(staggeredPositions)
                    firstCompletelyVisiblePosition = findMaxPosition(staggeredPositions!!)

                    staggeredGridLayoutManager.findLastVisibleItemPositions(staggeredPositions)
                    lastVisiblePosition = findMaxPosition(staggeredPositions!!)
                } else {
                    throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
                }

                if (prevCompletePosition == -1) {
                    prevCompletePosition = firstCompletelyVisiblePosition
                } else if (prevCompletePosition != firstCompletelyVisiblePosition) {
                    val dValue = firstCompletelyVisiblePosition - prevCompletePosition

                    // Fires only when scrolling forward. Example: 100 items with ratio 0.2 give
                    // preloadCount 20, and the callback fires when the first fully visible
                    // position becomes 21 or 22.
                    if (dValue > 0 && preloadRatio > 0) {
                        val preloadCount = (layoutManager!!.itemCount * preloadRatio).toInt()

                        val condition = firstCompletelyVisiblePosition - preloadCount

                        if (condition > 0 && condition < 3 && preloadEnabled && preloadListener != null) {
                            preloadEnabled = false
                            preloadListener!!.onPreload()
                        }

                    }
                    prevCompletePosition = firstCompletelyVisiblePosition
                }
                topPullAllowed = firstVisiblePosition == 0 && dy == 0
                if (loading) {
                    loading = false
                }
                // Scrolling while the footer shows cancels it; the lock stops the next idle check
                // from starting another load right away.
                if (footer!!.isAnimating) {
                    loadMoreLocked = true
                    resetFooter()
                }
                // Only runs for LinearLayoutManager. By now setSelection's scroll has laid out the
                // target, so scrollToPosition can measure its top.
                if (pendingScroll && layoutManager is LinearLayoutManager) {
                    pendingScroll = false
                    scrollToPosition(pendingScrollPosition)
                    pendingScrollPosition = -1
                }
            }
        })

        recyclerView!!.setOnTouchListener(View.OnTouchListener { v, event ->
            touchListener?.onTouch2(v, event)
            // Both pull-to-refresh and load-more must be enabled for this path;
            // onInterceptTouchEvent checks them separately.
            if (recyclerView == null || recyclerView!!.childCount == 0 || !pullFreshenEnabled || !loadMoreEnabled) return@OnTouchListener false

            when (event.action) {

                MotionEvent.ACTION_MOVE ->
                    if (recyclerView!!.scrollState == RecyclerView.SCROLL_STATE_DRAGGING && (firstVisiblePosition == 0 || lastVisiblePosition == recyclerView!!.layoutManager!!.itemCount - 1)) {
                        // The first move at an edge only samples a baseline. When a later move
                        // sees the same scrollDy, the list has stopped scrolling under the finger,
                        // so the pull state starts and the layout is frozen so the list stops
                        // taking the drag.
                        if (prevScrollDy == -1) {
                            prevScrollDy = scrollDy
                        } else {
                            val dValue = scrollDy - prevScrollDy
                            if (dValue == 0) {
                                state = if (firstVisiblePosition == 0) pullDownState else pullUpState
                                recyclerView!!.setLayoutFrozen(true)
                                lastRawY = event.rawY.toInt()
                            }
                        }

                    } else {
                        // Moves here are passed to dragContent, which ignores them unless a pull
                        // state is active.
                        val deltaY = event.rawY.toInt() - lastRawY
                        lastRawY = event.rawY.toInt()
                        dragContent(deltaY)
                    }

                MotionEvent.ACTION_UP -> {
                    prevScrollDy = -1
                    pullOffset = 0f

                    if (state == pullDownState) {
                        releaseHeader()
                    } else if (state == pullUpState) {
                        releaseFooter()
                    }
                }
            }
            false
        })
    }

    private fun scrollToPosition(position: Int) {
        // The range check keeps findViewByPosition inside laid-out items, so the non-null
        // assertion holds. scrollBy by the item's top aligns it with the list top.
        if (position > firstVisiblePosition && position <= lastVisiblePosition) {
            val holder = recyclerView!!.layoutManager!!.findViewByPosition(position)!!
            val offsetY = holder.top
            recyclerView!!.scrollBy(0, offsetY)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // While refreshing or loading, every gesture is taken from the list, so the list
                // cannot be scrolled until a reset.
                if (state == refreshingState || state == loadingState) {
                    return true
                }
                touchStartY = ev.y.toInt()
                touchStartX = ev.x.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val xOffset = ev.x.toInt() - touchStartX
                val yOffset = ev.y.toInt() - touchStartY
                // Only mostly vertical moves can start a pull. Returning true sends the rest of
                // the gesture to onTouchEvent.
                if (Math.abs(yOffset) > Math.abs(xOffset)) {
                    if (yOffset > 0
                            && recyclerView != null
                            && recyclerView!!.childCount > 0
                            && pullFreshenEnabled
                            && topPullAllowed
                            && state == 0 && pullFreshenListener != null) {
                        state = pullDownState
                        return true
                    }
                    // An upward pull needs loading, which means the list rests at its last item.
                    if (yOffset < 0 && loadMoreEnabled && loading && state == 0 && loadMoreListener != null) {
                        state = pullUpState
                        return true
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var delta: Int
        when (event.action) {

            MotionEvent.ACTION_DOWN -> return super.onTouchEvent(event)

            MotionEvent.ACTION_MOVE -> {
                // The Y from the previous event is used as the baseline, so each move applies only
                // its own increment.
                var dy = event.y.toInt()
                delta = dy - touchStartY
                touchStartY = dy
                dragContent(delta)
                return true
            }

            MotionEvent.ACTION_UP -> {
                pullOffset = 0f
                if (state == pullDownState) {
                    releaseHeader()
                } else if (state == pullUpState) {
                    releaseFooter()
                }
                return super.onTouchEvent(event)
            }
        }
        return super.onTouchEvent(event)
    }

    fun setPullFreshenListener(pullFreshenListener: OnPullFreshenListener) {
        this.pullFreshenListener = pullFreshenListener
    }

    fun setLoadMoreListener(loadMoreListener: OnLoadMoreListener) {
        this.loadMoreListener = loadMoreListener
    }

    interface OnPullFreshenListener {
        fun onPullFreshen()
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    interface OnPreloadListener {
        fun onPreload()
    }

    private fun releaseHeader() {
        // scrollY is negative when the header is showing, so this asks for a pull of at least the
        // full header height. Example: with headerHeight 150, a release at -180 refreshes and
        // snaps to -150; a release at -100 resets.
        if (pullFreshenListener != null && scrollY <= -headerHeight) {
            recyclerView!!.setLayoutFrozen(true)
            state = refreshingState
            scrollTo(0, -headerHeight)
            header!!.startAnimation()
            pullFreshenListener!!.onPullFreshen()
        } else {
            resetHeader()
        }
    }

    private fun releaseFooter() {
        if (loadMoreListener != null) {
            // This is a strict comparison, so the content must be pulled past the full footer
            // height; otherwise resetFooter hides the footer.
            if (scrollY > footerHeight) {
                recyclerView!!.setLayoutFrozen(true)
                state = loadingState
                scrollTo(0, footerHeight)
                footer!!.startAnimation()
                loadMoreListener!!.onLoadMore()
            } else {
                resetFooter()
            }
        }
    }

    private fun dragContent(delta: Int) {
        if (delta == 0) {
            return
        }
        if (state == pullDownState) {
            if (scrollY <= 0) {
                // A downward finger gives a positive delta and pushes scrollY negative, revealing
                // the header. If the content has crossed to the other side, it snaps back to 0 so
                // a pull-down cannot show the footer.
                scrollBy(0, -delta)
            } else {
                scrollTo(0, 0)
            }
            pullOffset -= 1.5f
            header!!.setRotation(pullOffset)
        } else if (state == pullUpState) {
            // Mirrors the pull-down case: an upward finger pushes scrollY positive to reveal the
            // footer, and a crossing snaps back to 0.
            if (scrollY >= 0) {
                scrollBy(0, -delta)
            } else {
                scrollTo(0, 0)
            }
            pullOffset -= 1.5f
            footer!!.setRotation(pullOffset)
        }
    }

    /**
     * Reads positions[0] first, so the array must not be empty; its size comes from spanCount.
     */
    private fun findMinPosition(positions: IntArray): Int {
        var min = positions[0]
        for (position in positions) {
            if (position < min) {
                min = position
            }
        }
        return min
    }

    private fun findMaxPosition(positions: IntArray): Int {
        var max = positions[0]
        for (position in positions) {
            if (position > max) {
                max = position
            }
        }
        return max
    }

}
