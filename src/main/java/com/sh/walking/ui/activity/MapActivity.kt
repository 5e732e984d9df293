package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.sh.walking.MapFragment
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.response.BuildingBean
import com.rallavex.commonwidget.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_map.*

/**
 * Holds the buildings passed in by start() and handed on to MapFragment.
 */
class MapActivity : BaseActivity() {
    private var buildings: ArrayList<BuildingBean>? = null

    override fun setContentView() {
        setContentView(R.layout.activity_map)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is read under the same "data" key that start() writes. A missing extra becomes
        // an empty list, so MapFragment always gets a non-null list.
        buildings = intent.getSerializableExtra("data") as ArrayList<BuildingBean>?
        if (buildings == null) {
            buildings = ArrayList()
        }
        setupTitleBar()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fl_container, MapFragment.newInstance(buildings!!))
            .commit()
    }

    private fun setupTitleBar() {
        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                // 2 is the title bar's back button
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    onBackPressed()
                }
            }
        })
    }

    companion object {
        fun start(activity: FragmentActivity, data: ArrayList<BuildingBean>) {
            val intent = Intent(activity, MapActivity::class.java)
            // onCreate reads the list back under this key.
            intent.putExtra("data", data)
            activity.startActivity(intent)
        }
    }
}
