/*
 * Shows a draggable floating logo over an Activity by adding it to a dedicated full-size
 * FrameLayout inside the window's decor view. Dragging moves the logo within the screen, releasing
 * snaps it to the left or right edge, and a shared handler timer later half-hides it against that
 * edge. A tap toggles a CircleMenu placed beside the logo, while dropping the logo on the
 * HiddenBar's zone hides it until the manager reopens it. The last margins are saved in
 * preferences and restored by setFloatViewPostition. A ViewSizeWatcher and, on landscape cutout
 * screens, an OrientationEventListener re-place the logo when the geometry changes; destory stops
 * both.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatmenu.listener.MenuStateChangeListener;
import com.lanrato.riversdk.core.floatmenu.listener.MenuItemClickListener;
import com.lanrato.riversdk.core.ui.watcher.ViewSizeChangeListener;
import com.lanrato.riversdk.core.ui.watcher.ViewSizeWatcher;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.gm99.floatmanager.FloatViewManager;
import com.lanrato.riversdk.gm99.floatmanager.presenter.FloatViewPresenter;

import java.util.List;

/**
 * Implements the size-watcher and menu listener interfaces so the ViewSizeWatcher and the
 * CircleMenu call back into this view.
 */
public class FloatView extends FrameLayout implements ViewSizeChangeListener, MenuItemClickListener, MenuStateChangeListener {
    public static final String TAG = FloatView.class.getSimpleName();

    /**
     * Delay in ms before clingBoundaryRunnable half-hides the logo; timerAgain uses LONG_TIME
     * instead while the menu is open.
     */
    private static final int TIME = 5000;
    private static final int LONG_TIME = 10000;
    /**
     * Static, so every FloatView posts to the same handler; removeCallbacks is always given this
     * instance's own runnable, so one view's calls never cancel another's.
     */
    private static Handler handler = new Handler();
    private Activity mActivity;
    private FrameLayout.LayoutParams mFloatViewParams;
    private FrameLayout.LayoutParams mMenuParams;
    /**
     * Static and overwritten by each full constructor with 110dp in pixels before the CircleMenu
     * is built with it.
     */
    public static float RADIUS = 100f; // 中心按钮到每个子菜单按钮的距离以中心按钮的圆点为中心
    private FloatLogo mFloatLogo;//新版悬浮窗的主按钮
    private HiddenBar mHiddenBar;//悬浮窗隐藏按钮
    private CircleMenu mMenuView;//悬浮窗的菜单栏

    private ViewGroup mActivityContentView;

    /**
     * Finger offset inside the view at ACTION_DOWN (getX), so a drag keeps the logo at the same
     * spot under the finger.
     */
    private float mTouchStartX = -1;
    private float mTouchStartY;
    private float mNowX;
    private float mNowY;

    /**
     * Endpoints of the last moveLogo slide; -1 means nothing to undo. show and onMenuHide play the
     * slide backwards and then reset both to -1.
     */
    private int mMoveStartY = -1;
    private int mMoveEndY = -1;

    private boolean mIsMove = false;//标记为是否移动了
    private boolean mIsCling = false;//标记是否靠边了，true是靠边了
    private boolean mIsShowMenu = false;//悬浮窗菜单是否显示了
    private boolean mIsShowing = false;
    /**
     * Also set by the cutout check, by judgeLogoPosition on release and by setFloatViewPostition.
     */
    private int mPosition = 1;//悬浮logo显示的位置,移动到哪一边,1靠左,2靠右
    /**
     * Width and height are swapped by getSreenSize to match the current orientation;
     * onViewSizeChanged updates only the width.
     */
    private int mScreenWidth;//屏幕的宽度
    private int mScreenHeigh;//屏幕的高度

    private FunctionInfo mFunctionInfo;//悬浮窗点击之后的数据文件
    private FrameLayout mRootView;

    private ViewSizeWatcher mWatcher;
    private FloatViewPresenter mPresenter;

    //手指移动超过该距离才算拖动
    private static final int MOVE_DISTANCE = 20;
    //抬起时移动距离小于该值视为点击
    private static final int UP_DISTANCE = 10;
    /**
     * Created only on API 28+ in landscape when a display cutout is reported.
     */
    private OrientationEventListener orientationEventListener;
    /**
     * True only after judgeNeedAdaptNorchScreen found a cutout; needAdjustToLeft and
     * needAdjustToRight return false while it is false.
     */
    private boolean needAdaptNorchScreen;

