/*
 * Shows the user's routes in five swipeable tabs, each tab a MyRouteFragment built with its own
 * filter string. initPager keeps two lists, tab titles and fragments, paired by index. It hands
 * both lists to a FragmentTabAdapter that drives the ViewPager. A CommonNavigator draws the tab
 * strip from the same titles. ViewPagerHelper keeps the strip and the pager in step in both
 * directions.
 */
package com.sh.walking.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.TypedValue

import com.common.module.adapter.FragmentTabAdapter
import com.common.module.util.DensityUtil
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.ui.activity.MyRouteFragment

import kotlinx.android.synthetic.main.activity_myroute.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class MyRouteActivity : BaseActivity(){


    companion object {
        /**
         * Opens this screen with no extras, so every tab starts from its fixed filter.
         */
        fun start(activity: FragmentActivity){
            val mIntent = Intent(activity, MyRouteActivity::class.java)
            activity.startActivity(mIntent)
        }
    }

    /**
     * mTitles and mFragments must stay the same length and stay aligned by index, because the
     * pager adapter and the navigator's getCount both read them.
     */
    private var pagerAdapter: FragmentTabAdapter? = null
    /**
     * Index of the tab selected once setup ends; 0 opens the first tab.
     */
    private var currentPage = 0
    private val mTitles: ArrayList<String> = ArrayList()
    private val mFragments: ArrayList<Fragment> = ArrayList()

    /**
     * Names the layout that holds titleBar, vPager and magic_indicator, which the synthetic
     * imports reach.
     */
    override fun setContentView() {
        setContentView(R.layout.activity_myroute)
    }

    /**
     * The title bar is set up before the pager, and both run after super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar()
        initPager()
    }

    private fun initTitleBar() {
        titleBar.setListener { v, action, extra ->
            // left (back) button
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            }
        }
    }

    private fun initPager() {
        // Clearing first means a second call rebuilds five tabs instead of adding five more.
        mTitles.clear()
        mFragments.clear()
        mTitles.add("全部")
        mTitles.add("待确认")
        mTitles.add("已确认")
        mTitles.add("已完成")
        mTitles.add("已取消")
        // Each fragment sits at the same index as its title. For example, index 2 pairs the third
        // title with the filter "1,2". The first tab gets an empty filter.
        mFragments.add(MyRouteFragment.newInstance(""))
        mFragments.add(MyRouteFragment.newInstance("0"))
        mFragments.add(MyRouteFragment.newInstance("1,2"))
        mFragments.add(MyRouteFragment.newInstance("4"))
        mFragments.add(MyRouteFragment.newInstance("3"))
        pagerAdapter = FragmentTabAdapter(supportFragmentManager,mTitles,mFragments)
        vPager.adapter = pagerAdapter


        val navigator = CommonNavigator(this)
        // In adjust mode the five titles share the strip's width instead of scrolling.
        navigator.isAdjustMode = true
        navigator.scrollPivotX = 0.25f
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitles.size
            }

            override fun getTitleView(context: Context,index: Int): IPagerTitleView {
                val textView = SimplePagerTitleView(context)
                textView.text = mTitles[index]
                textView.setNormalColor(ContextCompat.getColor(context,R.color.navigationbar_text_normal_color))
                textView.setSelectedColor(ContextCompat.getColor(context,R.color.navigationbar_text_focus_color))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));
                // A tap on a title moves the pager, and the bind below carries pager swipes back
                // to the strip.
                textView.setOnClickListener { vPager.currentItem = index }
                return textView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed lineWidth, 50dp turned into
                // pixels, whatever the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = DensityUtil.dp2px(context,50f)
                indicator.lineHeight = DensityUtil.dp2px(context,2f)
                indicator.setColors(ContextCompat.getColor(context,R.color.navigationbar_switch_line_color))
                return indicator
            }
        }
        magic_indicator.navigator = navigator
        ViewPagerHelper.bind(magic_indicator,vPager)
        vPager.currentItem = currentPage
    }
}
