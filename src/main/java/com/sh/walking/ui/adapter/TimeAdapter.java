package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.sh.walking.R;
import com.sh.walking.response.TimeListResponse;

import java.util.List;

/**
 * Lists time entries in item_time, one row per bean; only the bean's title is shown.
 */
public class TimeAdapter extends a_2<TimeListResponse.ItemsBean, b_2> {

    public TimeAdapter(@Nullable List<TimeListResponse.ItemsBean> data) {
        super(R.layout.item_time, data);
    }

    @Override
    protected void a(b_2 helper, TimeListResponse.ItemsBean bean) {
        helper.a(R.id.tv_time, bean.getTitle());

    }
}
