/*
 * Renders comment rows: nickname, formatted creation time, text with an expand/collapse toggle,
 * avatar, a nested three-column image grid, an optional rating and the like count and state. Long
 * text is found by measuring it against a one-line width estimated once in the constructor, and
 * the toggle's label text is itself the state its click handler reads. setShowScore switches the
 * rating section for every row and rebinds them. Taps on the like view are registered as child
 * clicks, so the host handles them through the base adapter's child-click listener.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.util.AppContextHolder;
import com.common.module.util.DensityUtil;
import com.common.module.widget.CircleImageView;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.CommentBean;
import com.sh.walking.ui.image.ImagePagerActivity;
import com.sh.walking.util.DateUtils;
import com.sh.walking.util.ImageUrlUtils;
import com.rallavex.commonwidget.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<CommentBean, BaseViewHolder> {

    /**
     * Collapsed height in lines, and also the line threshold isTextLong compares against.
     */
    private final int maxLines = 4;
    /**
     * Estimated pixel width of one comment line: screen width minus 40dp. It is set once here and
     * read only by isTextLong.
     */
    private int textWidth;

    private boolean showScore = false;

    public CommentAdapter(@Nullable List<CommentBean> data) {
        super(R.layout.item_comment, data);
        textWidth = (int) (DimenUtil.getScreenWidth(AppContextHolder.getContext()) - DensityUtil.dp2px(AppContextHolder.getContext(), 40.0F));

    }

    @Override
    protected void convert(BaseViewHolder helper, CommentBean item) {

        helper.setText(R.id.tv_username, item.getUserProfile().getNickname())
                .setText(R.id.tv_date, DateUtils.formatSeconds(item.getCreate_time(), "yyyy-MM-dd HH:mm"))
                .setText(R.id.tv_comment, item.getContent());

        TextView tvComment = helper.getView(R.id.tv_comment);
        TextView tvExpand = helper.getView(R.id.tv_expand);

        // A recycled row may have been expanded, so each bind starts collapsed.
        tvComment.setMaxLines(maxLines);
        tvExpand.setText("展开全文");
        if (isTextLong(tvComment, item.getContent())) {
            // 显示
            tvExpand.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind and decides by the current label, so the
            // label strings set here and compared below must stay identical.
            tvExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tvExpand.getText().toString().equals("展开全文")) {
                        tvComment.setMaxLines(Integer.MAX_VALUE);
                        tvExpand.setText("收起");
                    } else {
                        tvComment.setMaxLines(maxLines);
                        // Collapsing restores end ellipsis so the cut-off text ends in an
                        // ellipsis.
                        tvComment.setEllipsize(TextUtils.TruncateAt.END);
                        tvExpand.setText("展开全文");
                    }
                }
            });
        } else {
            // 隐藏
            tvExpand.setVisibility(View.GONE);
        }

        // 头像
        CircleImageView civ = helper.getView(R.id.iv_head);
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getUserProfile().getAvatar(), "file"), R.mipmap.ic_default_user, civ);

        //设置图片
        RecyclerView imgRecyclerView = helper.getView(R.id.image_recyclerView);
        String imgAlbum = item.getAtlas();
        // A null or empty parse result makes setImages hide the grid for this row.
        setImages(imgRecyclerView, ImageUrlUtils.parseAllFullUrls(imgAlbum, "file"));

        //评分
        if (showScore) {
            helper.getView(R.id.ll_score).setVisibility(View.VISIBLE);
            RatingBar ratingBar = helper.getView(R.id.ratingBar);
            ratingBar.setRating(item.getScore());
        } else {
            helper.getView(R.id.ll_score).setVisibility(View.GONE);
        }

        // 点赞
        TextView tvPraise = helper.getView(R.id.tv_praise);
        tvPraise.setText(String.valueOf(item.getCount_like()));
        // Only registers the view; the like action itself is left to the host's child-click
        // handler.
        helper.addOnClickListener(R.id.tv_praise);

        setPraiseState(tvPraise, item.get_userRelations().isLike());
    }

    private void setPraiseState(TextView textView, boolean isPraise) {
        if (isPraise) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise_focus, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise, 0, 0, 0);
        }
    }

    /**
     * Builds a fresh grid manager and SingleImageAdapter on every bind. The list passed in must be
     * an ArrayList, because the click handler casts it for ImagePagerActivity, which opens at the
     * tapped position.
     */
    private void setImages(RecyclerView imgRecyclerView, List<String> imgAlbum) {
        if (imgAlbum == null || imgAlbum.size() == 0) {
            imgRecyclerView.setVisibility(View.GONE);
            return;
        }
        imgRecyclerView.setVisibility(View.VISIBLE);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false);
        imgRecyclerView.setLayoutManager(gridLayoutManager);
        SingleImageAdapter imageAdapter = new SingleImageAdapter(imgAlbum);
        imgRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ImagePagerActivity.start(mContext, (ArrayList<String>) imgAlbum, position);
            }
        });
    }

    /**
     * Rebinds all rows so the rating section appears or disappears at once.
     */
    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
        notifyDataSetChanged();
    }

    /**
     * Estimates the line count as the single-line text width divided by textWidth. For a 1080px
     * screen at density 3, textWidth is 1080 - 120 = 960. Text measuring 4000px gives 4.17 > 4, so
     * it is long; 3800px gives 3.96, so it is not. Empty or null text is never long.
     */
    private boolean isTextLong(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if ((textView.getPaint().measureText(text) / textWidth) > maxLines) {
            return true;
        } else {
            return false;
        }
    }
}
