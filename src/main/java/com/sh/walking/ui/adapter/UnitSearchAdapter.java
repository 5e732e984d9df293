/*
 * Shows unit search results, one row per item, with only its title in textView.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.UnitSearchResponse;

import java.util.List;

public class UnitSearchAdapter extends BaseQuickAdapter<UnitSearchResponse.ItemsBean, BaseViewHolder> {

    public UnitSearchAdapter(@Nullable List<UnitSearchResponse.ItemsBean> data) {
        super(R.layout.item_unit_search, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UnitSearchResponse.ItemsBean item) {
        helper.setText(R.id.textView, item.getTitle());
    }
}
