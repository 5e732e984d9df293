/*
 * Stand-in for MagicIndicator's BadgePagerTitleView (net.lucode.hackware.magicindicator): an inner title with a
 * badge view laid out by the x and y badge rules, measured from the inner title's text.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class BadgePagerTitleView extends FrameLayout implements IPagerTitleView {

    private IPagerTitleView innerPagerTitleView;
    private View badgeView;
    private BadgeRule xBadgeRule;
    private BadgeRule yBadgeRule;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    public void setInnerPagerTitleView(IPagerTitleView innerPagerTitleView) {
        if (this.innerPagerTitleView != null) {
            removeView((View) this.innerPagerTitleView);
        }
        this.innerPagerTitleView = innerPagerTitleView;
        addView((View) innerPagerTitleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Null reaches addView and throws here, where the library takes null to remove the badge.
     */
    public void setBadgeView(View badgeView) {
        if (this.badgeView != null) {
            removeView(this.badgeView);
        }
        this.badgeView = badgeView;
        addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public BadgeRule getXBadgeRule() {
        return xBadgeRule;
    }

    public void setXBadgeRule(BadgeRule xBadgeRule) {
        this.xBadgeRule = xBadgeRule;
        requestLayout();
    }

    public BadgeRule getYBadgeRule() {
        return yBadgeRule;
    }

    public void setYBadgeRule(BadgeRule yBadgeRule) {
        this.yBadgeRule = yBadgeRule;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a TextView title gets placed badges; the library measures content edges of any
        // IMeasurablePagerTitleView.
        if (badgeView == null || !(innerPagerTitleView instanceof TextView)) {
            return;
        }
        int x = xBadgeRule == null ? badgeView.getLeft() : anchor((TextView) innerPagerTitleView, xBadgeRule);
        int y = yBadgeRule == null ? badgeView.getTop() : anchor((TextView) innerPagerTitleView, yBadgeRule);
        badgeView.layout(x, y, x + badgeView.getMeasuredWidth(), y + badgeView.getMeasuredHeight());
    }

    /** The text's right or top edge in this view, plus the rule's offset. */
    private static int anchor(TextView title, BadgeRule rule) {
        Paint.FontMetrics metrics = title.getPaint().getFontMetrics();
        if (rule.getAnchor() == BadgeAnchor.CONTENT_RIGHT) {
            float textWidth = title.getPaint().measureText(title.getText().toString());
            return (int) (title.getLeft() + title.getWidth() / 2f + textWidth / 2) + rule.getOffset();
        }
        float textHeight = metrics.descent - metrics.ascent;
        return (int) (title.getTop() + title.getHeight() / 2f - textHeight / 2) + rule.getOffset();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onDeselected(index, totalCount);
        }
    }
}
