/*
 * Draws one slice of a fan-shaped menu and places that slice's icon, name and red dot inside it.
 * The constructor stores the center, radius and angles. init builds the paint and two bounding
 * squares from them, and initView inflates the single child from the bound MenuFunctionInfo.
 * onDraw paints a translucent wedge with its inner third cleared, plus an outline and an outer
 * ring, while onLayout centers the child on the slice's middle angle. updatePosition changes the
 * center and angles and rebuilds the squares but keeps the radius. With a radius of zero or less,
 * neither drawing nor child placement happens.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * 扇形布局子item view
 */
public class MenuItemView extends FrameLayout {
    public static final String TAG = "MenuItem";
    /**
     * 红点视图tag
     */
    public static final String RED_POINT = "RED_POINT";
    /**
     * item内容背景透明度
     */
    public static final int CONTENT_ALPHA = 178;
    /**
     * 边框线透明度
     */
    public static final int STROKE_ALPHA = 10;
    /**
     * 外圈透明度
     */
    public static final int OUTSIDE_CIRCLE_ALPHA = 26;

    /**
     * 中心x,y坐标
     */
    private float mCenterX, mCenterY;

    /**
     * 扇形半径
     */
    private float mRadius = 0;

    /**
     * 起始角度
     */
    private float mStartAngle = 0;

    /**
     * 滑动角度
     */
    private float mSweepAngle = 0;

    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * 绘制扇形矩形区域
     */
    private RectF mOval;

    /**
     * Square with half-side mRadius / 3 around the same center; drawArc erases the part of the
     * slice inside it, which leaves a ring segment.
     */
    private RectF mInsideOval;

    /**
     * 绑定的数据
     */
    private MenuFunctionInfo mMenuFunctionInfo;

    /**
     * Fields are assigned before init because init derives both squares from them;
     * setWillNotDraw(false) is needed because a FrameLayout otherwise skips onDraw.
     */
    public MenuItemView(Context context, float radius, float centerX, float centerY, float startAngle, float sweepAngle, MenuFunctionInfo menuFunctionInfo) {
        super(context);

        setPadding(0, 0, 0, 0);
        setWillNotDraw(false);
        mRadius = radius;
        mCenterX = centerX;
        mCenterY = centerY;
        mStartAngle = startAngle;
        mSweepAngle = sweepAngle;
        mMenuFunctionInfo = menuFunctionInfo;
        init(context);
        initView(menuFunctionInfo);
    }


