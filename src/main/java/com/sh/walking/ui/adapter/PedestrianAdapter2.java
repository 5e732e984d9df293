/*
 * Lists saved pedestrians in rows that show a selection checkbox in edit mode, a delete icon in
 * delete mode, or neither. The two setters switch modes and rebind everything. convert derives
 * each row's checkbox state from membership in the caller's selection list.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.PedestrianListResponse;

import java.util.List;

public class PedestrianAdapter2 extends BaseQuickAdapter<PedestrianListResponse.ItemsBean, BaseViewHolder> {

    /**
     * The setters keep editMode and deleteMode from being true together: turning on either one
     * clears the other.
     */
    private boolean editMode;
    private boolean deleteMode;
    // 被选中的item
    private List<PedestrianListResponse.ItemsBean> selectedList;

    public PedestrianAdapter2(@Nullable List<PedestrianListResponse.ItemsBean> data) {
        super(R.layout.item_pedestrian, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, PedestrianListResponse.ItemsBean item) {
        CheckBox checkBox = holder.getView(R.id.checkbox);

        // contains relies on ItemsBean.equals, so whether a selected item matches by identity or
        // by content depends on that method. A null selection checks nothing.
        if (selectedList != null && selectedList.contains(item)) {
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }

        // Visibility trace: with edit only, the checkbox shows and delete is hidden; with delete
        // only, the checkbox is hidden and delete shows; with neither, the second block hides
        // both.
        if (editMode) {
            holder.getView(R.id.checkbox).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_delete).setVisibility(View.GONE);
        }else{
            holder.getView(R.id.checkbox).setVisibility(View.GONE);
        }

        if (deleteMode) {
            holder.getView(R.id.checkbox).setVisibility(View.GONE);
            holder.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
        }else if (!editMode) {
            holder.getView(R.id.checkbox).setVisibility(View.GONE);
            holder.getView(R.id.iv_delete).setVisibility(View.GONE);
        }

        holder.setText(com.modu.app.R.id.tv_name, item.getName())
              .setText(com.modu.app.R.id.tv_mobile, item.getCellphone())
              .setText(R.id.tv_idCard,item.getId_card());
        if (item.getGender().equals("male")) {
            holder.setText(R.id.tv_sex,"男");
        }else{
            holder.setText(R.id.tv_sex,"女");
        }

        // Both controls are registered on every bind, so their clicks reach the adapter's child
        // click listener.
        holder.addOnClickListener(R.id.checkbox);

        holder.addOnClickListener(R.id.iv_delete);
    }

    /**
     * Keeps a reference to the passed list rather than a copy. Edit mode turns on when edit is
     * true or the list is non-empty; with edit false and a null or empty list, the modes stay as
     * they were.
     */
    public void setSelectionData(List<PedestrianListResponse.ItemsBean> data,boolean edit) {
        selectedList = data;
        if (edit || data != null && data.size() > 0) {
            editMode = true;
            deleteMode = false;
        }

        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;

        if (deleteMode) {
            editMode = false;
        }

        notifyDataSetChanged();
    }
}
