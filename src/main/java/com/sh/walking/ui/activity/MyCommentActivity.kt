/*
 * Lists the user's comments in three tabs. Each tab is a MyCommentFragment built with a different
 * type number, and the type number is the only thing that separates the tabs. onCreate sets up a
 * title bar that only handles the back button, and then runs initTabs. initTabs fills titles and
 * fragments in matching order, puts them on the ViewPager through a FragmentTabAdapter, and binds
 * a CommonNavigator tab strip to the pager with ViewPagerHelper.
 */
package com.sh.walking.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import com.common.module.adapter.FragmentTabAdapter
import com.common.module.util.DensityUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.rallavex.commonwidget.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_myroute.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class MyCommentActivity : BaseActivity() {
    companion object {
        /**
         * Passes no extras, so the screen always opens on initialPage.
         */
        fun start(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, MyCommentActivity::class.java))
        }
    }

    private lateinit var pagerAdapter: FragmentTabAdapter
    /**
     * Nothing shown changes this, so the 建筑 tab is the one selected on open.
     */
    private var initialPage = 0       //默认打开的界面
    /**
     * titles and fragments are parallel lists: titles[i] labels fragments[i], so adding a tab
     * means adding to both at the same position.
     */
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun setContentView() {
        // Reuses the activity_myroute layout, so titleBar, vPager and magic_indicator come from
        // that layout's synthetic views.
        setContentView(R.layout.activity_myroute)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTitleBar()
        initTabs()
    }

    private fun setupTitleBar() {
        titleBar.centerTextView.text = "我的点评"
        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            // Only the left button is handled, and every other action is ignored because this
            // screen has no edit mode.
            override fun onClicked(view: View?, action: Int, extra: String?) {
                // 2: left button
                when (action) {
                    CommonTitleBar.ACTION_LEFT_BUTTON -> onBackPressed();
                }
            }
        })
    }

    private fun initTabs() {
        // Clearing first keeps each list at three entries if initTabs runs again.
        titles.clear()
        fragments.clear()
        titles.add("建筑")
        titles.add("路线")
        titles.add("文章")

        // comment type ids for buildings, routes and articles
        fragments.add(MyCommentFragment.newInstance(187))
        fragments.add(MyCommentFragment.newInstance(190))
        fragments.add(MyCommentFragment.newInstance(186))

        pagerAdapter = FragmentTabAdapter(supportFragmentManager, titles, fragments)
        vPager.adapter = pagerAdapter

        val commonNavigator = CommonNavigator(this)
        //自适应是指title将均匀分布整个titleBar
        commonNavigator.isAdjustMode = true
        commonNavigator.scrollPivotX = 0.25f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // Reading the size from titles keeps the strip's tab count equal to the pager's page
            // count.
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.navigationbar_text_normal_color)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.navigationbar_text_focus_color)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_14))
                // Tapping a title only changes the pager page, and the binding below then moves
                // the underline to match.
                simplePagerTitleView.setOnClickListener { vPager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val linePagerIndicator = LinePagerIndicator(context)
                // MODE_EXACTLY keeps the underline at the fixed 50dp width set below, whatever the
                // title length.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.lineWidth = DensityUtil.dp2px(context, 50f).toFloat()
                linePagerIndicator.lineHeight = DensityUtil.dp2px(context, 2f).toFloat()
                linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.navigationbar_switch_line_color))
                return linePagerIndicator
            }
        }
        magic_indicator.navigator = commonNavigator
        // This forwards pager scroll and selection events to the strip. The navigator is attached
        // first so the events have title views to update.
        ViewPagerHelper.bind(magic_indicator, vPager)
        // This is set after binding so the strip shows the starting page as selected.
        vPager.currentItem = initialPage
    }
}
