/*
 * Shows the user's saved items in four swipeable tabs and lets the title bar's right text switch
 * all of them between normal and edit mode. onCreate runs setupTitleBar and then initTabs.
 * initTabs fills titles and fragments in matching order and hands both lists to a
 * FragmentTabAdapter on the ViewPager. It also builds a CommonNavigator whose tab titles and
 * underline are tied to the pager through ViewPagerHelper. applyEditMode depends on the fragment
 * order set in initTabs, because it casts each list position to one fixed fragment type.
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
import kotlinx.android.synthetic.main.activity_my_collection.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class MyCollectionActivity : BaseActivity() {
    companion object {
        /**
         * Passes no extras, so the screen always opens on initialPage.
         */
        fun start(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, MyCollectionActivity::class.java))
        }
    }

    private lateinit var pagerAdapter: FragmentTabAdapter
    /**
     * Nothing shown changes this, so the first tab, 建筑, is the one selected on open.
     */
    private var initialPage = 0       //默认打开的界面
    /**
     * titles and fragments are parallel lists: titles[i] labels fragments[i], and both are rebuilt
     * together in initTabs.
     */
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun setContentView() {
        setContentView(R.layout.activity_my_collection)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTitleBar()
        initTabs()
    }

    private fun setupTitleBar() {
        titleBar.rightTextView.text = "管理"
        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(view: View?, action: Int, extra: String?) {
                // 2: left button, 3: right text
                when (action) {
                    CommonTitleBar.ACTION_LEFT_BUTTON -> onBackPressed();
                    CommonTitleBar.ACTION_RIGHT_TEXT -> {
                        // The label itself is the toggle state: "管理" means not editing, so a tap
                        // shows "完成" and turns edit mode on, and any other text switches back.
                        if (titleBar.rightTextView.text == "管理") {
                            titleBar.rightTextView.text = "完成"
                            applyEditMode(true)
                        } else {
                            titleBar.rightTextView.text = "管理"
                            applyEditMode(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * Each cast is tied to the position set in initTabs, so reordering or inserting a tab there
     * without changing these casts throws ClassCastException. It is only reached from a title bar
     * tap, after onCreate has filled the list.
     */
    private fun applyEditMode(deleteMode: Boolean) {
        (fragments.get(0) as BuildingCollectionFragment).setDeleteMode(deleteMode)
        (fragments.get(1) as RouteFragment).setEditMode(deleteMode)
        (fragments.get(2) as ActivityCollectionFragment).setDeleteMode(deleteMode)
        (fragments.get(3) as NoticeFragment).setEditMode(deleteMode)
    }

    private fun initTabs() {
        // Clearing first keeps exactly four entries in each list if initTabs ever runs again, so
        // the indexes used in applyEditMode stay valid.
        titles.clear()
        fragments.clear()

        titles.add("建筑")
        titles.add("路线")
        titles.add("文章")
        titles.add("公告")

        fragments.add(BuildingCollectionFragment.create());
        fragments.add(RouteFragment.newInstance());
        fragments.add(ActivityCollectionFragment.create());
        fragments.add(NoticeFragment.newInstance());


        // The adapter gets the same list objects, so the pager and applyEditMode see the same
        // fragment instances.
        pagerAdapter = FragmentTabAdapter(supportFragmentManager, titles, fragments)
        vPager.adapter = pagerAdapter
        // Every tab keeps its view, so the edit mode set in applyEditMode reaches all four.
        vPager.offscreenPageLimit = fragments.size - 1

        val commonNavigator = CommonNavigator(this)
        //自适应是指title将均匀分布整个titleBar
        commonNavigator.isAdjustMode = true
        commonNavigator.scrollPivotX = 0.25f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // Reading the size from titles keeps the navigator's tab count equal to the pager's
            // page count, since both lists are filled together.
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.navigationbar_text_normal_color)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.navigationbar_text_focus_color)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_14))
                // Tapping a title only moves the pager, and the binding made below then moves the
                // underline to match.
                simplePagerTitleView.setOnClickListener { vPager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val linePagerIndicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth, here 50dp converted to
                // pixels, instead of matching each title's width.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.lineWidth = DensityUtil.dp2px(context, 50f).toFloat()
                linePagerIndicator.lineHeight = DensityUtil.dp2px(context, 2f).toFloat()
                linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.navigationbar_switch_line_color))
                return linePagerIndicator
            }
        }
        magic_indicator.navigator = commonNavigator
        // Binding forwards the pager's scroll and selection events to the indicator. The navigator
        // is attached first so that those events reach existing title views.
        ViewPagerHelper.bind(magic_indicator, vPager)
        // This is set after binding so the indicator also shows the selected page.
        vPager.currentItem = initialPage
    }
}
