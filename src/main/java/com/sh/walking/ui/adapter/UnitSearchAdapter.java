package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.sh.walking.R;
import com.sh.walking.response.UnitSearchResponse;

import java.util.List;

/**
 * Search results in item_unit_search; each row shows only the unit title.
 */
public class UnitSearchAdapter extends a_2<UnitSearchResponse.ItemsBean, b_2> {

    public UnitSearchAdapter(@Nullable List<UnitSearchResponse.ItemsBean> data) {
        super(R.layout.item_unit_search, data);
    }

    @Override
    protected void a(b_2 helper, UnitSearchResponse.ItemsBean item) {
        helper.a(R.id.textView, item.getTitle());
    }
}
