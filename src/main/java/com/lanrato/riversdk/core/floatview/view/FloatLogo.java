/*
 * Builds the float button as a FrameLayout that stacks the logo, an edge image that replaces the
 * logo in the half-hidden states, and a red point on top. The Builder fills one Params in dp, and
 * the constructor converts it to pixels. setState swaps the logo and the edge image, and refresh
 * moves the red point to a corner and then reapplies the state. setRedPointState records whether
 * the point is wanted. All three end in updateRedPoint, which shows the point only when it is
 * wanted and the state is 1.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * 浮标主按钮: logo(服务器给了图片链接就加载它), 贴边半隐藏的左/右图, 右上或左上角的红点。
 * 状态 1 正常, 2 靠左半隐藏, 3 靠右半隐藏。
 */
public class FloatLogo extends FrameLayout {
    private final Params mParams;
    private final ImageView mLogoView;
    private final ImageView mHideView;
    private final ImageView mRedPointView;
    /**
     * Starts at 1, and refresh reapplies whatever state is current.
     */
    private int mState = 1;
    /**
     * Stays false until setRedPointState(true), so a new logo shows no red point.
     */
    private boolean mShowRedPoint;

    /**
     * 尺寸都以dp计
     */
    public static class Params {
        private String logoResName;
        private int logoSize;
        private String hideLeftLogoResName;
        private String hideRightLogoResName;
        private String redPointPicResName;
        private int redPointMargin;
        private int redPointSize;
        private String logoImgUrl;

        public int getLogoSize() {
            return logoSize;
        }
    }

    public static class Builder {
        /**
         * Every setter writes into this one Params, so two logos built from one Builder share it.
         */
        private final Params params = new Params();

        public Builder setLogoResName(String name) {
            params.logoResName = name;
            return this;
        }

        public Builder setLogoParams(int sizeDp) {
            params.logoSize = sizeDp;
            return this;
        }

        public Builder setHideLeftLogoResName(String name) {
            params.hideLeftLogoResName = name;
            return this;
        }

        public Builder setHideRightLogoResName(String name) {
            params.hideRightLogoResName = name;
            return this;
        }

        public Builder setRedPointPicResName(String name) {
            params.redPointPicResName = name;
            return this;
        }

        public Builder setRedPointMargin(int marginDp) {
            params.redPointMargin = marginDp;
            return this;
        }

        public Builder setRedPointParams(int sizeDp) {
            params.redPointSize = sizeDp;
            return this;
        }

        public Builder setLogoImgUrl(String url) {
            params.logoImgUrl = url;
            return this;
        }

        public FloatLogo build(Context context) {
            return new FloatLogo(context, params);
        }
    }

    private FloatLogo(Context context, Params params) {
        super(context);
        mParams = params;
        // The logo and the edge view both get this square size in pixels.
        int size = DisPlayUtil.dpToPx(context, params.logoSize);
        // The drawable is also Glide's placeholder, error and fallback image, so a load from a
        // failing or null URL still shows it.
        int logoId = ResourceUtils.getDrawableId(context, params.logoResName);
        mLogoView = new ImageView(context);
        mLogoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (StringUtils.isNotEmpty(params.logoImgUrl)) {
            Glide.with(context).load(params.logoImgUrl)
                    .apply(new RequestOptions().placeholder(logoId).error(logoId).fallback(logoId).fitCenter())
                    .into(mLogoView);
        } else {
            mLogoView.setImageResource(logoId);
        }
        // Children are added in the order logo, edge image, red point. FrameLayout draws later
        // children above earlier ones, so the point sits over both.
        addView(mLogoView, new LayoutParams(size, size));

        mHideView = new ImageView(context);
        mHideView.setVisibility(View.GONE);
        addView(mHideView, new LayoutParams(size, size));

        mRedPointView = new ImageView(context);
        mRedPointView.setImageResource(ResourceUtils.getDrawableId(context, params.redPointPicResName));
        mRedPointView.setVisibility(View.GONE);
        int pointSize = DisPlayUtil.dpToPx(context, params.redPointSize);
        addView(mRedPointView, new LayoutParams(pointSize, pointSize));
        // Puts the point at top right and applies state 1: the logo is visible, and the edge image
        // and the point are hidden.
        refresh(1);
    }

    public Params getParams() {
        return mParams;
    }

    /**
     * Only 2 and 3 show an edge image, and any other value shows the logo. The red point still
     * needs exactly 1, so setState(4) gives a logo without its point.
     */
    public void setState(int state) {
        mState = state;
        if (state == 2 || state == 3) {
            String name = state == 2 ? mParams.hideLeftLogoResName : mParams.hideRightLogoResName;
            mHideView.setImageResource(ResourceUtils.getDrawableId(getContext(), name));
            mHideView.setVisibility(View.VISIBLE);
            mLogoView.setVisibility(View.GONE);
        } else {
            mHideView.setVisibility(View.GONE);
            mLogoView.setVisibility(View.VISIBLE);
        }
        updateRedPoint();
    }

    /**
     * 红点放在离屏幕边远的那一角: 靠左(1)时在右上, 靠右(2)时在左上
     */
    public void refresh(int position) {
        LayoutParams lp = (LayoutParams) mRedPointView.getLayoutParams();
        int margin = DisPlayUtil.dpToPx(getContext(), mParams.redPointMargin);
        // Position 2 puts the point at top left, and any other value puts it at top right. For
        // example, refresh(1) with a 3 dp margin gives top and right margins of 3 dp and a left
        // margin of 0.
        lp.gravity = Gravity.TOP | (position == 2 ? Gravity.LEFT : Gravity.RIGHT);
        lp.topMargin = margin;
        // The margin on the unused side is set to zero, so moving the point to the other side does
        // not keep the old side's offset.
        lp.leftMargin = position == 2 ? margin : 0;
        lp.rightMargin = position == 2 ? 0 : margin;
        mRedPointView.setLayoutParams(lp);
        setState(mState);
    }

    public void setRedPointState(boolean show) {
        mShowRedPoint = show;
        updateRedPoint();
    }

    private void updateRedPoint() {
        mRedPointView.setVisibility(mShowRedPoint && mState == 1 ? View.VISIBLE : View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
