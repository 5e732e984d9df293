/*
 * Lists itinerary entries as one two-colour text built from a format resource.
 */
package com.sh.walking.ui.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.RouteDetailResponse;

import java.util.List;

public class TourIntroduceAdapter extends BaseQuickAdapter<RouteDetailResponse.TourItineraryBean, BaseViewHolder> {

    public TourIntroduceAdapter(@Nullable List<RouteDetailResponse.TourItineraryBean> data) {
        super(R.layout.item_tour_introduce, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RouteDetailResponse.TourItineraryBean item) {

        // Replaced by the styled text below.
        helper.setText(R.id.tv_content, item.getTitle());

        // The colouring assumes the formatted text starts with the title. For a title of length 1,
        // character 0 gets #333333 and the rest #666666. getTitle must be non-null.
        String format = String.format(mContext.getString(R.string.tour_content), item.getTitle(), item.getDescription());
        SpannableString spannableString = new SpannableString(format);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, item.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), item.getTitle().length(), format.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.tv_content, spannableString);
    }
}
