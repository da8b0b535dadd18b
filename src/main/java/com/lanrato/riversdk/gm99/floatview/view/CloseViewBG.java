/*
 * Draws the round backdrop behind the menu's close icon as two concentric circles of the same
 * radius: a translucent black fill and a white outline. Both use alpha values taken from
 * MenuItemView. The owning menu supplies the radius and center, and it moves the center through
 * updatePisition, which also triggers a redraw.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 关闭按钮的圆形背景
 */
@SuppressLint("ViewConstructor")
public class CloseViewBG extends View {
	public static final String TAG = "CloseViewBG";
	private float mCenterX = 0;
	private float mCenterY = 0;
	private float mRadius = 0;

	private Paint mPaint;

	public CloseViewBG(Context context, float radius, float centerX, float centerY) {
		super(context);
		mRadius = radius;
		mCenterX = centerX;
		mCenterY = centerY;
        
        init(context);
	}

	@SuppressWarnings("deprecation")
	public void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawing goes through an offscreen layer the size of the canvas, which is restored to its
		// saved count afterwards.
		int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		drawInsideCircle(canvas);
		canvas.restoreToCount(saveCount);

	}

	/**
	 * (两个同心圆),一个实体的黑色圆心和白色的线圈。
	 * 
	 * @param canvas
	 *            画板
	 */
	private void drawInsideCircle(Canvas canvas) {
		// 画第一个圆环
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setAlpha(MenuItemView.CONTENT_ALPHA);
		// One pixel is added to the radius, and the stroke below uses the same radius, so the
		// outline sits on the edge of the fill.
		canvas.drawCircle(mCenterX, mCenterY, mRadius + 1, mPaint);
		canvas.restore();

		// 画第二个圆环，先设置风格
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(MenuItemView.STROKE_ALPHA);
		canvas.drawCircle(mCenterX, mCenterY, mRadius + 1, mPaint);

	}
    
    /**
     * Only the center changes; the radius stays as it was given at construction.
     */
    public void updatePisition(float centerX, float centerY) {
    	mCenterX = centerX;
    	mCenterY = centerY;
    	invalidate();
    }

}
