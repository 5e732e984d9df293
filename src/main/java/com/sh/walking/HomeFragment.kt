/*
 * Builds the home screen: a five-tab pager with a title strip, toolbar buttons that open search
 * and the message center, and red-dot badges driven by reminder events. initViewPager fills the
 * parallel titles and pages lists, gives them to FragmentTabAdapter, and binds a CommonNavigator
 * whose adapter reads the same titles plus the two reminder flags each time it builds title views.
 * onReminderEvent sets those flags from a JSON preference and asks the navigator to rebuild, which
 * redraws the badges. EventBus registration lasts from onCreate to onDestroy.
 */
package com.sh.walking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.common.module.adapter.FragmentTabAdapter
import com.common.module.util.DensityUtil
import com.common.module.util.PrefsUtil
import com.common.module.widget.CustomViewPager
import com.google.gson.Gson
import com.sh.walking.base.BaseFragment
import com.sh.walking.event.ReminderEvent
import com.sh.walking.response.ReminderBoolBean
import com.sh.walking.ui.SearchActivity
import com.sh.walking.ui.activity.AreaFragment
import com.sh.walking.ui.activity.MsgCenterActivity
import com.sh.walking.ui.activity.PopularFragment
import com.sh.walking.ui.activity.TypeListFragment

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {

    private var pagerAdapter: FragmentTabAdapter? = null
    /**
     * Read by getTitleView: activityReminder badges tab 1 and buildingReminder badges tab 2.
     * onReminderEvent only ever sets them to true, so a badge stays for the life of this fragment.
     */
    private var activityReminder = false
    private var buildingReminder = false
    /**
     * Assigned in initViewPager; onReminderEvent uses it to trigger the rebuild of the title
     * views.
     */
    private lateinit var commonNavigator: CommonNavigator
    /**
     * titles and pages are parallel: titles[i] labels pages[i], and both are cleared before
     * refilling so a re-created view does not append a second set.
     */
    private val titles = ArrayList<String>()
    private val pages = ArrayList<Fragment>()
    /**
     * With 1 the pager opens on the second tab, and because it is not 0, swiping starts enabled.
     */
    private var initialPage = 1

    companion object {
        fun newInstance() = HomeFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; onReminderEvent is delivered on the main
        // thread.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置ToolBar Action
        initToolbarActions()

        // 选项卡
        initViewPager()
    }

    private fun initToolbarActions() {
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            SearchActivity.start(_mActivity)
        }
        requireView().findViewById<ImageView>(R.id.iv_msg).setOnClickListener {
            MsgCenterActivity.start(_mActivity)
        }
    }

    private fun initViewPager() {
        titles.clear()
        pages.clear()

        titles.add("附近")
        titles.add("推荐")
        titles.add("人气")
        titles.add("类型")
        titles.add("区域")

        // Order must match titles. Index 0 is the page on which onPageSelected turns swiping off.
        pages.add(MapFragment.newInstance("187"))
        pages.add(ContentFragment.newInstance("186"))
        pages.add(PopularFragment.factory.newInstance("187"))
        pages.add(TypeListFragment.newInstance("188"))
        pages.add(AreaFragment.newInstance("187"))

        // childFragmentManager makes the five pages children of this fragment rather than of the
        // activity.
        pagerAdapter = FragmentTabAdapter(
            childFragmentManager,
            titles,
            pages
        )
        val vPager = requireView().findViewById<CustomViewPager>(R.id.vPager)
        vPager.setAdapter(pagerAdapter)

        // Adjust mode spreads the five titles over the strip's width instead of letting them
        // scroll.
        commonNavigator = CommonNavigator(context)
        commonNavigator.setAdjustMode(true)
        commonNavigator.scrollPivotX = 0.25f
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                // The badge view wraps the plain text title so a dot can be placed against the
                // text's bounds.
                val title = BadgePagerTitleView(context)

                // inner title text, wrapped by the badge view
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.navigationbar_text_normal_color)
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.navigationbar_text_focus_color)
                simplePagerTitleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(R.dimen.text_size_14))
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The pager is looked up at click time rather than captured. A tap on
                        // title i selects page i, and the indicator follows through
                        // ViewPagerHelper.
                        val viewPager = requireView().findViewById<CustomViewPager>(R.id.vPager)
                        viewPager.currentItem = index
                    }
                })

                title.setInnerPagerTitleView(simplePagerTitleView)

                // Example: with only activityReminder true, index 1 gets a dot and index 2 none.
                // Since the two checks test different indexes, both dots can show at once.
                if (activityReminder && index == 1) {
                    val badgeView = LayoutInflater.from(this@HomeFragment.context).inflate(R.layout.layout_badge_view, null)
                    title.setBadgeView(badgeView)
                } else if (buildingReminder && index == 2) {
                    val badgeView = LayoutInflater.from(this@HomeFragment.context).inflate(R.layout.layout_badge_view, null)
                    title.setBadgeView(badgeView)
                }
                // The dot is anchored to the right edge of the text, moved 6dp back over it by the
                // negative offset, and aligned with the text's top.
                title.xBadgeRule = BadgeRule(
                    BadgeAnchor.CONTENT_RIGHT,
                    -UIUtil.dip2px(context, 6.0)
                )
                title.yBadgeRule = BadgeRule(BadgeAnchor.CONTENT_TOP, 0)

                return title
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed 50dp width, whatever the title's
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = DensityUtil.dp2px(context, 50f).toFloat()
                indicator.lineHeight = DensityUtil.dp2px(context, 2f).toFloat()
                indicator.setColors(ContextCompat.getColor(context, R.color.navigationbar_switch_line_color))
                return indicator
            }
        })
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.magic_indicator)
        magicIndicator.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator so the underline and
        // title colors follow swipes.
        ViewPagerHelper.bind(requireView().findViewById(R.id.magic_indicator), vPager)
        vPager.currentItem = initialPage
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Scrolling is enabled on every page except index 0.
                requireView().findViewById<CustomViewPager>(R.id.vPager).setScrollEnabled(position != 0)
            }
        })
        // The page listener is added after currentItem is set, so it gets no callback for
        // initialPage. Scrolling is therefore set here for initialPage as the listener would.
        requireView().findViewById<CustomViewPager>(R.id.vPager).setScrollEnabled(initialPage != 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReminderEvent(event: ReminderEvent) {
        // An empty or null value returns early, so flags and badges stay unchanged.
        val reminderJson = PrefsUtil.getReminderBool(context)
        if (TextUtils.isEmpty(reminderJson)) {
            return
        }

        // A false field in the JSON does not clear a flag already set by an earlier event.
        val reminderBean = Gson().fromJson(reminderJson, ReminderBoolBean::class.java)
        if (reminderBean.activity) {
            activityReminder = true
        }

        if (reminderBean.building) {
            buildingReminder = true
        }

        // Makes the navigator call getTitleView again for each index, which is when the updated
        // flags take effect.
        commonNavigator.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Handled here and forwarded to all five pages: each page receives every result, whatever its
     * request code, and must ignore the ones it did not start.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        for (fragment in pages) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 屏蔽原有裁撤处理逻辑
     */
    override fun onBackPressedSupport(): Boolean {
        // Sends the whole task to the background instead of finishing it. Returning true marks the
        // back press as consumed, so the default handling does not run.
        _mActivity.moveTaskToBack(true)
        return true
    }

    /**
     * Adds nothing beyond the superclass; the pages and flags are kept until the fragment itself
     * is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
