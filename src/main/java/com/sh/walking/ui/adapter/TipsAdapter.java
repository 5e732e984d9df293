package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.sh.walking.R;
import com.sh.walking.response.RouteDetailResponse;

import java.util.List;

public class TipsAdapter extends a_2<RouteDetailResponse.TipsBean, b_2> {

    public TipsAdapter(@Nullable List<RouteDetailResponse.TipsBean> data) {
        super(R.layout.item_tips, data);
    }

    @Override
    protected void a(b_2 helper, RouteDetailResponse.TipsBean item) {
        // The prefix is the zero-based adapter position at bind time, so the third row reads "2/"
        // before its title.
        helper.a(R.id.title, helper.getAdapterPosition() + "/" + item.getTitle())
                .a(R.id.description, item.getDescription());
    }
}
