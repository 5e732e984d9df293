/*
 * Hosts the login and register fragments in a ViewPager that has scrolling turned off. Pages
 * change through the tab titles drawn by a MagicIndicator CommonNavigator. The titles and
 * fragments lists are paired by index and handed together to FragmentTabAdapter, so index 0 is
 * login and index 1 is register. ViewPagerHelper keeps the indicator in step with the pager's
 * current page.
 */
package com.sh.walking.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import com.common.module.adapter.FragmentTabAdapter
import com.common.module.util.DensityUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.rallavex.commonwidget.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_login.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 *用户登录/注册页面
 */
class LoginActivity : BaseActivity() {

    companion object {
        fun start(activity: FragmentActivity) {
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private var pagerAdapter: FragmentTabAdapter? = null
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun setContentView() {
        setContentView(R.layout.activity_login)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar()
        initTabs()
    }

    private fun initTitleBar() {
        titleBar.setListener { view, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> onBackPressed()
            }
        }
    }

    /**
     * Both lists are cleared before filling, so they hold exactly two entries each, in matching
     * order.
     */
    private fun initTabs() {
        titles.run {
            clear()
            add(getString(R.string.login))
            add(getString(R.string.register))
        }

        fragments.run {
            clear()
            add(LoginFragment.newInstance())
            add(RegisterFragment.factory.newInstance())
        }

        pagerAdapter = FragmentTabAdapter(supportFragmentManager, titles, fragments)
        vPager.adapter = pagerAdapter
        // With pager scrolling turned off, the title click listeners below are the only code here
        // that changes the page.
        vPager.setScrollEnabled(false)

        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles across the navigator's width, and scrollPivotX sets where
        // the selected tab is placed when scrolling.
        commonNavigator.isAdjustMode = true
        commonNavigator.scrollPivotX = 0.25f

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // The tab count comes from titles, so titles and fragments must stay the same length.
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.navigationbar_text_normal_color)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.navigationbar_text_focus_color)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_14))
                // Tapping a title selects the page with the same index.
                simplePagerTitleView.setOnClickListener { vPager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // dp2px of 0 gives 0, so the indicator line has no width or height, and the
                // selected tab is marked only by its text color.
                indicator.lineWidth = DensityUtil.dp2px(context, 0f).toFloat()
                indicator.lineHeight = DensityUtil.dp2px(context, 0f).toFloat()
                return indicator
            }
        }
        indicator.navigator = commonNavigator
        // Binding forwards the pager's page changes to the navigator so the title colors follow
        // the current page.
        ViewPagerHelper.bind(indicator, vPager)
    }
}
