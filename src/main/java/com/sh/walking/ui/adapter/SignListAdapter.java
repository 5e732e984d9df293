/*
 * Binds a training sign-up entry to a row with an end marker, title, address and a time span built
 * from two timestamp strings. Both strings are parsed with the same seconds-precision pattern. The
 * start is shown with date and minutes, the end with only hour and minute, and the two are joined
 * by the time_split template.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.SignItemBean;
import com.sh.walking.util.DateUtils;

import java.text.ParseException;
import java.util.List;

public class SignListAdapter extends BaseQuickAdapter<SignItemBean, BaseViewHolder> {

    public SignListAdapter(@Nullable List<SignItemBean> data) {
        super(R.layout.item_sign, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SignItemBean item) {
        // setVisible switches between visible and invisible, so the end marker keeps its space in
        // the row when it is hidden.
        helper.setVisible(R.id.tv_end, item.isIsEnd());
        helper.setText(com.modu.app.R.id.tv_title, item.getTitle())
                .setText(com.modu.app.R.id.tv_address, item.getAddress());
        try {
            long startMillis = DateUtils.parseToMillis(item.getTraining_start_time(), "yyyy-MM-dd HH:mm:ss");
            // If either string fails to parse, the whole time text is skipped, because both parses
            // run before the single setText.
            long endMillis = DateUtils.parseToMillis(item.getTraining_end_time(), "yyyy-MM-dd HH:mm:ss");
            helper.setText(com.modu.app.R.id.tv_time, String.format(mContext.getString(R.string.time_split),
                    DateUtils.formatMillis(startMillis, "yyyy-MM-dd HH:mm"),
                    DateUtils.formatMillis(endMillis, "HH:mm")));
        } catch (ParseException e) {
            // On a parse failure tv_time is cleared, so a recycled row does not keep the previous
            // item's time.
            helper.setText(com.modu.app.R.id.tv_time, "");
            Log.e("SignListAdapter", e.getMessage());
        }
    }
}
