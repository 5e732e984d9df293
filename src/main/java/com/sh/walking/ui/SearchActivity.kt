/*
 * Searches across four tabs, each a SearchFragment bound to one field key. The text typed in the
 * title bar and the choices from a category filter dialog are kept in four string fields. Any
 * change to them calls refreshFragments. That pushes all four values to every tab as a fresh
 * request for page 1. Each fragment stores the values so its own load-more and reload can repeat
 * the query.
 */
package com.sh.walking.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue

import com.common.module.adapter.FragmentTabAdapter
import com.common.module.util.DensityUtil
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.ui.dialog.CategoryFilterDialog
import com.sh.walking.ui.dialog.OnSubmitListener

import kotlinx.android.synthetic.main.activity_search.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class SearchActivity : BaseActivity(){


    companion object {
        /**
         * Starts the screen with no extras, so every query field begins empty.
         */
        fun start(activity: FragmentActivity){
            val mIntent = Intent(activity, SearchActivity::class.java)
            activity.startActivity(mIntent)
        }
    }

    private var pagerAdapter: FragmentTabAdapter? = null
    private val mTitles: ArrayList<String> = ArrayList()
    private val mFragments: ArrayList<Fragment> = ArrayList()
    /**
     * An empty string means the filter is not set. A fragment sends no request while all four of
     * these are empty.
     */
    private var categoriesId = ""
    private var categoryId  = ""
    private var batchId  = ""
    private var keyword = ""
    /**
     * Built on first use and then kept, so later taps reopen the same dialog with the listener
     * already attached.
     */
    private var categoryDialog : CategoryFilterDialog? = null

    override fun setContentView() {
        setContentView(R.layout.activity_search)
    }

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
        // The right image button opens the category filter.
        titleBar.rightImageButton.setOnClickListener { showCategoryDialog() }
        titleBar.centerSearchEditText.addTextChangedListener(object : TextWatcher {
            // Runs on every edit and refreshes all four tabs each time. The text is trimmed, so "
            // park " searches "park" and blank input becomes "".
            override fun afterTextChanged(s: Editable?) {
                keyword =  s.toString().trim()
                refreshFragments(true,1)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun initPager() {
        mTitles.clear()
        mFragments.clear()
        // Titles and fragments are paired by index. The title at index 0 heads the fragment built
        // with "searches[address]".
        mTitles.add("地址")
        mTitles.add("标题")
        mTitles.add("编号")
        mTitles.add("正文")
        // The key string becomes the fragment's type and is passed to the presenter as the field
        // to search.
        mFragments.add(SearchFragment.newInstance("searches[address]"))
        mFragments.add(SearchFragment.newInstance("searches[title]"))
        mFragments.add(SearchFragment.newInstance("searches[number]"))
        mFragments.add(SearchFragment.newInstance("searches[content]"))
        pagerAdapter = FragmentTabAdapter(supportFragmentManager,mTitles,mFragments)
        vPager.adapter = pagerAdapter


        val navigator = CommonNavigator(this)
        // Adjust mode spreads the four titles across the full width of the strip.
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
                // A tap on a title switches the pager. ViewPagerHelper.bind below moves the
                // indicator when the user swipes.
                textView.setOnClickListener { vPager.currentItem = index }
                return textView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // The underline is 50dp wide at all times, turned into pixels for the device's
                // density.
                indicator.lineWidth = DensityUtil.dp2px(context,50f)
                indicator.lineHeight = DensityUtil.dp2px(context,2f)
                indicator.setColors(ContextCompat.getColor(context,R.color.navigationbar_switch_line_color))
                return indicator
            }
        }
        magic_indicator.navigator = navigator
        ViewPagerHelper.bind(magic_indicator,vPager)
    }

    /**
     * Casts every entry to SearchFragment, which holds because initPager adds only SearchFragment
     * instances. Both callers pass refresh true and page 1, so a new query restarts each list.
     */
    private fun refreshFragments(refresh: Boolean, page: Int) {
        mFragments.forEach{
            (it as SearchFragment).search(refresh,page,categoriesId,categoryId,batchId,keyword)
        }
    }

    private fun showCategoryDialog() {
        // The listener is attached only when the dialog is first made, since the instance is
        // reused.
        if(categoryDialog == null){
            categoryDialog = CategoryFilterDialog.newInstance()
            categoryDialog?.listener = object : OnSubmitListener{
                override fun onSubmit(categoryId: String, categoriesId: String?, batchId: String) {
                    this@SearchActivity.categoryId = categoryId
                    // A null categoriesId becomes "", so the fragments' empty check reads it as no
                    // filter.
                    this@SearchActivity.categoriesId = categoriesId ?: ""
                    this@SearchActivity.batchId = batchId
                    refreshFragments(true,1)
                }

            }
        }

        val manager = supportFragmentManager
        // The tag names the dialog inside the support fragment manager.
        categoryDialog?.show(manager,"dialog_fragment_category")
    }
}