    /**
     * With null info no child is added, so onLayout places nothing and only the slice itself is
     * drawn.
     */
    private void initView(MenuFunctionInfo menuFunctionInfo) {
        if (menuFunctionInfo == null) {
            return;
        }
        ViewGroup view = (ViewGroup) View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "a1_floatview_circle_menu_item"), null);
        ImageView ivRedPoint = view.findViewById(ResourceUtils.getResourceId(getContext(), "iv_red_point"));
        ivRedPoint.setTag(RED_POINT);
        ImageView iconImageView = view.findViewById(ResourceUtils.getResourceId(getContext(), "iv_icon"));
        TextView tvName = view.findViewById(ResourceUtils.getResourceId(getContext(), "tv_name"));

        setMenuIconRes(iconImageView, menuFunctionInfo.getFUNCTION_ICON());
        tvName.setText(menuFunctionInfo.getFUNCTION_NAME());
        // 是否显示红点
        if ("1".equals(menuFunctionInfo.getHAS_RED_POINT())) {
            // Only the exact string "1" shows the dot; INVISIBLE keeps the dot's space, so the
            // icon and name do not shift.
            ivRedPoint.setVisibility(View.VISIBLE);
        } else {
            ivRedPoint.setVisibility(View.INVISIBLE);
        }
        setTag(menuFunctionInfo.getFUNCTION_NAME());
        addView(view);
    }


    private void setMenuIconRes(ImageView iconImageView, String imageUrl) {
        if (iconImageView != null) {
            // default icon
            int defaultIconId = ResourceUtils.getDrawableId(getContext(), "a1_sdk_floatview_user");
            // Without a URL the default drawable is set directly; with one, Glide shows the
            // default while loading, on failure and for a null model.
            if (StringUtils.isNotEmpty(imageUrl)) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(defaultIconId).error(defaultIconId).fallback(defaultIconId)
                        .centerCrop().fitCenter();
                Glide.with(getContext()).load(imageUrl).apply(requestOptions).into(iconImageView);
            } else {
                iconImageView.setImageResource(defaultIconId);
            }
        }
    }

    public MenuFunctionInfo getMenuFunctionInfo() {
        return mMenuFunctionInfo;
    }

    public float getStartAngle() {
        return mStartAngle;
    }

    public float getSweepAngle() {
        return mSweepAngle;
    }

    /**
     * Called from the constructor after the geometry fields are set. Example: center (100, 100)
     * and radius 90 give mOval (10, 10, 190, 190) and mInsideOval (70, 70, 130, 130).
     */
    public void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // 颜色分开的矩形
        mOval = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);

        // 透明矩形
        mInsideOval = new RectF(mCenterX - mRadius / 3, mCenterY - mRadius / 3, mCenterX + mRadius / 3, mCenterY + mRadius / 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius > 0) {
            // Drawing into an offscreen layer limits the CLEAR mode in drawArc to this layer's
            // pixels, so it erases only the wedge just painted and not whatever lies beneath the
            // view.
            int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            drawArc(canvas);
            canvas.restoreToCount(layerId);
        }

    }

    /**
     * Order matters: a faint white outline, then a translucent black fill, then the inner wedge is
     * cleared, and last the outer ring is drawn. Angles are degrees clockwise from the positive x
     * axis, and useCenter true makes each arc a closed pie wedge.
     */
    private void drawArc(Canvas canvas) {
        canvas.save();
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(STROKE_ALPHA);
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint);

        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(CONTENT_ALPHA);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint);

        // 清除内部小扇形区域
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR ignores color and alpha; the 3px FILL_AND_STROKE widens the erased wedge by half a
        // stroke, 1.5px, beyond mInsideOval's outline.
        mPaint.setStrokeWidth(3);
        mPaint.setAlpha(STROKE_ALPHA);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(mInsideOval, mStartAngle, mSweepAngle, true, mPaint);
        // The paint is reused, so the mode is reset here; otherwise the outer ring would erase
        // instead of draw.
        mPaint.setXfermode(null);

        // 外圈
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(OUTSIDE_CIRCLE_ALPHA);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        // Each item draws the full circle, not just its own arc. Shrinking the radius by 2 keeps
        // most of the 5px stroke, which is centered on the path, inside mOval.
        canvas.drawCircle(mCenterX, mCenterY, mRadius - 2, mPaint);

        canvas.restore();
    }


    /**
     * Takes the offered size whatever the spec mode, so the item fills what the parent gives, and
     * measures children with the same specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(parentWidth, parentHeight);
    }

    /**
     * Only the first child is placed. Example: start 180, sweep 60, radius 90, center (100, 100)
     * give a middle angle of 210 and a distance of 90 / 3 * 2.15 = 64.5. So childX = (int)(100 -
     * 55.86) = 44 and childY = (int)(100 - 32.25) = 67, up and to the left because canvas y grows
     * downward. That distance, about 0.72 of the radius, lies between the cleared inner third and
     * the rim.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            if (mRadius > 0) {
                View childView = getChildAt(0);
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();
                // 子view的中心坐标 = 原点坐标 + （半径 / 3 * 2.15）* {cos,sin}(扇形中间角度)
                float childAngle = mStartAngle + mSweepAngle / 2;


                int childX = (int) (mCenterX + (mRadius / 3 * 2.15) * Math.cos(Math.toRadians(childAngle)));
                int childY = (int) (mCenterY + (mRadius / 3 * 2.15) * Math.sin(Math.toRadians(childAngle)));

                // Halves use integer division, so an odd width or height gives a box one pixel
                // smaller than measured.
                childView.layout(childX - childWidth / 2, childY - childHeight / 2, childX + childWidth / 2, childY + childHeight / 2);
            }
        }
    }


    /**
     * 重新设置该view所属扇形的坐标和角度
     */
    public void updatePosition(float cx, float cy, float startAngle, float sweepAngle) {
        // The radius stays as given at construction. requestLayout makes onLayout run again, which
        // moves the child to the new middle angle.
        LogHelper.i(TAG, "updatePosition startAngle=" + startAngle + " sweepAngle=" + sweepAngle);
        mCenterX = cx;
        mCenterY = cy;
        mStartAngle = startAngle;
        mSweepAngle = sweepAngle;
        // 颜色分开的矩形
        mOval = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);

        // 透明矩形
        mInsideOval = new RectF(mCenterX - mRadius / 3, mCenterY - mRadius / 3, mCenterX + mRadius / 3, mCenterY + mRadius / 3);
        requestLayout();
    }
}
