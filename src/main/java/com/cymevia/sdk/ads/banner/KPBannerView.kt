/*
 * A RelativeLayout that hosts an HTML ad banner inside a FrameLayout, sized either to a fixed
 * 320x50 dp or to a "smart" height chosen from screen density, tablet size and orientation, and
 * placed by RelativeLayout rules from a Position value. load() builds a KPBannerPresenter and an
 * HtmlViewWrapper on the UI thread, then hands the wrapper to the presenter. Presenter events come
 * back through bannerListener and are forwarded to mCallback. When the banner is ready,
 * handleAutoShow may call show(), and it is re-checked on window attach and whenever a layout pass
 * makes the view visible. nativeShow either adds this view to the activity content or, after
 * setLayoutWithoutShowing(), leaves placement to the host; in both cases it then puts the web view
 * into the frame.
 */
package com.cymevia.sdk.ads.banner

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.cymevia.general.WidgetType
import com.cymevia.general.utils.KPLogger
import com.cymevia.general.utils.ScreenUtils
import com.cymevia.general.utils.Utils
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.internal.banner.KPBannerListener
import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper
import com.cymevia.sdk.rtb.KPBid
import com.cymevia.sdk.server.APIManager

open class KPBannerView : RelativeLayout {
    private val TAG = KPBannerView::class.java.simpleName
    var mCallback: BannerAdCallback? = null
    private var kpBannerPresenter: KPBannerPresenter? = null
    private var frameLayout: FrameLayout? = null
    private var mHtmlViewWrapper: HtmlViewWrapper? = null
    private var apiManager: APIManager? = null
    private var mBannerPosition: Position? = null
    private var mActivity: Activity? = null
    /**
     * Applied to the web view by setBannerBackground; 0 as an ARGB color int is fully transparent.
     */
    private var BANNER_BACKGROUND_COLOR = 0
    private val ACTIVITY_CONTEXT_REQUIRED =
        "Banner | requires Activity context to show a banner."
    private val ERROR_REQUESTED_LOAD_EMPTY_URL = "Banner | banner requested to load empty url."
    private val VIEW_HIERARCHY_MODE_WITHOUT_FLAG =
        "Unable to add overlay banner. If you're trying to add this banner to your view hierarchy, please call setLayoutWithoutShowing() first."
    /**
     * Width-to-height ratio of the standard banner, 320 / 50 = 6.4; for example, a 1080 px width
     * gives 1080 / 6.4 = 168 px.
     */
    private val BANNER_RATIO = 6.4f
    /**
     * When true, sizes come from smartBannerDimensions and are recomputed on every layout change
     * of this view.
     */
    private var mSmartBanner = false
    var mAutoShow = true
    /**
     * Last isShown value seen by the attach and global-layout listeners, used to detect a
     * hidden-to-visible transition.
     */
    private var isViewVisible = false

    // Layout visibility handling
    private var mLayoutWithoutShowing = false
    /**
     * Passed to the presenter constructor on each load; once set by load(String) or load(KPBid),
     * it is reused by later plain load() calls.
     */
    private var mRtbResponse: String? = null

    enum class Position {
        CENTER,
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        BOTTOM_CENTER,
    }

