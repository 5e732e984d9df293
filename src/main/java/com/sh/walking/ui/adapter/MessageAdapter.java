/*
 * Binds comment notification messages into rows: an unread dot, the commenter's avatar and
 * nickname, a relative time, and a preview of the comment that is either its image or its text.
 * Every value comes through item.getData(), which supplies userInfo and commentInfo.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.util.DateUtil;
import com.common.module.widget.CircleImageView;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.MessageBean;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> {


    public MessageAdapter(@Nullable List<MessageBean> data) {
        super(R.layout.item_my_message, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MessageBean item) {
        //  未读为0
        holder.setGone(R.id.dot,item.getIs_read()==0);
        CircleImageView avatar = holder.getView(com.modu.app.R.id.iv_head);
        // The avatar load passes ic_default_user to the loader along with the URL built from the
        // avatar field.
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getData().getUserInfo().getAvatar(),"file"),R.mipmap.ic_default_user,avatar);
        holder.setText(com.modu.app.R.id.tv_username, item.getData().getUserInfo().getNickname())
              .setText(com.modu.app.R.id.tv_time, DateUtil.getRelativeDay(item.getData().getCommentInfo().getCreate_time()));
        ImageView imageView =  holder.getView(com.modu.app.R.id.imageView);
        TextView textView = holder.getView(com.modu.app.R.id.textView);
        String imgUrl = ImageUrlUtils.parseFirstFullUrl(item.getData().getCommentInfo().getAtlas(), "file");
        // Exactly one of the two preview views is shown: with no image URL the text content
        // appears, otherwise the image does. Both branches set both visibilities because rows are
        // recycled.
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.getData().getCommentInfo().getContent());

        }else{
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            // Clearing the hidden text keeps a recycled row from holding the previous comment's
            // content.
            textView.setText("");
            ImageLoader.getInstance().loadImage(mContext, imgUrl,imageView);

        }
    }
}
