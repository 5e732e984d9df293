/*
 * Binds saved persons into rows where the ID card number starts masked and an eye icon toggles it
 * to full and back. The toggle state lives in a tag on the ID card view and is reset on each bind.
 * The click listener built on each bind captures this row's holder, view and item.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.util.MaskUtil;
import com.sh.walking.R;
import com.sh.walking.response.PedestrianListResponse;

import java.util.List;

public class PersonAdapter extends BaseQuickAdapter<PedestrianListResponse.ItemsBean, BaseViewHolder> {


    public PersonAdapter(@Nullable List<PedestrianListResponse.ItemsBean> data) {
        super(R.layout.item_person, data);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final PedestrianListResponse.ItemsBean item) {
        final TextView idCardView = holder.getView(R.id.tv_idCard);
        // R.layout.activity_about serves only as a unique tag key. Resetting to "hide" and the
        // closed eye on every bind matches the masked text set below on recycled views.
        idCardView.setTag(R.layout.activity_about,"hide");
        holder.setImageResource(R.id.iv_hide,R.mipmap.icon_eye_show);
        holder.setText(com.modu.app.R.id.tv_name, item.getName())
              .setText(com.modu.app.R.id.tv_mobile, String.format(mContext.getString(R.string.mobile), item.getCellphone()))
              .setText(R.id.tv_idCard, String.format(mContext.getString(R.string.id_card), MaskUtil.maskIdCard(item.getId_card())));
        if (item.getGender().equals("male")) {
            holder.setText(R.id.tv_sex,"男");
        }else{
            holder.setText(R.id.tv_sex,"女");
        }
        // delete and iv_hide are registered for the adapter's child clicks, and iv_hide then also
        // gets its own listener below for the toggle.
        holder.addOnClickListener(R.id.delete).addOnClickListener(R.id.iv_hide);

        holder.getView(R.id.iv_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is cast to String, so it must have been set on bind before any click.
                // From the hide state the click sets icon_eye_hide and the unmasked number;
                // otherwise it goes back to icon_eye_show and the masked number.
                if (((String)idCardView.getTag(R.layout.activity_about)).equals("hide")) {
                    holder.setImageResource(R.id.iv_hide,R.mipmap.icon_eye_hide);
                    idCardView.setTag(R.layout.activity_about,"show");
                    idCardView.setText(String.format(mContext.getString(R.string.id_card),item.getId_card()));

                }else{
                    holder.setImageResource(R.id.iv_hide,R.mipmap.icon_eye_show);

                    idCardView.setTag(R.layout.activity_about,"hide");
                    idCardView.setText(String.format(mContext.getString(R.string.id_card),MaskUtil.maskIdCard(item.getId_card())));
                }
            }
        });
    }
}