    /**
     * Does no setup: no children are added, no screen size is read and the activity stays null.
     */
    public FloatView(Activity context) {
        super(context);
    }

    public FloatView(Activity context, FunctionInfo info) {
        super(context);
        LogHelper.e(TAG, "FloatView functionInfo=" + StringUtils.toJson(info));
        mActivity = context;
        mFunctionInfo = info;
        // Order matters: RADIUS must be set before addAllViews builds the CircleMenu, and
        // getSreenSize must run before addAllViews because the edge position uses mScreenWidth.
        RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        mPresenter = new FloatViewPresenter();
        initView();
        getSreenSize();
        addAllViews();
    }

    private void initView() {
        // Starts hidden; only show() makes it visible.
        setVisibility(View.GONE);
    }

    private void addAllViews() {
        // The container must exist before the cutout check reads its insets and before any child
        // is added to it.
        mRootView = getFLoatViewContentView((FrameLayout) mActivity.getWindow().getDecorView());
        judgeNeedAdaptNorchScreen();
        initHiddenBar();
        mFloatViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Children of the container draw in insertion order, so the logo sits above the hidden bar
        // and the menu added next sits above the logo.
        mRootView.addView(this, mFloatViewParams);
        // 初始化logo
        initLogo();

        // 初始化菜单
        initMenu();
        // Adds items only while the menu holds at most one item.
        initMenuData();//初始化菜单数据

        int lastX = PreferenceUtils.getInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", 0);
        // Example: with a 1080px width, a saved x of 900 is past 540, so the logo goes to the
        // right edge; a saved 0 goes left unless the cutout is on the left.
        int position = lastX > mScreenWidth / 2 || needAdjustToRight() ? 2 : 1;
        setFloatViewPostition(position);
    }

    private void judgeNeedAdaptNorchScreen() {
        //9.0以下及竖屏不做处理
        if (Build.VERSION.SDK_INT < 28 || DisPlayUtil.isScreenPortrait(mActivity)) {
            return;
        }
        // Insets are null when the container isn't attached yet; the check then gives up and no
        // listener is created.
        WindowInsets rootWindowInsets = mRootView.getRootWindowInsets();
        if (rootWindowInsets == null) {
            return;
        }
        DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return;
        }
        // A cutout on the left puts the logo on the right edge, otherwise on the left.
        if (displayCutout.getSafeInsetLeft() > 0) {
            mPosition = 2;
        } else {
            mPosition = 1;
        }
        needAdaptNorchScreen = true;