    /**
     * Every constructor calls init, so a non-Activity context leaves mActivity null and load() and
     * show() then do nothing.
     */
    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)

    }

    /**
     * Registered on each new presenter in load(); onBannerReady notifies the callback first and
     * only then tries to auto-show.
     */
    private val bannerListener = object : KPBannerListener {
        override fun onBannerReady() {
            mCallback?.onAdLoaded()
            handleAutoShow()
        }

        override fun onBannerShowSuccess() {
            mCallback?.onAdShown()
        }

        override fun onBannerLoadFailed(error: KPError) {
            mCallback?.onAdFailedToLoad(error)
        }

        override fun onBannerShowFailed(error: KPError) {
            mCallback?.onAdFailedToShow(error)
        }

        override fun onBannerImpression() {
            mCallback?.onAdImpression()
        }

        override fun onBannerClose() {
            mCallback?.onAdClosed()
        }

    }

    /**
     * Uses the smaller screen side, so the result is the same in both orientations: 1080x2340
     * gives width 1080 and height 1080 / 6.4 = 168.75, truncated to 168.
     */
    fun getBannerDimensions(): Point {
        //display dimensions
        val screenSize = Utils.getScreenSizeTemp(mActivity, true)
        //display size
        val screenWidth: Int = Math.min(screenSize.x.toDouble(), screenSize.y.toDouble()).toInt()
        val bannerHeight = (screenWidth / BANNER_RATIO).toInt()
        return Point(screenWidth, bannerHeight)
    }

    private fun createBannerPresenter() {
        // A new presenter is built on every load, replacing the previous reference.
        kpBannerPresenter = KPBannerPresenter(this, mRtbResponse)
    }

    /**
     * Must run after createBannerPresenter, because the web view listener is taken from the
     * presenter's htmlWebViewInterface; the previous wrapper is destroyed before a new one
     * replaces it.
     */
    private fun createBannerWebView() {
        mHtmlViewWrapper?.destroy()
        mHtmlViewWrapper = HtmlViewWrapper(mActivity, apiManager, true)
        mHtmlViewWrapper!!.setInFocusActivityContext(mActivity)
        mHtmlViewWrapper!!.setAllowJSResize(false)
        setHtmlViewWrapperLPs()
        mHtmlViewWrapper!!.setHtmlWebViewListener(kpBannerPresenter?.htmlWebViewInterface)
        setBannerBackground()
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // Smart sizing depends on the current screen width and orientation, so it is
                // redone whenever this view is laid out again.
                if (mSmartBanner) {
                    setHtmlViewWrapperLPs()
                }
            }
        })
    }

    /**
     * Fixed 320x50 dp in pixels; at a density of 2.0 this becomes 640x100.
     */
    private val realBannerDimensions: Point
        get() {
            val width = ScreenUtils.convertDpToPixel(320f).toInt()
            val height = ScreenUtils.convertDpToPixel(50f).toInt()
            return Point(width, height)
        }

    private val smartBannerDimensions: Point
        get() {
            // Unlike getBannerDimensions, this takes the full current width, so in landscape the
            // banner spans the long side.
            val screenWidth = Utils.getScreenSizeTemp(mActivity, true).x
            var h = (screenWidth / BANNER_RATIO).toInt()

            // The three density ranges below cover every integer, so h always ends as 32, 50 or 90
            // dp before the device checks.
            val displayValue = ScreenUtils.getDensityDpi(context)
            // h - final size in DIP
            if (displayValue.toInt() <= 400) {
                h = 32
            }
            if (displayValue.toInt() in 401..720) {
                h = 50
            }
            if (displayValue.toInt() > 720) {
                h = 90
            }
            val inches = ScreenUtils.getDeviceScreenSizeInInches(context)
            // The cast requires the view's context to be an Activity; init only stores mActivity
            // when it is one.
            val orientation: Int = ScreenUtils.getScreenOrientation(context as Activity)
            // On tablets in landscape, 7 to under 10 inches raises h to at least 50 dp and 10
            // inches or more to at least 90. In portrait, both ranges raise it to at least 90.
            // Under 7 inches, h is used as is; for example, 240 dpi gives 32 dp, and an 8-inch
            // landscape tablet raises it to 50.
            if (ScreenUtils.getIsTablet(context)) {
                when (orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        if (inches >= 7 && inches < 10) {
                            h = Math.max(50.0, h.toDouble()).toInt()
                        } else if (inches >= 10) {
                            h = Math.max(90.0, h.toDouble()).toInt()
                        } else {
                            return Point(screenWidth, ScreenUtils.convertDpToPixel(h.toFloat()).toInt())
                        }
                    }
                    Configuration.ORIENTATION_PORTRAIT -> {
                        if (inches >= 7 && inches < 10) {
                            h = Math.max(90.0, h.toDouble()).toInt()
                        } else if (inches >= 10) {
                            h = Math.max(90.0, h.toDouble()).toInt()
                        } else {
                            return Point(screenWidth, ScreenUtils.convertDpToPixel(h.toFloat()).toInt())
                        }
                    }
                    else -> {}
                }
            } else {
                // On phones the minimum is 32 dp in landscape and 50 dp in portrait; for example,
                // a 320 dpi phone in portrait has h of 32, which is raised to 50.
                when (orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> h = Math.max(32.0, h.toDouble()).toInt()
                    Configuration.ORIENTATION_PORTRAIT -> h = Math.max(50.0, h.toDouble()).toInt()
                    else -> {}
                }
            }
            // Width stays in pixels; only the dp height is converted.
            return Point(screenWidth, ScreenUtils.convertDpToPixel(h.toFloat()).toInt())
        }

    /**
     * Handles auto-show functionality for the banner.
     *
     * Logic:
     * 1. If auto-show is disabled, do nothing
     * 2. If banner is not ready (not loaded), do nothing
     * 3. If in "manual positioning" mode AND not currently visible, do nothing
     * 4. Otherwise, show the banner
     */
    private fun handleAutoShow() {
        KPLogger.d(TAG, "handleAutoShow visibility::" + isShown + " isAttachedToWindow::" + isAttachedToWindow)
        // Check all conditions for auto-showing
        if (!mAutoShow || kpBannerPresenter == null) {
            return
        }
        // Only show if the banner is actually loaded
        if (!kpBannerPresenter!!.isLoaded) {
            return
        }

        // If we're in manual layout mode AND we're currently visible, show the banner
        // If we're in manual layout mode AND we're NOT visible, don't show
        // If we're NOT in manual layout mode, always show
        if (!(isShown && isAttachedToWindow || !mLayoutWithoutShowing)) {
            return
        }
        show()
    }

    /**
     * Re-parents the web view: clears this view, re-adds the frame, then detaches the wrapper from
     * any old parent, such as the 0x0 content slot from hideInternal. Without that removal,
     * addView would throw, because a view can have only one parent.
     */
    private fun layout() {
        removeAllViews()
        addView(frameLayout)
        val parent = if (mHtmlViewWrapper?.parent != null) {
            mHtmlViewWrapper?.parent as ViewGroup
        } else {
            null
        }
        parent?.removeView(mHtmlViewWrapper)

        frameLayout?.addView(
            mHtmlViewWrapper,
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    private fun setBannerBackground() {
        mHtmlViewWrapper?.setBackgroundColor(BANNER_BACKGROUND_COLOR)
    }


    /**
     * Sets the layout params of frameLayout, not of the wrapper itself. Reused params have their
     * vertical and side rules cleared with addRule(verb, 0), so a new position leaves no stale
     * alignment.
     */
    private fun setHtmlViewWrapperLPs() {
        var bannerDimensions: Point

        if (mSmartBanner) {
            bannerDimensions = smartBannerDimensions
        } else {
            bannerDimensions = realBannerDimensions
        }

        val bannerWidth = bannerDimensions.x
        val bannerHeight = bannerDimensions.y

        val lp: RelativeLayout.LayoutParams
        val currentLayoutParams = frameLayout?.layoutParams
        if (currentLayoutParams != null) {
            // On the first call the else branch creates RelativeLayout params here, and later
            // calls find those same params, so the cast holds.
            lp = currentLayoutParams as RelativeLayout.LayoutParams
            lp.addRule(ALIGN_PARENT_TOP, 0)
            lp.addRule(ALIGN_PARENT_BOTTOM, 0)
            lp.addRule(CENTER_VERTICAL, 0)
            lp.addRule(ALIGN_PARENT_LEFT, 0)
            lp.addRule(ALIGN_PARENT_RIGHT, 0)
            lp.width = bannerWidth
            lp.height = bannerHeight
        } else {
            lp = RelativeLayout.LayoutParams(bannerWidth, bannerHeight)
        }

        lp.addRule(CENTER_HORIZONTAL)
        // With a null position only CENTER_HORIZONTAL applies, and RelativeLayout places the frame
        // at the top by default.
        when (mBannerPosition) {
            Position.TOP_LEFT -> {
                lp.addRule(ALIGN_PARENT_TOP)
                lp.addRule(ALIGN_PARENT_LEFT)
            }

            Position.TOP_CENTER -> lp.addRule(
                ALIGN_PARENT_TOP
            )

            Position.TOP_RIGHT -> {
                lp.addRule(ALIGN_PARENT_TOP)
                lp.addRule(ALIGN_PARENT_RIGHT)
            }

            Position.BOTTOM_LEFT -> {
                lp.addRule(ALIGN_PARENT_BOTTOM)
                lp.addRule(ALIGN_PARENT_LEFT)
            }

            Position.BOTTOM_RIGHT -> {
                lp.addRule(ALIGN_PARENT_BOTTOM)
                lp.addRule(ALIGN_PARENT_RIGHT)
            }

            Position.BOTTOM_CENTER -> lp.addRule(
                ALIGN_PARENT_BOTTOM
            )

            Position.CENTER -> lp.addRule(CENTER_VERTICAL)
            else -> {}
        }
        frameLayout?.setLayoutParams(lp)
    }

    /**
     * Closes the banner, and performs cleanup activities
     */
    @Synchronized
    fun close() {
        // The wrapper is moved out of the banner before the presenter closes it.
        hideInternal()
        kpBannerPresenter?.close(mHtmlViewWrapper)
    }

    fun getActivity(): Activity? {
        return mActivity
    }

    fun getApiManager(): APIManager? {
        return apiManager
    }

    fun getTAG(): String {
        return TAG
    }

    /**
     * Outside layout-without-showing mode, removes the banner from its parent and parks the web
     * view as a 0x0 content view of the activity. This keeps the web view attached to a window
     * while it is not visible.
     */
    fun hideInternal() {
        if (mLayoutWithoutShowing) {
            return
        }
        if (mHtmlViewWrapper != null) {
            if (this.parent != null) {
                (this.parent as ViewGroup).removeView(this)
            }
            if (mHtmlViewWrapper?.parent != null) {
                (mHtmlViewWrapper?.parent as ViewGroup).removeView(mHtmlViewWrapper)
            }
            val layoutParams = ViewGroup.LayoutParams(0, 0)
            mActivity?.addContentView(mHtmlViewWrapper, layoutParams)
        }
    }

    fun init(context: Context?) {
        // On failure mActivity and frameLayout stay null, so later calls that depend on them do
        // nothing.
        if (context == null || context !is Activity) {
            KPLogger.e(ACTIVITY_CONTEXT_REQUIRED)
            return
        } else {
            mActivity = context
            mLayoutWithoutShowing = false
            frameLayout = FrameLayout(context)

            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    KPLogger.d(TAG, "Banner was added to the view hierarchy")
                    // Sets the baseline that the global-layout listener compares against.
                    isViewVisible = isShown
                    handleAutoShow()
                }

                override fun onViewDetachedFromWindow(v: View) {
                    KPLogger.d(TAG, "Banner was removed from the view hierarchy")
                    isViewVisible = isShown
                }
            })

            // Runs on every layout pass but acts only on a change; becoming hidden is just
            // recorded, and becoming visible re-checks auto-show.
            val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                val isCurrentlyVisible =
                    isShown
                if (isCurrentlyVisible != isViewVisible) {
                    isViewVisible = isCurrentlyVisible
                    if (isViewVisible) {
                        Log.d(TAG, "Banner became visible: $isCurrentlyVisible")
                        handleAutoShow()
                    }
                }
            }
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            // Gives accessibility services and view lookups a fixed label for this view.
            contentDescription = "kp_banner_view"
        }
    }

    fun invokeUrlInWebView(
        url: String?,
        bannerInvokeUrlInterface: HtmlViewWrapper.BannerInvokeUrlInterface?,
    ) {
        // Does nothing until load() has created a wrapper.
        mHtmlViewWrapper?.invokeUrl(url, bannerInvokeUrlInterface)
    }

    /**
     * Loads Banner
     */
    @Synchronized
    fun load() {
        // Views must be created on the UI thread. If mActivity is null, nothing runs and no
        // callback fires. The web view load starts only when its initialization succeeded;
        // otherwise the callback gets loadFailedWebViewInit.
        mActivity?.runOnUiThread(Runnable {
            createBannerPresenter()
            createBannerWebView()
            kpBannerPresenter!!.init()
            kpBannerPresenter!!.setBannerListener(bannerListener)
            if (mHtmlViewWrapper != null && mHtmlViewWrapper!!.webViewInitialized) {
                kpBannerPresenter!!.load(mHtmlViewWrapper)
            } else {
                mCallback?.onAdFailedToLoad(
                    KPError(KPError.Type.loadFailedWebViewInit)
                )
            }
        })
    }

    /**
     * In normal mode, adds this view full-screen to the activity content. addView throws
     * IllegalStateException if the view already has a parent, which is caught and logged. layout()
     * then runs in both modes.
     */
    fun nativeShow() {
        KPLogger.d("KPBannerPresenter | nativeShow() 0")
        if (!mLayoutWithoutShowing) {
            KPLogger.d("KPBannerPresenter | nativeShow() 1")
            try {
                KPLogger.d("KPBannerPresenter | nativeShow() 2")
                val layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                visibility = View.VISIBLE
                mActivity?.addContentView(this, layoutParams)
            } catch (e: IllegalStateException) {
                KPLogger.d("KPBannerPresenter | nativeShow() 3")
                KPLogger.e(TAG, VIEW_HIERARCHY_MODE_WITHOUT_FLAG)
            }
        }
        layout()
    }

    /**
     * Re-parents the web view only once load() has created one.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        mHtmlViewWrapper?.let {
            layout()
        }
    }

    fun setApiManager(apiManager: APIManager?) {
        this.apiManager = apiManager
    }

    fun setAutoShow(autoShow: Boolean) {
        mAutoShow = autoShow
    }

    @Synchronized
    protected fun setBannerAdCallback(callback: BannerAdCallback) {
        this.mCallback = callback
    }

    /**
     * Optional: Sets banner position according to given argument
     *
     * @param bannerPosition - position to which banner should be set
     */
    @Synchronized
    fun setBannerPosition(bannerPosition: Position?) {
        // Applies immediately to frameLayout; before init created the frame, only the stored
        // position changes.
        mBannerPosition = bannerPosition
        setHtmlViewWrapperLPs()
    }

    /**
     * Needs to be called before show or hideInternal run for the host's own placement to be kept.
     */
    fun setLayoutWithoutShowing() {
        mLayoutWithoutShowing = true
    }

    /**
     * Shows the loaded banner
     */
    @Synchronized
    fun show() {
        // The presenter decides whether a loaded banner can be shown; nothing happens before
        // load() has created it.
        mActivity?.runOnUiThread(Runnable {
            kpBannerPresenter?.show(mHtmlViewWrapper)
        })
    }

    fun startBannerWebLogic(url: String?) {
        // TextUtils.isEmpty is true for both null and an empty string, so either is rejected with
        // a log line.
        if (TextUtils.isEmpty(url)) {
            KPLogger.e(ERROR_REQUESTED_LOAD_EMPTY_URL)
            return
        }
        mHtmlViewWrapper?.setWidgetType(WidgetType.WIDGET_TYPE_BANNER.stringValue)
        mHtmlViewWrapper?.loadHtml(url)
    }

    /**
     * Loads Banner with pre-parsed RTB response
     */
    fun load(rtbResponse: String) {
        mRtbResponse = rtbResponse
        load()
    }

    /**
     * Loads Banner with KPBid object
     */
    fun load(bid: KPBid) {
        // On failure, only a KPError is reported to the callback; any other exception type
        // produces no callback.
        val result = bid.processLoadFromBid()
        if (result.isSuccess) {
            mRtbResponse = bid.rtbResponse
            load()
        } else {
            val exception = result.exceptionOrNull()
            if (exception is KPError) {
                mCallback?.onAdFailedToLoad(exception)
            }
        }
    }
}
