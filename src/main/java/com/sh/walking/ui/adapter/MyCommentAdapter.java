/*
 * Binds the user's own comments into rows showing rating, author, date, like count, the commented
 * item's title and picture, and a comment body. A long body collapses to four lines and gets an
 * expand toggle. The showLabels flag, fixed at construction, picks one of two layouts for the item
 * block: category and action labels with a second rating bar, or the item's HTML content beside a
 * smaller picture. Overflow is estimated on each bind from the text width against a precomputed
 * content width.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.util.AppContextHolder;
import com.common.module.util.DensityUtil;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.MyCommentListResponse;
import com.sh.walking.util.DateUtils;
import com.sh.walking.util.ImageUrlUtils;
import com.rallavex.commonwidget.util.DimenUtil;

import java.util.List;

public class MyCommentAdapter extends BaseQuickAdapter<MyCommentListResponse.ItemsBean, BaseViewHolder> {

    /**
     * Usable text width in pixels: screen width minus 40dp. It is computed once from the
     * application context and used only to estimate line counts.
     */
    private int contentWidth;
    private final int collapsedMaxLines = 4;

    private boolean showLabels;
    

    public MyCommentAdapter(@Nullable List<MyCommentListResponse.ItemsBean> data, boolean showLabels) {
        super(R.layout.item_my_comment, data);

        this.showLabels = showLabels;

        contentWidth = (int) (DimenUtil.getScreenWidth(AppContextHolder.getContext()) - DensityUtil.dp2px(AppContextHolder.getContext(), 40));
    }

    @Override
    protected void convert(BaseViewHolder holder, MyCommentListResponse.ItemsBean item) {
        RatingBar ratingBar = holder.getView(com.modu.app.R.id.ratingBar);
        ratingBar.setRating(Float.valueOf(item.getScore()));
        holder.setText(com.modu.app.R.id.tv_username, item.getUserProfile().getNickname())
                .setText(com.modu.app.R.id.tv_date, DateUtils.formatSeconds(item.getCreate_time(),"yyyy-MM-dd HH:mm"))
                .setText(R.id.tv_comment, item.getContent())
                .setText(com.modu.app.R.id.tv_praise, item.getCount_like())
                .setText(R.id.contentName, item.getDataDetail().getTitle());
        final TextView contentView = holder.getView(R.id.tv_comment);
        final TextView expandView = holder.getView(R.id.tv_expand);
        // A recycled row may have been expanded, so each bind starts collapsed.
        contentView.setMaxLines(collapsedMaxLines);
        expandView.setText("展开全文");
        // The expand control shows only when the estimate exceeds the collapsed limit. Its
        // listener is replaced on each bind and captures this row's two views.
        if (isContentOverflow(contentView, item.getContent())) {
            expandView.setVisibility(View.VISIBLE);
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State is read back from the label text, so the literal compared here must
                    // match the one set on bind and in the collapse branch.
                    if (expandView.getText().toString().equals("展开全文")) {
                        contentView.setMaxLines(Integer.MAX_VALUE);
                        expandView.setText("收起");
                    }else {
                        contentView.setMaxLines(collapsedMaxLines);
                        contentView.setEllipsize(TextUtils.TruncateAt.END);
                        expandView.setText("展开全文");
                    }
                }
            });

        }else{
            expandView.setVisibility(View.GONE);
        }

        ImageView imageView =  holder.getView(R.id.picture);
        TextView label1 =  holder.getView(R.id.label1);
        TextView label2 = holder.getView(R.id.label2);
        // showLabels holds for the whole adapter, so every row takes the same branch.
        if (showLabels) {
            label2.setVisibility(View.VISIBLE);
            label1.setText(item.getDataDetail().getBuildingcategoryInfo().getTitle());
            label2.setText(item.getDataDetail().getAction());
            holder.getView(R.id.ll_score2).setVisibility(View.VISIBLE);
            RatingBar ratingBar2 = holder.getView(R.id.ratingBar2);
            ratingBar2.setRating(Float.valueOf(item.getDataDetail().getScore()));
        }else{
            // Item content is rendered as HTML into the first label, and the picture is resized to
            // 53 by 51 dp.
            label1.setText(Html.fromHtml(item.getDataDetail().getContent()));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = (int) DensityUtil.dp2px(mContext,53);
            layoutParams.height = (int) DensityUtil.dp2px(mContext,51);
        }

        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getDataDetail().getAtlas(), "file"),imageView);
    }

    // 按文字总宽度估算行数，判断是否超过折叠行数
    private boolean isContentOverflow(TextView textView,String text) {
        if (!TextUtils.isEmpty(text)) {
            float textLength = textView.getPaint().measureText(text);
            // Example: with a 1000px content width, text measuring 4500px gives 4.5 lines, which
            // is above 4, so it overflows. Text measuring exactly 4000px gives 4.0 and does not.
            // Empty or null text never counts as overflowing.
            float numOfLines = textLength / contentWidth;

            if (numOfLines > collapsedMaxLines) {
                return true;
            }
        }

        return false;
    }

}