        orientationEventListener = new OrientationEventListener(mActivity, 3) {
            int lastPosition;
            int position;

            {
                position = lastPosition = mPosition;
            }

            @Override
            public void onOrientationChanged(int orientation) {
                //方向未知
                if (orientation == -1) return;
                // Degrees in (0, 180) put the logo on the left, anything else on the right: 90
                // gives 1, 270 or 0 gives 2. setFloatViewPostition runs only when the side
                // changes.
                if (orientation > 0 && orientation < 180) {
                    position = 1;
                } else {
                    position = 2;
                }
                if (lastPosition != position) {
                    setFloatViewPostition(position);
                }
                lastPosition = position;
            }
        };
        // If the sensor can't report orientation, the listener stays disabled and the side chosen
        // above stays fixed.
        if (orientationEventListener.canDetectOrientation()) {
            LogHelper.d(TAG, "Can detect orientation");
            orientationEventListener.enable();
        } else {
            LogHelper.d(TAG, "Cannot detect orientation");
            orientationEventListener.disable();
        }
    }

    private void initHiddenBar() {
        mHiddenBar = new HiddenBar(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mHiddenBar, params);
        // Hidden until a drag starts; showBar reveals it.
        mHiddenBar.setVisibility(View.GONE);
    }

    private void initLogo() {
        mFloatLogo = new FloatLogo.Builder().
                setLogoResName("a1_sdk_floatview_logo").setLogoParams(50).
                setHideLeftLogoResName("a1_sdk_floatview_logo_hide_left").
                setHideRightLogoResName("a1_sdk_floatview_logo_hide_right").
                setRedPointPicResName("a1_sdk_floatview_redpoint").
                setRedPointMargin(5).setRedPointParams(7)
                .setLogoImgUrl(mFunctionInfo.getSdk_icon()).build(mActivity);
        // The logo is this view's only child, so this view's size follows the logo.
        addView(mFloatLogo);
    }

    /**
     * 初始化菜单按钮
     */
    private void initMenu() {
        // Added to the container rather than to this view, so it can be placed anywhere on screen
        // apart from the logo.
        mMenuView = new CircleMenu(mActivity, RADIUS);
        initMenuData();
        mMenuView.setOnMenuItemClickListener(this);
        mMenuView.setMenuStateChangeListener(this);
        mMenuView.setVisibility(GONE);

        mMenuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mMenuView, mMenuParams);

        // Measuring with UNSPECIFIED gives the menu's natural size before any layout pass;
        // updateMenuPosition and isOpenMenu read getMeasuredWidth/Height from it.
        int widthMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mMenuView.measure(widthMS, heightMS);
    }

    //初始化悬浮窗按钮数据
    private void initMenuData() {
        if (null != mMenuView && mMenuView.getMenuItemCount() <= 1) {
            mMenuView.addMenuItem(mFunctionInfo.getFunction_lists());
        }
    }

    private void getSreenSize() {
        try {
            mActivityContentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            // These sizes are 0 until the content view has been laid out.
            int measuredWidth = mActivityContentView.getWidth();
            int measuredHeight = mActivityContentView.getHeight();
            boolean isPortrait = DisPlayUtil.isScreenPortrait(mActivity);
            //宽高与屏幕方向不符时交换
            if (!isPortrait && measuredWidth < measuredHeight) {
                mScreenWidth = measuredHeight;
                mScreenHeigh = measuredWidth;
            } else if (isPortrait && measuredWidth > measuredHeight) {
                mScreenWidth = measuredHeight;
                mScreenHeigh = measuredWidth;
            } else {
                mScreenWidth = measuredWidth;
                mScreenHeigh = measuredHeight;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getSreenSize error:" + e.getMessage());
            int[] realScreenSize = DisPlayUtil.getRealScreenSize(mActivity);
            mScreenWidth = realScreenSize[0];
            mScreenHeigh = realScreenSize[1];
        }
    }

    //用来监听view大小的更改
    private void initWatcher() {
        // Created at most once while alive; it needs the content view found by getSreenSize.
        if (mWatcher == null && mActivityContentView != null) {
            mWatcher = new ViewSizeWatcher(mActivityContentView);
            mWatcher.setViewSizeChangeListener(this);
            mWatcher.start();
        }
    }

    private void disposeWatcher() {
        if (mWatcher != null) {
            mWatcher.dispose();
            // Nulling lets initWatcher build a fresh watcher on the next show().
            mWatcher = null;
        }
    }

    //如果手指离开屏幕时，悬浮窗贴边
    public void suspendMoveEnd() {
        // A cutout on the left forces the right edge. Example: width 1080 and a 150px logo give a
        // left margin of 930.
        if (needAdjustToRight()) {//处理特殊异常屏幕悬浮窗贴边
            int viewWidth = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoSize());
            mFloatViewParams.leftMargin = mScreenWidth - viewWidth;
            mIsCling = false;
            mPosition = 2;
            mFloatLogo.setState(1);
            mFloatLogo.refresh(mPosition);
        } else if (needAdjustToLeft() || mScreenWidth / 2 > mFloatViewParams.leftMargin) {//处理特殊异常屏幕悬浮窗贴边
            mFloatViewParams.leftMargin = 0;
            mIsCling = false;
            mPosition = 1;
            mFloatLogo.setState(1);
            mFloatLogo.refresh(mPosition);
        } else {
            int viewWidth = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoSize());
            mFloatViewParams.leftMargin = mScreenWidth - viewWidth;
        }
        setLayoutParams(mFloatViewParams);
        // Restarts the half-hide countdown and saves the snapped margins so the next
        // setFloatViewPostition restores them.
        timerAgain();
        saveMovePostion();
    }

    private void saveMovePostion() {
        PreferenceUtils.putInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", mFloatViewParams.leftMargin);
        PreferenceUtils.putInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_Y_POSITION", mFloatViewParams.topMargin);
    }

    /**
     * A cutout on the right means the logo must snap left. Any exception, for example null insets
     * before attachment, falls through to false.
     */
    private boolean needAdjustToLeft() {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                DisplayCutout cutout = getRootWindowInsets().getDisplayCutout();
                return needAdaptNorchScreen && cutout.getSafeInsetRight() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean needAdjustToRight() {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                DisplayCutout cutout = getRootWindowInsets().getDisplayCutout();
                return needAdaptNorchScreen && cutout.getSafeInsetLeft() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only 1 (left) and 2 (right) are accepted; other values change nothing.
     */
    private void setFloatViewPostition(int position) {
        if (position != 1 && position != 2) {
            return;
        }
        int logoWidth = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoSize());
        // Default vertical centre. Example: height 1920 and a 150px logo give 885.
        int defTopMargin = (mScreenHeigh - logoWidth) / 2;
        int lastX = PreferenceUtils.getInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", 0);
        int lastY = PreferenceUtils.getInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_Y_POSITION", defTopMargin);
        // The saved x is replaced by the edge for the chosen side; only the saved y survives.
        mFloatViewParams.leftMargin = lastX;
        mFloatViewParams.topMargin = lastY;
        if (position == 1) {
            mFloatViewParams.leftMargin = 0;
        } else if (position == 2) {
            mFloatViewParams.leftMargin = mScreenWidth - logoWidth;
        }
        // While half-hidden, switching sides swaps the half-hidden icon: state 2 for left, 3 for
        // right.
        if (mIsCling && mPosition != position) {//贴边状态下切换半隐藏图标的方向
            if (position == 1) {
                mFloatLogo.setState(2);
            } else {
                mFloatLogo.setState(3);
            }
            mFloatLogo.refresh(position);
        }
        // The open menu was placed for the old side, so it is closed.
        if (mIsShowMenu) {//隐藏悬浮按钮菜单
            mIsShowMenu = false;
            mMenuView.setVisibility(GONE);
        }
        mPosition = position;
        setLayoutParams(mFloatViewParams);
    }

    //手指离开悬浮窗，timer开始计时，计时结束后悬浮窗隐藏到一边
    private void timerAgain() {
        if (handler != null) {
            // Removing first keeps at most one pending run of the runnable.
            handler.removeCallbacks(clingBoundaryRunnable);
            if (mIsShowMenu) {
                handler.postDelayed(clingBoundaryRunnable, LONG_TIME);
            } else {
                handler.postDelayed(clingBoundaryRunnable, TIME);
            }
        }
    }

    /**
     * 改变菜单位置
     **/
    private void updateMenuPosition() {
        int logoWidth = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoSize());
        // Centres the menu vertically on the logo. Example: logo top 800, logo 150, menu 600 gives
        // 800 + 75 - 300 = 575.
        if (mPosition == 1) {//悬浮窗贴靠左边
            mMenuView.updatePosition(mPosition);
            int heightTop = mFloatViewParams.topMargin + logoWidth / 2 - mMenuView.getMeasuredHeight() / 2;
            mMenuParams.topMargin = heightTop;
            mMenuParams.leftMargin = 0;
            mMenuView.setLayoutParams(mMenuParams);
        } else {//悬浮窗贴靠右边
            mMenuView.updatePosition(mPosition);
            int heightTop = mFloatViewParams.topMargin + logoWidth / 2 - mMenuView.getMeasuredHeight() / 2;
            mMenuParams.topMargin = heightTop;
            // Right side aligns the menu's right edge with the screen edge.
            mMenuParams.leftMargin = mScreenWidth - mMenuView.getMeasuredWidth();
            mMenuView.setLayoutParams(mMenuParams);
        }
    }

    //更新悬浮窗位置
    private void updateViewPosition() {
        // Raw finger position minus the offset captured at ACTION_DOWN gives the logo's new
        // top-left.
        mFloatViewParams.leftMargin = (int) (mNowX - mTouchStartX);
        mFloatViewParams.topMargin = (int) (mNowY - mTouchStartY);
        viewMoveRestrict();
        setLayoutParams(mFloatViewParams);
    }

    //不允许拖移悬浮窗出屏幕外
    private void viewMoveRestrict() {
        // Uses the logo size on both axes, so the whole logo stays on screen.
        int viewWidth = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoSize());
        if (mFloatViewParams.leftMargin > (mScreenWidth - viewWidth)) {
            mFloatViewParams.leftMargin = mScreenWidth - viewWidth;
        } else if (mFloatViewParams.leftMargin <= 0) {
            mFloatViewParams.leftMargin = 0;
        }

        if (mFloatViewParams.topMargin >= (mScreenHeigh - viewWidth)) {
            mFloatViewParams.topMargin = mScreenHeigh - viewWidth;
        } else if (mFloatViewParams.topMargin <= 0) {
            mFloatViewParams.topMargin = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        mNowX = event.getRawX();
        // Raw Y is shifted by the container's top margin, the status bar height when the status
        // bar is visible.
        mNowY = event.getRawY() - ((FrameLayout.LayoutParams) mRootView.getLayoutParams()).topMargin;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the half-hide timer while the finger is down.
                removeRunnable();
                mIsMove = false;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as a drag only once the finger is more than 20px from the down
                // point on either axis; smaller moves leave the logo in place.
                if ((mTouchStartY - event.getY()) > MOVE_DISTANCE ||
                        (mTouchStartY - event.getY()) < -MOVE_DISTANCE ||
                        (mTouchStartX - event.getX()) > MOVE_DISTANCE ||
                        (mTouchStartX - event.getX()) < -MOVE_DISTANCE) {
                    // A manual drag drops any recorded slide, so show and onMenuHide won't undo
                    // it.
                    mMoveStartY = -1;
                    mMoveEndY = -1;
                    showBar();
                    mFloatLogo.setState(1);
                    mIsMove = true;

                    if (mIsShowMenu) {//隐藏菜单
                        mIsShowMenu = false;
                        mMenuView.setVisibility(GONE);
                    }
                    updateViewPosition();
                }
                //移动的距离被限制了，返回去吧。。。
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The side is fixed from the release point before the drop-zone check.
                judgeLogoPosition();
                // isHideLogo hides the view as a side effect when the logo was dropped in the
                // hidden bar's zone.
                if (!isHideLogo()) {
                    // A move of 10px or more counts as a drag and the start is reset; anything
                    // less is a tap. A 15px move therefore neither drags the logo nor opens the
                    // menu.
                    if ((mTouchStartY - event.getY()) >= UP_DISTANCE
                            || (mTouchStartY - event.getY()) <= -UP_DISTANCE
                            || (mTouchStartX - event.getX()) >= UP_DISTANCE
                            || (mTouchStartX - event.getX()) <= -UP_DISTANCE) {
                        mTouchStartY = 0;
                        mTouchStartX = 0;
                    } else {
                        changeMenuState();
                    }
                    suspendMoveEnd();
                    hideBar();
                    mIsMove = false;
                }

                break;
        }
        // Always consumes the event, so touches never reach views underneath.
        return true;
    }

    private void judgeLogoPosition() {
        // Example: width 1080, left margin 539 goes left and 540 goes right.
        if (mScreenWidth / 2 > mFloatViewParams.leftMargin) {//在屏幕左半边，靠左
            mPosition = 1;
        } else {//在屏幕右半边，靠右
            mPosition = 2;
        }
    }

    /**
     * 是否隐藏logo
     *
     * @return true:隐藏
     */
    private boolean isHideLogo() {
        // Drop zone is a horizontal band centred on the screen, reaching from the top down to the
        // area height. Example: width 1080 and area width 200 give left margins 440 to 640.
        if (mFloatViewParams.leftMargin >= (mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2)
                && mFloatViewParams.leftMargin <= (mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2)
                && mFloatViewParams.topMargin >= 0
                && mFloatViewParams.topMargin <= mHiddenBar.getHiddenAreaHeight()) {
            hide();
            // onConfigurationChanged checks this flag and keeps the logo hidden.
            FloatViewManager.getInstance().setCloseUntilNextOpen(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否弹出菜单
     */
    private boolean isOpenMenu() {
        int logoWidth = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoSize());
        //上下越界后，点击事件不要直接return，而是要做到上下越界后贴着Y轴定位的坐标展开菜单，这才是想要的效果
        if (mFloatViewParams.topMargin < (mMenuView.getMeasuredHeight() / 2 - logoWidth / 2)) {
            int endY = mMenuView.getMeasuredHeight() / 2 - logoWidth / 2;
            moveLogo(mFloatViewParams.topMargin, endY, true);
            return false;
        }
        // Bottom limit mirrors this. Example: height 1920 gives 1920 - 300 - 75 = 1545.
        if (mFloatViewParams.topMargin > (mScreenHeigh - mMenuView.getMeasuredHeight() / 2 - logoWidth / 2)) {
            int endY = mScreenHeigh - mMenuView.getMeasuredHeight() / 2 - logoWidth / 2;
            moveLogo(mFloatViewParams.topMargin, endY, true);
            return false;
        }
        return true;
    }

    /**
     * 改变当前菜单状态
     **/
    public void changeMenuState() {
        // The first tap on a half-hidden logo only restores the full icon; a second tap opens the
        // menu.
        if (mIsCling) {//贴边状态下先恢复图标
            mIsCling = false;
            mFloatLogo.setState(1);
            return;
        }
        //判断是否超出屏幕,如果超出,则将用于显示菜单的logo移动到合适位置再弹出
        if (!isOpenMenu()) {
            return;
        }

        if (mIsShowMenu) {//关闭菜单
            mIsShowMenu = false;
            mMenuView.hide();
            // Each toggle is reported to the presenter's statistics.
            mPresenter.statisticClick(mActivity, "1", FloatViewPresenter.LABEL_HIDE_WINDOW, FloatViewPresenter.ACTION_HIDE_WINDOW);
        } else {//开启菜单
            mIsShowMenu = true;
            updateMenuPosition();
            mMenuView.show();
            //上报数据
            mPresenter.statisticClick(mActivity, "1", FloatViewPresenter.LABEL_OPEN_WINDOW, FloatViewPresenter.ACTION_OPEN_WINDOW);
        }
    }

    //菜单被关闭
    @Override
    public void onMenuHide() {
        // show() already plays any recorded slide backwards and resets the markers.
        show();
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    @Override
    public void onMenushow() {
        // The logo itself is GONE while the menu is shown, and the timer is cancelled so it won't
        // half-hide meanwhile.
        hideBar();
        removeRunnable();
        mIsShowMenu = true;
        mIsMove = false;
        setVisibility(GONE);
    }

    /**
     * 内部菜单按钮点击监听
     *
     * @param name 按钮的名称
     * @param info 按钮的info
     */
    @Override
    public void onMenuItemClick(String name, MenuFunctionInfo info) {
        // The menu's CLOSE item goes through the same toggle as a tap on the logo.
        if ("CLOSE".equals(name)) {
            changeMenuState();
        } else {
            if (null != mPresenter) {
                // The presenter opens the item and clears its red point; the dot is redrawn only
                // when it handled the click.
                if (mPresenter.onMenuClick(mActivity, mFunctionInfo, info)) {//更新菜单红点
                    mMenuView.setRedPointState(info);
                }
            }
        }
    }

    @Override
    public void onViewSizeChanged(View view, int w, int h) {
        LogHelper.d(TAG, "onViewSizeChanged width=" + w + ",height" + "=" + h);
        mScreenWidth = w;
        // mIsShowing is set only by outside callers through setShowing; while false, the width is
        // recorded and nothing else changes.
        if (!mIsShowing) {
            return;
        }
        //更新菜单
        if (mIsShowing) {
            if (mPosition == 1) {
                mMenuParams.topMargin = mFloatViewParams.topMargin;
                mMenuParams.leftMargin = 0;
            } else if (mPosition == 2) {
                mMenuParams.topMargin = mFloatViewParams.topMargin;
                // The right-side menu uses the current laid-out width rather than the measured
                // one.
                mMenuParams.leftMargin = w - mMenuView.getWidth();
            }
            mMenuView.setLayoutParams(mMenuParams);
        }
        // Re-snaps the logo to an edge for the new width and restarts the timer.
        suspendMoveEnd();

    }

    //靠边悬浮窗停5秒，隐藏
    protected Runnable clingBoundaryRunnable = new Runnable() {
        @Override
        public void run() {
            // Closes an open menu directly without its hide animation.
            if (mIsShowMenu) {
                mIsShowMenu = false;
                mMenuView.setVisibility(GONE);
            }
            suspendClingBoundary();
        }
    };

    /******************************移动部分**************************************************/
    //悬浮窗贴边后半隐藏
    private void suspendClingBoundary() {
        // show() posts this runnable again, so while visible it repeats every TIME ms and
        // re-applies the half-hidden state; show also sets state 1 just before it is overridden
        // here.
        show();
        if (null != mFloatLogo) {
            if (mPosition == 1) {
                mFloatLogo.setState(2);
            } else if (mPosition == 2) {
                mFloatLogo.setState(3);
            }
            mFloatLogo.refresh(mPosition);
        }

        setLayoutParams(mFloatViewParams);
        // With mIsCling set, the next tap only restores the full icon.
        mIsCling = true;
    }

    /**
     * Slides the logo's top margin from startY to endY over 800 ms. When openMenu is true, it opens
     * the menu on reaching endY. The endpoints are recorded so the slide can later be reversed.
     */
    public void moveLogo(int startY, final int endY, final boolean openMenu) {
        // Recorded so show or onMenuHide can later slide the logo back.
        mMoveStartY = startY;
        mMoveEndY = endY;
        ValueAnimator va = ValueAnimator.ofInt(startY, endY);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames arriving after destory has nulled the logo and menu do nothing.
                if (null != mFloatLogo && null != mMenuView) {
                    int currentY = (Integer) animation.getAnimatedValue();
                    mFloatViewParams.topMargin = currentY;
                    setLayoutParams(mFloatViewParams);
                    // Only the final frame matches endY, so the menu is toggled once per slide.
                    if (currentY == endY && openMenu) {//回归原来的位置执行
                        changeMenuState();
                    }
                }
            }
        });
        va.setDuration(800);
        va.setTarget(this);
        va.start();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.d(TAG, "onConfigurationChanged");
        // A logo dropped on the hide zone stays hidden across rotation.
        if (FloatViewManager.getInstance().isCloseUntilNextOpen()) return;
        if (null == mFloatLogo) return;
        show();
        // Cancels the timer show() just posted; it is posted again once the new layout is applied.
        removeRunnable();
        getSreenSize();
        int logoWidth = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoSize());
        int left = mFloatViewParams.leftMargin;
        int top = mFloatViewParams.topMargin;
        //一定得用屏幕高度,需要考虑各种全面屏机型
        if (top > mScreenHeigh) {
            top = mScreenHeigh - logoWidth;
        }
        // Both orientations do the same: a right-side logo is pinned to the new right edge, a
        // left-side logo keeps its margins.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                if (mPosition == 2) {
                    mFloatViewParams.leftMargin = mScreenWidth - logoWidth;
                    mFloatViewParams.topMargin = top;
                } else {
                    mFloatViewParams.leftMargin = left;
                    mFloatViewParams.topMargin = top;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                if (mPosition == 2) {
                    mFloatViewParams.leftMargin = mScreenWidth - logoWidth;
                    mFloatViewParams.topMargin = top;
                } else {
                    mFloatViewParams.leftMargin = left;
                    mFloatViewParams.topMargin = top;
                }
                break;
        }
        setLayoutParams(mFloatViewParams);
        handler.postDelayed(clingBoundaryRunnable, TIME);
    }

    public void removeRunnable() {
        handler.removeCallbacks(clingBoundaryRunnable);
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        // Resets to the full, visible icon and closes any menu before restarting the timer.
        removeRunnable();
        if (null != mMenuView) {
            mMenuView.setVisibility(GONE);
        }
        setVisibility(View.VISIBLE);
        if (null != mFloatLogo) {
            setLogoRedPointState();
            mFloatLogo.setState(1);
            mIsCling = false;
            mFloatLogo.show();
        }
        handler.postDelayed(clingBoundaryRunnable, TIME);
        // Restarts size watching, which hide() stops.
        initWatcher();
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    private void setLogoRedPointState() {
        // The red point follows the presenter's answer for the current function info.
        if (null != mPresenter && mPresenter.hasRedPoint(mFunctionInfo)) {
            mFloatLogo.setRedPointState(true);
        } else {
            mFloatLogo.setRedPointState(false);
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hide() {
        LogHelper.e(TAG, "----------------hide-----------------");
        // Stops the timer and size watcher, so nothing moves or re-shows the logo while it is
        // hidden.
        hideBar();
        removeRunnable();
        mIsShowMenu = false;
        mIsMove = false;
        setVisibility(View.GONE);
        if (null != mFloatLogo) {
            mFloatLogo.hide();
        }
        if (null != mMenuView) {
            mMenuView.setVisibility(View.GONE);
        }
        disposeWatcher();
    }

    /**
     * 销毁
     */
    public void destory() {
        // Stops the orientation listener, the size watcher and the timer so none keeps moving the
        // view after teardown.
        clearAnimation();
        mFloatLogo.clearAnimation();
        mMenuView.clearAnimation();
        mHiddenBar.clearAnimation();
        mIsMove = false;
        mIsCling = false;
        mIsShowMenu = false;
        mIsShowing = false;
        // After this, show() and the animation listener skip their logo and menu steps because
        // those fields are null.
        mFloatLogo = null;
        mMenuView = null;
        mHiddenBar = null;
        mFunctionInfo = null;
        if (null != orientationEventListener) {
            orientationEventListener.disable();
        }
        disposeWatcher();
        removeRunnable();
    }


    /**
     * Reuses the container by resource id, so a second FloatView on the same window shares it.
     */
    private FrameLayout getFLoatViewContentView(FrameLayout decorView) {
        //在decorView中使用一个专用容器承载悬浮窗
        FrameLayout flFloatViewContent = decorView.findViewById(ResourceUtils.getResourceId(mActivity, "a1_floatview_contentview_id"));
        //已添加过则直接复用
        if (flFloatViewContent != null) return flFloatViewContent;
        flFloatViewContent = new FrameLayout(mActivity);
        flFloatViewContent.setId(ResourceUtils.getResourceId(mActivity, "a1_floatview_contentview_id"));
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        //不覆盖状态栏
        if (DisPlayUtil.isStatusBarVisible(mActivity)) {
            // Margins keep the container off the status bar and navigation bar; onTouchEvent
            // subtracts this top margin from raw Y.
            lp.topMargin = DisPlayUtil.getStatusHeight(mActivity);
        }
        //不覆盖导航栏
        if (DisPlayUtil.isSupportNavBar(mActivity)) {
            if (DisPlayUtil.isNavBarVisible(mActivity)) {
                lp.bottomMargin = DisPlayUtil.getNavBarHeight(mActivity);
            }
        }
        flFloatViewContent.setLayoutParams(lp);
        decorView.addView(flFloatViewContent);
        return flFloatViewContent;
    }

    /**
     * 隐藏移动时显示的隐藏栏
     */
    private void hideBar() {
        // Null check keeps it usable after destory.
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示移动时的隐藏栏
     */
    private void showBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(View.VISIBLE);
            setHiddenBarTopMarginIfNeed();

            // Same zone test as isHideLogo; the background shows while the logo is over the drop
            // zone.
            if (mFloatViewParams.leftMargin >= (mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2)
                    && mFloatViewParams.leftMargin <= (mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2)
                    && mFloatViewParams.topMargin >= 0
                    && mFloatViewParams.topMargin <= mHiddenBar.getHiddenAreaHeight()) {
                mHiddenBar.showBackground();
            } else {
                mHiddenBar.hideBackground();
            }
        }
    }

    //适配全面屏,移动过程中隐藏图标的顶边距可能不同
    private void setHiddenBarTopMarginIfNeed() {
        // Only portrait API 28+ screens with a cutout are adjusted.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mHiddenBar.getLayoutParams();
        //9.0以下不做处理
        if (Build.VERSION.SDK_INT < 28) return;
        if (!DisPlayUtil.isScreenPortrait(mActivity)) return;
        WindowInsets rootWindowInsets = mRootView.getRootWindowInsets();
        if (rootWindowInsets == null) return;
        DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
        if (displayCutout == null) return;
        List<Rect> boundingRects = displayCutout.getBoundingRects();
        if (null == boundingRects || boundingRects.size() == 0) return;
        View hideView = mHiddenBar.getHideView();
        int[] location = new int[2];
        hideView.getLocationOnScreen(location);
        // A zero coordinate means the hide view has no screen position yet, so nothing is changed.
        if (location[0] == 0 || location[1] == 0) {//没有坐标，hide的就结束了
            return;
        }
        // If the hide view sits inside the first cutout rectangle, the bar is pushed down by the
        // cutout's top safe inset.
        boolean isNeedMarginTop = boundingRects.get(0).contains(location[0], location[1]);
        if (isNeedMarginTop) {
            //去掉刘海
            layoutParams.topMargin = displayCutout.getSafeInsetTop();
        }
    }

    //悬浮窗的显示隐藏状态
    public boolean isShowing() {
        // Reflects only what setShowing last stored, not the view's own visibility.
        return mIsShowing;
    }

    public void setShowing(boolean showing) {
        mIsShowing = showing;
    }


}
