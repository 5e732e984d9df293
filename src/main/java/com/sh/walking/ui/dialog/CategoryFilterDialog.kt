/*
 * Side dialog in which the user toggles entries in three grids: types and areas fetched from the
 * API service, and a fixed list of five patch entries. On confirm it passes the selections to
 * listener as comma-joined strings. onViewCreated builds the adapters over the dialog's own lists
 * before starting the loads, so each loader's notifyDataSetChanged reaches an existing adapter. A
 * tap flips isSelect on the tapped item and redraws its grid. Selection lives only in the item
 * objects, so when onNext replaces a list it drops that list's selections.
 */
package com.sh.walking.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sh.walking.R
import com.sh.walking.base.BaseDialogFragment
import com.sh.walking.base.BasePresenter
import com.sh.walking.network.HttpUtils
import com.sh.walking.response.AreaBean
import com.sh.walking.response.AreaListResponse
import com.sh.walking.response.TypeBean
import com.sh.walking.response.TypeListResponse
import com.sh.walking.response.model.SimpleModel
import com.sh.walking.ui.adapter.AreaTypeAdapter
import com.sh.walking.ui.adapter.SearchTypeAdapter
import com.sh.walking.ui.adapter.TypeFilterAdapter
import kotlinx.android.synthetic.main.dialog_category.*
import rx.Subscriber

class CategoryFilterDialog : BaseDialogFragment() {
    private var types = ArrayList<TypeBean>()
    private var areas = ArrayList<AreaBean>()
    private var patches = ArrayList<SimpleModel>()
    private var typeAdapter: TypeFilterAdapter? = null
    private var areaAdapter: AreaTypeAdapter? = null
    private var patchAdapter: SearchTypeAdapter? = null
    /**
     * Receives the joined selections on confirm; when it is null, confirm only dismisses the
     * dialog.
     */
    var listener: OnSubmitListener? = null

    companion object {
        fun newInstance(): CategoryFilterDialog {
            return CategoryFilterDialog()
        }
    }

    override fun onStart() {
        super.onStart()

        val window = dialog.window
        // A transparent window background lets the inflated layout's own background show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)

        val params = window?.attributes
        window?.attributes?.gravity = Gravity.BOTTOM
        params?.gravity = Gravity.END
        // The width is a fixed 800 pixels whatever the display size, and the height fills the
        // screen.
        params?.width = 800
        params?.height = FrameLayout.LayoutParams.MATCH_PARENT

        // Assigning the attributes back is what applies these changes to the window.
        window?.attributes = params
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLists()
        // Category ids passed to the type and area requests.
        loadTypes("188")
        loadAreas("189")
        loadPatches()
    }

    private fun initLists() {
        // The lists and their click handlers are set up only when a context exists, but the
        // buttons below are wired either way.
        context?.let {
            recyclerView1.layoutManager =
                GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            typeAdapter = TypeFilterAdapter(types)
            recyclerView1.adapter = typeAdapter
            typeAdapter?.setOnItemClickListener { _, _, position ->
                if (typeAdapter == null || typeAdapter?.data == null) return@setOnItemClickListener
                // Toggles the selection in place, then redraws the whole grid so the item shows
                // its new state.
                typeAdapter?.data?.get(position)?.isSelect = !typeAdapter?.data?.get(position)?.isSelect!!
                typeAdapter?.notifyDataSetChanged()
            }

            recyclerView2.layoutManager =
                GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            areaAdapter = AreaTypeAdapter(areas)
            recyclerView2.adapter = areaAdapter
            areaAdapter?.setOnItemClickListener { _, _, position ->
                if (areaAdapter == null || areaAdapter?.data == null) return@setOnItemClickListener
                areaAdapter?.data?.get(position)?.isSelect = !areaAdapter?.data?.get(position)?.isSelect!!
                areaAdapter?.notifyDataSetChanged()
            }

            recyclerView3.layoutManager =
                GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            patchAdapter = SearchTypeAdapter(patches)
            recyclerView3.adapter = patchAdapter
            patchAdapter?.setOnItemClickListener { _, _, position ->
                if (patchAdapter == null || patchAdapter?.data == null) return@setOnItemClickListener
                patchAdapter?.data?.get(position)?.isSelect = !patchAdapter?.data?.get(position)?.isSelect!!
                patchAdapter?.notifyDataSetChanged()
            }
        }

        reset.setOnClickListener { }
        confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var typeStr = ""
                typeAdapter?.data?.forEach {
                    // Each selected id gets a leading comma, so types 3 and 7 give ",3,7" and no
                    // selection gives an empty string; areas and patches are joined the same way.
                    if (it.isSelect) typeStr += "," + it.id
                }
                var areaStr = ""
                areaAdapter?.data?.forEach {
                    if (it.isSelect) areaStr += "," + it.id
                }
                var patchStr = ""
                patchAdapter?.data?.forEach {
                    // Patch entries contribute dataId rather than id.
                    if (it.isSelect) patchStr += "," + it.dataId
                }

                // Arguments go in the order areas, types, patches, which differs from the order in
                // which they were built.
                listener?.onSubmit(areaStr, typeStr, patchStr)
                dismiss()
            }
        })
    }

    private fun loadTypes(categoryId: String) {
        // Only page 1 is requested, so the filter offers just the first page of types.
        HttpUtils.getInstance().apiService.getTypeList(categoryId, 1)
            .compose(BasePresenter.getTransformer())
            .subscribe(object : Subscriber<TypeListResponse>() {
                override fun onNext(typeListResponse: TypeListResponse) {
                    // Clearing before adding means a repeated onNext replaces the list rather than
                    // duplicating it, and it also resets any selections made.
                    types.clear()
                    types.addAll(typeListResponse.items)
                    typeAdapter?.notifyDataSetChanged()
                }

                override fun onCompleted() {

                }

                // On error the list keeps its current contents, which are empty on the first load.
                override fun onError(e: Throwable) {

                }
            })
    }

    private fun loadAreas(categoryId: String) {
        HttpUtils.getInstance().apiService.getAreaList(categoryId)
            .compose(BasePresenter.getTransformer())
            .subscribe(object : Subscriber<AreaListResponse>() {
                override fun onNext(areaListResponse: AreaListResponse) {
                    areas.clear()
                    areas.addAll(areaListResponse.items)
                    areaAdapter?.notifyDataSetChanged()
                }

                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    private fun loadPatches() {
        // Fills the fixed list synchronously after initLists, so the adapter already exists when
        // it is notified.
        patches.clear()
        patches.add(SimpleModel("第一批", "1053", false))
        patches.add(SimpleModel("第二批", "1075", false))
        patches.add(SimpleModel("第三批", "1076", false))
        patches.add(SimpleModel("第四批", "1077", false))
        patches.add(SimpleModel("第五批", "1078", false))
        patchAdapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
