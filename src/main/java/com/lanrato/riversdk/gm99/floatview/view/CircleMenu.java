/*
 * Draws a circular function menu for a floating button as a fan of equal slots around a center
 * point, with a dimmed disc and close icon on that center. addMenuItem builds one MenuItemView per
 * slot into an inner container: a leading empty slot, then the functions, then empty padding up to
 * six or eight slots. updatePosition moves the center to the left or right edge and rotates every
 * slot's angle range. A touch-up is turned into an angle and matched against those ranges to
 * report the function to MenuItemClickListener, and show/hide fade the slots in sequence while
 * MenuStateChangeListener is told of each state change.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatmenu.listener.MenuItemClickListener;
import com.lanrato.riversdk.core.floatmenu.listener.MenuStateChangeListener;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.List;

/**
 * 浮标上的功能菜单
 */
@SuppressWarnings("deprecation")
public class CircleMenu extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "CircleMenu";
    /**
     * Static, so every instance shares it; each constructor overwrites it, and items and the close
     * background read it when they are built.
     */
    public static float mRadius = -1; // 为了统一计算
    public static final String CLOSE = "CLOSE"; // 关闭按钮的Tag
    public static final String MENU_CONTAINER = "MENU_CONTAINER"; //菜单控件
    public static final String CLOSE_BG = "CLOSE_BG"; // View的Tag
    public static final String RED_POINT = "RED_POINT"; //红点控件
    /**
     * Rewritten by getSweepAngle to 6 or 8; buildMenu pads the container with empty slots up to
     * this count.
     */
    private int MENU_ITEM_MAX_SIZE = 8; // 菜单的最大个数
    /**
     * Static and shared; updateOffetAngle sets it to 270 for the left side or to SWEEP_ANGLE for
     * the other side, and the first slot begins one sweep before it.
     */
    private static float OFFSET = 270.0f; // 偏移值
    /**
     * Always 360 divided by the slot count, so 45 for eight slots or 60 for six.
     */
    private float SWEEP_ANGLE = 45; // 扫描角度，根据菜单个数动态生成
    /**
     * Circle center in this view's own coordinates, passed to every item and to the close
     * background and subtracted from touch points before hit-testing.
     */
    private float mCenterX = 0;
    private float mCenterY = 0;
    /**
     * 1 means the left side; any other value takes the mirrored branch in whichSector,
     * updateMenuItemView and updateOffetAngle.
     */
    private int mPosition = 1;

    private List<MenuFunctionInfo> mMenuInfoArrayList;
    private FrameLayout mMenuItemContainer; // 菜单容器
    private ImageView mCloseView; // 关闭按钮
    private CloseViewBG mCloseViewBG; // 关闭按钮背景
    private MenuItemClickListener mListener; // 菜单点击回调
    private MenuStateChangeListener mMenuStateChangeListener;

    public CircleMenu(Context context, float radius) {
        super(context);
        setPadding(0, 0, 0, 0);
        setWillNotDraw(false);
        // Must be set before init, because addCloseBG sizes its circle from mRadius / 3.
        mRadius = radius;
        // Nothing has been measured yet, so the center starts at (0, 0) until updatePosition
        // computes it again.
        initCenterPosition(1);
        init();
    }


    /**
     * 计算中心点坐标
     */
    private void initCenterPosition(int position) {
        // Integer division throughout: a width of 240 gives half 120, so the left center is at 40
        // and the right center at 240 - 40 = 200, vertically at half the height.
        int halfMeasuredWidth = getMeasuredWidth() / 2;
        int halfMeasuredHeight = getMeasuredHeight() / 2;

        if (position == 1) {
            mCenterX = halfMeasuredWidth / 3;
        } else {
            mCenterX = halfMeasuredWidth * 2 - halfMeasuredWidth / 3;
        }

        mCenterY = halfMeasuredHeight;
    }

    /**
     * 添加关闭按钮。
     *
     * @param context
     */
    private void addClose(Context context) {
        mCloseView = new ImageView(context);
        int closeIconId = ResourceUtils.getDrawableId(context, "a1_sdk_floatview_close");
        mCloseView.setImageResource(closeIconId);
        mCloseView.setTag(CLOSE);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DisPlayUtil.dpToPx(context, 50),
                DisPlayUtil.dpToPx(context, 50));
        mCloseView.setLayoutParams(lp);
        mCloseView.setOnClickListener(this);
        addView(mCloseView);
        // Hides the whole menu, overriding the VISIBLE set in init, so it stays hidden until show
        // is called.
        setVisibility(View.GONE);
        invalidate();
    }

    /**
     * 添加关闭按钮的背景,以View的形式添加。
     *
     * @param context
     */
    private void addCloseBG(Context context) {
        // The background circle uses a third of the menu radius and the center as it is at this
        // moment; updatePosition later moves it through updatePisition.
        mCloseViewBG = new CloseViewBG(context, mRadius / 3, mCenterX, mCenterY);
        mCloseViewBG.setTag(CLOSE_BG);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCloseViewBG.setLayoutParams(lp);
        mCloseViewBG.invalidate();
        addView(mCloseViewBG);
        setVisibility(View.GONE);
        invalidate();
    }

    /**
     * @param menuInfoArrayList 菜单列表
     */
    private void buildMenu(List<MenuFunctionInfo> menuInfoArrayList, float offset) {
        // 首个空槽位
        float startAngle = OFFSET - SWEEP_ANGLE;
        // The first slot never holds a function. With eight slots and an offset of 22.5, it covers
        // 202.5 to 247.5 and the first function starts at 247.5.
        mMenuItemContainer.addView(buildMenuItemView(startAngle - offset, SWEEP_ANGLE, null));

        // 添加其他功能菜单
        startAngle += SWEEP_ANGLE;
        for (int i = 0; i < menuInfoArrayList.size(); i++) {
            MenuFunctionInfo menuFunctionInfo = menuInfoArrayList.get(i);
            View viewGroup = buildMenuItemView(startAngle - offset, SWEEP_ANGLE, menuFunctionInfo);
            mMenuItemContainer.addView(viewGroup);
            startAngle += SWEEP_ANGLE;
        }

        // 如果是填充空的菜单
        int size = MENU_ITEM_MAX_SIZE - mMenuItemContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            View viewGroup = buildMenuItemView(startAngle - offset, SWEEP_ANGLE, null);
            mMenuItemContainer.addView(viewGroup);
            startAngle += SWEEP_ANGLE;
        }
        requestLayout();
    }

    /**
     * 为菜单添加功能图标
     *
     * @param startAngle
     * @param sweepAngle
     * @param menuFunctionInfo
     * @return
     */
    private View buildMenuItemView(float startAngle, float sweepAngle, MenuFunctionInfo menuFunctionInfo) {
        LogHelper.i(TAG, "buildMenuItem name=" + (menuFunctionInfo == null ? "null" : menuFunctionInfo.getFUNCTION_NAME()) +
                " startAngle=" + startAngle + " sweepAngle=" + sweepAngle);
        // Each item keeps its own start and sweep angles, which selectArea later reads back for
        // hit-testing.
        MenuItemView menuItemView = new MenuItemView(getContext(), mRadius, mCenterX, mCenterY, startAngle, sweepAngle, menuFunctionInfo);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuItemView.setLayoutParams(lp);
        return menuItemView;
    }

    /**
     * 默认菜单的高度
     *
     * @return
     */
    private int getDefaultHeight() {
        // The diameter plus 10 px, so a radius of 100 gives a height of 210.
        return Math.round(mRadius) * 2 + 10;
    }

    /**
     * 默认菜单的宽度，根据显示的菜单个数区分：
     * 小于等于三个的时候，宽度等于菜单的半径；
     * 否则宽度等于半径加上三分之一半径
     *
     * @return
     */
    private int getDefaultWidth() {
        // A null list falls through to the wider 4/3-radius branch.
        if (mMenuInfoArrayList != null && mMenuInfoArrayList.size() <= 3) {
            return Math.round(mRadius);
        } else {
            return Math.round(mRadius + mRadius / 3);
        }
    }

    /**
     * 根据不同List的大小确定菜单槽位个数（6或8个）。
     *
     * @param size 功能按钮的长度
     * @return 每个菜单项的扫描角度
     */
    private int getSweepAngle(int size) {
        int menuItemMaxSize;
        // Five or more functions use eight slots of 45 degrees; fewer use six slots of 60. The
        // field is updated as a side effect, which buildMenu relies on for padding.
        if (size >= 5) {
            menuItemMaxSize = 8;
        } else {
            menuItemMaxSize = 6;
        }
        MENU_ITEM_MAX_SIZE = menuItemMaxSize;
        return 360 / MENU_ITEM_MAX_SIZE;
    }

    /**
     * 隐藏菜单
     */
    private void hideMenu() {
        AlphaAnimation animation;
        int count = mMenuItemContainer.getChildCount();
        int startOffSet = 0;
        // Walks the children from last to first, each starting its fade 50 ms after the previous
        // one.
        while (count > 0) {
            View view = mMenuItemContainer.getChildAt(count - 1);
            animation = new AlphaAnimation(1f, 0f);
            animation.setFillAfter(true);
            animation.setDuration(150L);
            animation.setStartOffset(startOffSet);
            // Only child 0 gets the end listener; it starts last and so finishes last. With eight
            // children it starts at 350 ms and ends at 500 ms, then hides every layer. An empty
            // container gets no listener, so nothing is hidden and nothing is notified.
            if (count == 1) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(View.GONE);
                        mMenuItemContainer.setVisibility(View.GONE);
                        mCloseView.setVisibility(View.GONE);
                        mCloseViewBG.setVisibility(View.GONE);
                        if (mMenuStateChangeListener != null) {
                            mMenuStateChangeListener.onMenuHide();
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            view.startAnimation(animation);
            startOffSet += 50;
            count--;
        }
    }

    private void init() {
        mMenuItemContainer = new FrameLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mMenuItemContainer.setLayoutParams(lp);
        mMenuItemContainer.setTag(MENU_CONTAINER);
        mMenuItemContainer.setVisibility(View.GONE);

        setVisibility(View.VISIBLE);
        // Added first so the close background and close icon, added after it, draw on top.
        addView(mMenuItemContainer);
        addCloseBG(getContext());
        addClose(getContext());
    }

    /**
     * 根据触屏的点，判断点了哪个扇型
     *
     * @param offsetX
     * @param offsetY
     * @return
     */
    private MenuFunctionInfo whichSector(double offsetX, double offsetY) {
        // 求此点与圆心坐标垂线与水平夹角
        float arg = Math.round(Math.atan2((offsetY), offsetX) / Math.PI * 180);

        // atan2 gives degrees in -180 to 180, with y growing downward. On the left the slots run
        // from about 202.5 to 562.5, so a touch straight to the right (0) becomes 360 and falls in
        // the slot covering 337.5 to 382.5. On the other side negatives are wrapped into 0 to 360.
        if (mPosition == 1) {
            // 左侧时统一加一周
            arg += 360;
        } else {
            // 如果结果是负数，则将它加一周转换正数
            arg = arg < 0 ? arg + 360 : arg;
        }

        LogHelper.i(TAG, "whichSector arg=" + arg);
        return selectArea(arg);

    }

    /**
     * 计算所触摸的区域
     *
     * @param arg
     * @return
     */
    private MenuFunctionInfo selectArea(float arg) {
        MenuFunctionInfo info = null;

        // Every child is cast to MenuItemView, so the container must hold nothing else. Empty
        // slots return their null info, and a miss on every slot also returns null.
        int size = mMenuItemContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            MenuItemView itemView = (MenuItemView) mMenuItemContainer.getChildAt(i);
            float startAngle = itemView.getStartAngle();
            float endAngle = startAngle + itemView.getSweepAngle();
            // Half-open ranges, so an angle on a shared boundary belongs to the later slot only.
            if (arg >= startAngle && arg < endAngle) {
                info = itemView.getMenuFunctionInfo();
                break;
            }
        }
        return info;
    }

    /**
     * 显示菜单。
     */
    private void showMenu() {
        // The listener hears about showing before the fade starts, whereas hideMenu reports only
        // after its fade ends.
        if (mMenuStateChangeListener != null) {
            mMenuStateChangeListener.onMenushow();
        }

        AlphaAnimation animation;
        // 容器层提前出来
        setVisibility(View.VISIBLE);
        // All layers are made visible first so the per-slot fades can be seen.
        mCloseView.setVisibility(View.VISIBLE);
        mCloseViewBG.setVisibility(View.VISIBLE);
        mMenuItemContainer.setVisibility(View.VISIBLE);

        // 为容器中的元素动态生成动画。
        int count = mMenuItemContainer.getChildCount();
        int startOffSet = 0;
        // Fades in from first child to last, staggered by 50 ms, with fillAfter keeping each slot
        // fully opaque afterwards.
        for (int i = 0; i < count; i++) {
            View view = mMenuItemContainer.getChildAt(i);
            animation = new AlphaAnimation(0f, 1f);
            animation.setFillAfter(true);
            animation.setDuration(150L);
            animation.setStartOffset(startOffSet);
            view.startAnimation(animation);
            startOffSet += 50;
        }
    }

    private void updateMenuItemView(int position) {
        int count = mMenuItemContainer.getChildCount();
        LogHelper.i(TAG, "updateMenuItemView count=" + count);
        // Recomputed from the current list, so a null list falls back to six slots of 60 degrees.
        SWEEP_ANGLE = getSweepAngle(mMenuInfoArrayList == null ? 0 : mMenuInfoArrayList.size()); // 更新扫描角度
        LogHelper.i(TAG, "updateMenuItemView SWEEP_ANGLE=" + SWEEP_ANGLE);

        // OFFSET must already hold the value updateOffetAngle set for this position, which is why
        // updatePosition calls that method first.
        float menuAngles = OFFSET - SWEEP_ANGLE;

        LogHelper.i(TAG, "updateMenuItemView startAngle=" + menuAngles);
        // 依次更新每个菜单项的位置

        boolean shiftHalfSlotLeft = false;
        boolean shiftHalfSlotRight = false;
        for (int i = 0; i < count; i++) {
                MenuItemView itemView;
                // The left side assigns angles in child order; the other side assigns them in
                // reverse, so the fan is mirrored and the last child takes the first range.
                if (position == 1) {
                    // The half-slot shift applies on the left when there are four or more
                    // functions, and on the other side unless there are exactly four.
                    shiftHalfSlotLeft = getMenuItemCount() >= 4;
                    itemView = (MenuItemView) mMenuItemContainer.getChildAt(i);
                } else {
                    shiftHalfSlotRight = getMenuItemCount() != 4;
                    itemView = (MenuItemView) mMenuItemContainer.getChildAt(count - 1 - i);
                }

                if (shiftHalfSlotLeft || shiftHalfSlotRight) {
                    // For example, on the left with eight slots the first range starts at 270 - 45
                    // - 22.5 = 202.5, which matches the range buildMenu gave it.
                    itemView.updatePosition(mCenterX, mCenterY, (menuAngles - SWEEP_ANGLE / 2), SWEEP_ANGLE);
                } else {
                    itemView.updatePosition(mCenterX, mCenterY, menuAngles, SWEEP_ANGLE);
                }

                menuAngles += SWEEP_ANGLE;

        }

    }

    public int getMenuItemCount() {
        if (mMenuInfoArrayList != null && mMenuInfoArrayList.size() > 0) {
            return mMenuInfoArrayList.size();
        }
        return 0;
    }

    public void addMenuItem(List<MenuFunctionInfo> list) {

        // A null or empty list is ignored, and any earlier list and slots are kept.
        if (list == null || list.size() <= 0) {
            return;
        }
        mMenuInfoArrayList = list;
        SWEEP_ANGLE = getSweepAngle(list.size());
        // Four or more functions rotate the fan back by half a slot: 22.5 degrees with five or
        // more functions, or 30 with exactly four.
        if (list.size() >= 4) { //带旋转
            buildMenu(list, SWEEP_ANGLE / 2);
        } else { // 不带旋转
            buildMenu(list, 0.0f);
        }
    }

    /**
     * requestLayout,会接着调用 onLayout 设置layout的属性，确定它在父窗口的显示位置
     *
     * @param changed Boolean 如果是true,那么子窗口的位置尺寸要重新设置。
     * @param left    上左角相对父窗口的x
     * @param top     上左角相对父窗口的y
     * @param right   下右角相对父窗口的x
     * @param bottom  下右角相对父窗口的y
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 1) {
            return;
        }

        // 定位叉叉的位置在圆中心
        View close = findViewWithTag(CLOSE);
        // super.onLayout has put the close icon at the top-left, so it is moved here to be
        // centered on mCenterX and mCenterY.
        if (close != null && close.getVisibility() != View.GONE) {
            int width = close.getMeasuredWidth();
            int height = close.getMeasuredHeight();
            int x = (int) mCenterX;
            int y = (int) mCenterY;
            close.layout(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        }

    }

    /**
     * 测量菜单的大小
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获得父容器为它设置的测量模式和大小
        int widthSize = 0;
        int heightSize = 0;
        int widthMeasureModel = MeasureSpec.getMode(widthMeasureSpec);
        // 将MeasureSpec转换成相应的整型值
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 默认大小
        int defaultWidth = Math.round(mRadius + mRadius / 3);
        // The default width is always 4/3 of the radius, whatever the item count. When neither
        // dimension is WRAP_CONTENT, the size from super.onMeasure is kept.
        int defaultHeight = getDefaultHeight();

        // 最终设置它的大小
        if ((getLayoutParams().width == LayoutParams.WRAP_CONTENT) && (getLayoutParams().height == LayoutParams.WRAP_CONTENT)) {
            setMeasuredDimension(defaultWidth, defaultHeight);
        } else if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(defaultWidth, heightSize);
        } else if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, defaultHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Returns true for every event, so this view consumes all gestures; only ACTION_UP is
        // hit-tested, and empty slots report nothing.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:

                float x = ev.getX(); // 点击点的x坐标
                float y = ev.getY(); // 点击点的y坐标
                MenuFunctionInfo info = whichSector(x - mCenterX, y - mCenterY);
                if (info != null && mListener != null) {
                    mListener.onMenuItemClick(info.getFUNCTION_NAME(), info);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                break;
        }
        return true;
    }

    /**
     * 关闭所有
     */
    public void hide() {
        hideMenu();
    }

    /**
     * 展现所有
     */
    public void show() {
        showMenu();
    }


    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Every click is tracked first. Only the close icon is reported, named by its tag "CLOSE"
        // with null info.
        if (mListener != null && v.equals(mCloseView)) {
            mListener.onMenuItemClick(mCloseView.getTag().toString(), null);
        }

    }

    /**
     * 设置菜单状态监听器
     *
     * @param mMenuStateChangeListener
     */
    public void setMenuStateChangeListener(MenuStateChangeListener mMenuStateChangeListener) {
        this.mMenuStateChangeListener = mMenuStateChangeListener;
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        // A null listener is ignored, and the previous one stays in place.
        if (listener != null) {
            mListener = listener;
        }
    }


    /**
     * 设置item对应的红点的显示
     *
     * @param menuFunctionInfo
     */
    public void setRedPointState(MenuFunctionInfo menuFunctionInfo) {
        if (menuFunctionInfo == null) {
            return;
        }
        // Items are found by the function name used as their tag. A value of "1" shows the red
        // point; anything else makes it INVISIBLE, which keeps its layout space.
        View menuItemView = mMenuItemContainer.findViewWithTag(menuFunctionInfo.getFUNCTION_NAME());
        if (menuItemView != null && menuItemView instanceof ViewGroup) {
            View redPointView = ((ViewGroup) menuItemView).findViewWithTag(RED_POINT);
            if ("1".equals(menuFunctionInfo.getHAS_RED_POINT())) {
                redPointView.setVisibility(View.VISIBLE);
            } else {
                redPointView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The order matters: the center is moved first, then OFFSET is set from the existing
     * SWEEP_ANGLE, and only then are the slot angles rebuilt and the background moved.
     */
    public void updatePosition(int position) {
        initCenterPosition(position);
        updateOffetAngle(position);
        updateMenuItemView(position);
        if (mCloseViewBG != null) {
            mCloseViewBG.updatePisition(mCenterX, mCenterY);
        }
        mPosition = position;
        requestLayout();
    }

    private void updateOffetAngle(int position) {
        // The left side starts the fan at 270 degrees; the other side starts it one sweep after
        // zero, so updateMenuItemView begins at 0.
        if (position == 1) {
            OFFSET = 270.0f;
        } else {
            getMenuItemCount();
            OFFSET = SWEEP_ANGLE;
        }
    }
}
