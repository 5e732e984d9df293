/*
 * Hosts a two-tab comment screen for one item. onCreate reads the launching Intent's extras, then
 * builds a title bar and a ViewPager with two CommentFragment pages. Both pages get the same item
 * data and differ only in the last string passed to newInstance. A MagicIndicator navigator is
 * bound to the pager, so tapping a title switches pages and swiping moves the indicator.
 * Successful results delivered to this activity are forwarded to both fragments, and callers
 * launch it through the companion start methods, which write the extra keys onCreate reads.
 */
package com.sh.walking.ui.activity

import android.app.Activity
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
import kotlinx.android.synthetic.main.activity_comment.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class CommentActivity : BaseActivity() {


    /**
     * Defaults to true, and onCreate keeps it true when the extra is absent because
     * getBooleanExtra falls back to true.
     */
    private var canComment = true
    private var imageUrl: String? = null
    private var title: String? = null
    private var subTitle: String? = null
    private var dataId: String? = null
    private var cid: String? = null
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    private var pagerAdapter: FragmentTabAdapter? = null
    /**
     * Page selected at the end of initTabs; nothing here changes it, so the first tab, index 0, is
     * shown on open.
     */
    private var currentPage = 0
    /**
     * Held alongside the fragments list so onActivityResult can reach each page directly.
     */
    private var orderByLikeFragment: CommentFragment? = null
    private var orderByTimeFragment: CommentFragment? = null

    override fun setContentView() {
        setContentView(R.layout.activity_comment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These extra keys must match the ones written in startWithCommentFlag, or the values
        // arrive as their defaults.
        canComment = intent.getBooleanExtra("canComment", true)
        imageUrl = intent.getStringExtra("image")
        title = intent.getStringExtra("title")
        subTitle = intent.getStringExtra("subTitle")
        cid = intent.getStringExtra("cid")
        dataId = intent.getStringExtra("dataId")
        // initTabs must run after all extras are read, because it hands them to the fragments.
        initTitleBar()
        initTabs()
    }

    private fun initTitleBar() {
        titleBar.getCenterTextView().text = "评论"
        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                // Only the left button is handled; other title bar actions are ignored.
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    onBackPressed()
                }
            }
        })
    }

    private fun initTabs() {
        // Clearing first keeps titles and fragments at exactly two entries each if this runs
        // again, so their indices stay aligned for the adapter.
        titles.clear()
        fragments.clear()
        titles.add("按热度排序")
        titles.add("按时间排序")
        // The two pages get identical arguments except the final string, and they are added in the
        // same order as the titles above, so index 0 pairs with the first title and index 1 with
        // the second.
        orderByLikeFragment = CommentFragment.newInstance(canComment, imageUrl, title, subTitle, cid, dataId, "order[count_like]")
        orderByTimeFragment = CommentFragment.newInstance(canComment, imageUrl, title, subTitle, cid, dataId, "order[create_time]")
        fragments.add(orderByLikeFragment!!)
        fragments.add(orderByTimeFragment!!)
        pagerAdapter = FragmentTabAdapter(supportFragmentManager, titles, fragments)
        vPager.adapter = pagerAdapter

        val commonNavigator = CommonNavigator(this)
        // With adjust mode off, titles keep their own width instead of sharing the bar evenly.
        commonNavigator.setAdjustMode(false)
        commonNavigator.setScrollPivotX(0.25f)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = titles[position]
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.navigationbar_text_normal_color))
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.navigationbar_text_focus_color))
                // getDimension already returns pixels, so the unit must be PX; passing it as SP
                // would scale the size a second time.
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_14))
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Title clicks move the pager, while ViewPagerHelper.bind below moves the
                        // navigator on pager scrolls, so the two stay in step both ways.
                        this@CommentActivity.vPager.setCurrentItem(position)
                    }
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed width set below, 60 dp converted to
                // pixels, rather than at the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                indicator.setLineWidth(DensityUtil.dp2px(context, 60f).toFloat())
                indicator.setLineHeight(DensityUtil.dp2px(context, 2f).toFloat())
                indicator.setColors(ContextCompat.getColor(context, R.color.navigationbar_switch_line_color))
                return indicator
            }
        }
        magic_indicator.setNavigator(commonNavigator)
        // bind follows setNavigator so the indicator already has its navigator when page-scroll
        // callbacks arrive.
        ViewPagerHelper.bind(magic_indicator, vPager)
        vPager.setCurrentItem(currentPage)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped; an OK result reaches both fragments regardless
        // of its requestCode.
        if (Activity.RESULT_OK == resultCode) {
            orderByLikeFragment?.onActivityResult(requestCode, resultCode, data)
            orderByTimeFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        /**
         * Shortcut that always allows commenting by passing true for canComment.
         */
        fun start(activity: FragmentActivity,
                  image: String?,
                  title: String?,
                  subTitle: String?,
                  cid: String?,
                  dataId: String?) {
            startWithCommentFlag(activity, true, image, title, subTitle, cid, dataId)
        }

        fun startWithCommentFlag(activity: FragmentActivity,
                                 canComment: Boolean,
                                 image: String?,
                                 title: String?,
                                 subTitle: String?,
                                 cid: String?,
                                 dataId: String?) {
            // Null strings may be stored as extras, and onCreate then reads them back as null.
            val intent = Intent(activity, CommentActivity::class.java)
            intent.putExtra("canComment", canComment)
            intent.putExtra("image", image)
            intent.putExtra("title", title)
            intent.putExtra("subTitle", subTitle)
            intent.putExtra("cid", cid)
            intent.putExtra("dataId", dataId)
            activity.startActivity(intent)
        }
    }
}
