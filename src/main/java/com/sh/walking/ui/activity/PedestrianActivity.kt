/*
 * Shows the pedestrian list that the presenter loads, and lets the user select, edit, delete or
 * add entries. onCreate reads the launch extras, creates the presenter and wires the title bar and
 * list, then requests the data. The presenter callbacks refill the shared items list that the
 * adapter renders. When opened from route planning, tapping a row returns that entry as the
 * result; otherwise the row opens the edit screen, and coming back from add or edit reloads the
 * list.
 */
package com.sh.walking.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.util.DensityUtil
import com.common.module.util.ToastUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.inerface.PedestrianView
import com.sh.walking.presenter.PedestrianPresenter
import com.sh.walking.response.PedestrianListResponse
import com.sh.walking.ui.adapter.PedestrianAdapter2
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.activity_my_pedestrian.*

class PedestrianActivity : BaseActivity(),PedestrianView{

    private var adapter:PedestrianAdapter2? = null
    // Created in onCreate before any list wiring, so calls on it are null-safe only as a
    // formality.
    private var presenter:PedestrianPresenter? = null

    private var fromRoute = false //是否是从路径规划界面跳转过来的，是的话列表选中多选框

    // Never null after onCreate: a missing or mistyped extra leaves it as an empty list.
    private var selectData:ArrayList<PedestrianListResponse.ItemsBean>? = null //传递的已经选中的行人实体

    // The same instance is handed to the adapter, so onGetSuccess must mutate it in place rather
    // than reassign it, or the adapter would keep showing the old list.
    private var items:ArrayList<PedestrianListResponse.ItemsBean> = ArrayList()

    companion object {

        fun start(activity:FragmentActivity){
            activity.startActivity(Intent(activity,PedestrianActivity::class.java))
        }

        // The extra keys here must match the ones onCreate reads; the caller receives the tapped
        // entry under "bean" with RESULT_OK.
        fun startForResult(activity:FragmentActivity,fromRoute:Boolean,selectData:ArrayList<PedestrianListResponse.ItemsBean>,requestCode:Int){
            val intent = Intent(activity,PedestrianActivity::class.java)
            intent.putExtra("fromRoute",fromRoute)
            intent.putExtra("selectData",selectData)
            activity.startActivityForResult(intent,requestCode)
        }

    }

    override fun onTokenInvalidate() {
        // Clears the loading state before showing the dialog; confirming it opens login and closes
        // this screen.
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
            override fun onConfirm() {
                LoginActivity.start(this@PedestrianActivity)
                finish()
            }
        })
    }

    override fun setContentView() {
        setContentView(R.layout.activity_my_pedestrian)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromRoute = intent.getBooleanExtra("fromRoute",false)
        try {
           // When the extra is absent, casting null to this non-null type throws, the catch
           // swallows it, and the check below substitutes an empty list.
           selectData = intent.getSerializableExtra("selectData") as ArrayList<PedestrianListResponse.ItemsBean>
        }catch (e:Exception){}
        if(selectData == null){
            selectData = ArrayList()
        }
        // The presenter must exist before initRecyclerView, whose click handlers call it, and the
        // load runs last so the adapter is already attached.
        presenter = PedestrianPresenter(this,this)
        initTitleBar()
        initRecyclerView()
        presenter?.loadPedestrians()
    }

    private fun initTitleBar() {
        titleBar.setListener(CommonTitleBar.OnTitleBarListener { view, i, s ->
            // 2: left back button
            if (i == CommonTitleBar.ACTION_LEFT_BUTTON)
                onBackPressed()
        })
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        adapter = PedestrianAdapter2(items)
        // The add button is a footer, so it always sits below the rows.
        adapter?.addFooterView(createAddButton())
        recyclerView.adapter = adapter
        adapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { baseQuickAdapter, view, position ->
            if(view.id == R.id.checkbox){
                // Flips the flag on the bean itself; no notify call follows here.
                adapter?.data!![position].isSelect = !adapter?.data!![position].isSelect
            }else if(view.id == R.id.iv_delete){
                // Only the id is sent; onDeleteSuccess then reloads the whole list.
                presenter?.deletePedestrian(adapter?.data!![position].id)
            }
        })
        adapter?.setSelectionData(selectData,fromRoute)
        adapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener{baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int ->
            if(fromRoute){
                val intent = Intent()
                intent.putExtra("bean",adapter?.data!![i])
                setResult(Activity.RESULT_OK,intent)
                finish()
            }else{
                // Request code 2001 is one of the two that onActivityResult answers with a reload.
                ModifyPedestrianActivity.start(this,adapter?.data!![i],2001)
            }

        })
        // Returning true consumes the long press, so the plain item click does not also fire.
        adapter?.setOnItemLongClickListener(BaseQuickAdapter.OnItemLongClickListener{ baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int ->
            adapter?.setDeleteMode(true)
            true
        })
    }

    override fun onGetSuccess(response: PedestrianListResponse) {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        items.clear()
        // Replaces the contents in place; for example, 3 old rows and a 5-item response leave
        // exactly 5 rows.
        items.addAll(response.items as ArrayList<PedestrianListResponse.ItemsBean>)
        adapter?.notifyDataSetChanged()
    }

    override fun onGetFailed() {
        // Failure only ends the loading state; the rows from the previous load stay visible.
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
    }

    override fun onDeleteSuccess() {
        ToastUtil.show("删除成功")
        presenter?.loadPedestrians()
    }

    override fun onDeleteFailed() {

    }

    // Builds the footer in code: 20dp side margins and a 40dp-high centred label, while the 15
    // vertical padding is in raw pixels rather than dp.
    private fun createAddButton():View{
        val layout = LinearLayout(this)

        val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.marginStart = DensityUtil.dp2px(this, 20f).toInt()
        lp.marginEnd = DensityUtil.dp2px(this, 20f).toInt()
        layout.layoutParams = lp

        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.F6A651))
        layout.setPadding(0, 15, 0, 15)

        val button = TextView(this)
        button.setSingleLine()
        button.gravity = Gravity.CENTER
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_14))
        button.setText(R.string.add_pedestrian)
        button.setTextColor(ContextCompat.getColor(this, R.color.white))
        button.gravity = Gravity.CENTER
        button.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  DensityUtil.dp2px(this, 40f).toInt())
        layout.addView(button)

        layout.setOnClickListener(View.OnClickListener {
            // Request code 1001 ties this launch to the reload in onActivityResult.
            AddPedestrianActivity.start(this@PedestrianActivity,1001)
        })
        return layout
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code reloads, including a cancelled add or edit.
        if(requestCode == 1001 || requestCode == 2001){
            presenter?.loadPedestrians()
        }
    }


}
