/*
 * Fills each search result row with the item's number, title and content, one text view per field,
 * with no formatting or conditional styling.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.SearchListResponse;

import java.util.List;

public class SearchResultAdapter extends BaseQuickAdapter<SearchListResponse.ItemsBean, BaseViewHolder> {

    public SearchResultAdapter(@Nullable List<SearchListResponse.ItemsBean> data) {
        super(R.layout.item_search, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchListResponse.ItemsBean item) {
        // The three setText calls are chained because each one returns the holder, so all three
        // fields are written on every bind.
        helper.setText(com.modu.app.R.id.tv_number, item.getNumber())
                .setText(com.modu.app.R.id.tv_title, item.getTitle())
                .setText(com.modu.app.R.id.tv_content, item.getContent());
    }
}
