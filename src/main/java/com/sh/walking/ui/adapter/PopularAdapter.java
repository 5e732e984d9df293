/*
 * Binds buildings into rows with name, category, counts of likes, collections and comments, a
 * subtitle and a thumbnail, plus a delete icon shown only in delete mode. Two helpers set the left
 * drawable of the like and collection counts from the current user's relations. Every row's delete
 * icon is registered for child clicks.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.BuildingBean;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class PopularAdapter extends BaseQuickAdapter<BuildingBean, BaseViewHolder> {

    private boolean deleteMode = false;

    public PopularAdapter(@Nullable List<BuildingBean> data) {
        super(R.layout.item_popular, data);
    }

    /**
     * Changing the mode rebinds all rows, because convert is what shows or hides each delete icon.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean getDeleteMode() {
        return deleteMode;
    }

    @Override
    protected void convert(BaseViewHolder holder, BuildingBean item) {
        if (deleteMode) {
            holder.setVisible(R.id.iv_delete,true);
        }else{
            holder.setVisible(R.id.iv_delete,false);
        }

        // Like and collection counts are converted to strings here; the comment count is passed to
        // setText as returned.
        holder.setText(com.modu.app.R.id.tv_name, item.getTitle())
              .setText(R.id.tv_site, item.getBuildingcategoryInfo().getTitle())
              .setText(R.id.tv_num_zan, String.valueOf(item.getCount_user_relations().getZan()))
              .setText(R.id.tv_num_collection, String.valueOf(item.getCount_user_relations().getCollection()))
              .setText(R.id.tv_num_comment, item.getCommentCount());

        // The icons follow the user relations; without them they show neither liked nor
        // collected, so a recycled row does not keep the previous item's icons.
        TextView collection = holder.getView(R.id.tv_num_collection);
        TextView like = holder.getView(R.id.tv_num_zan);
        if (item.get_userRelations() != null) {
            updateCollectionIcon(collection,item.get_userRelations().isCollection());
            updatePraiseIcon(like,item.get_userRelations().isPraise());
        } else {
            updateCollectionIcon(collection,false);
            updatePraiseIcon(like,false);
        }
        // The subtitle uses the category title and falls back to s_title when no category info is
        // attached.
        if (item.getCategoryInfo() != null) {
            holder.setText(com.modu.app.R.id.tv_sub_title, item.getCategoryInfo().getTitle());
        }else{
            holder.setText(com.modu.app.R.id.tv_sub_title, item.getS_title());
        }

        ImageView image = holder.getView(com.modu.app.R.id.image);
        // default_img_list is passed to the loader together with the thumbnail URL.
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"),R.mipmap.default_img_list, image);
        holder.addOnClickListener(R.id.iv_delete);
    }

    /**
     * Each helper replaces all four compound drawables and sets only the left one, so the top,
     * right and bottom stay empty.
     */
    private void updateCollectionIcon(TextView collectionView, boolean isCollection) {
        if (isCollection) {
            collectionView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like_focus,0,0,0);

        }else{
            collectionView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like,0,0,0);
        }
    }

    /**
     * Same pattern as the collection helper, with the praise icons on the like count.
     */
    private void updatePraiseIcon(TextView praiseView, boolean isPraise) {
        if (isPraise) {
            praiseView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise_focus,0,0,0);
        }else{
            praiseView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise,0,0,0);
        }
    }
}
