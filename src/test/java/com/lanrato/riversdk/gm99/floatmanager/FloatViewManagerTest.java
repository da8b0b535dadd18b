/*
 * Tests the gm99 float view: a draggable logo that FloatViewManager adds to the activity's decor
 * view, and the circle menu of server-listed functions it opens. setUp logs a user in, then
 * follows the SDK order of init, role data, show and function-list load, waits for the FloatView
 * to appear and idles the main looper. tearDown releases the view so the singleton manager starts
 * over. Helpers find views in the container by type or visibility, map menu items by function
 * name, and send touches followed by a looper idle. The tests cover the listed menu, opening a web
 * function, hiding on the hide bar, showing again after a release, a show posted from another
 * thread, and dragging in a fullscreen window.
 */
package com.lanrato.riversdk.gm99.floatmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.floatview.view.CircleMenu;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.floatview.view.MenuItemView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class FloatViewManagerTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private Activity activity;
    /**
     * The manager is one instance shared by all tests; tearDown's release and setUp's calls are
     * what reset it between tests.
     */
    private final FloatViewManager manager = FloatViewManager.getInstance();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInfo.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(app);
        // A logged-in account is set before the view is shown, as after a real login.
        UserInformation.getInstance().setLoginStatus(true);
        UserInformation.getInstance().setLoginAccount("player");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the SDK does: init at SDK init, then role, show and function list at the role report
        manager.setCloseUntilNextOpen(false);
        // The hidden-until-next-open flag is cleared first, so a hide left over from an earlier
        // test cannot keep the view from showing.
        manager.init(app);
        manager.setRoleData(new RoleData("s1", "r1", "Hero", "10", "1", "0", "3"));
        manager.showFloatView(activity);
        manager.loadFunctionList(activity);
        // The view appears asynchronously, so setUp waits for it before any test runs, then idles
        // the looper to finish the posted layout work.
        ServerRule.await(() -> child(FloatView.class) != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        manager.release();
    }

    private ViewGroup container() {
        // The container is looked up by its resource name through ResourceUtils. It is null until
        // the manager adds it, which the null checks in child and visibleFloatView allow for.
        return activity.getWindow().getDecorView()
                .findViewById(ResourceUtils.getResourceId(activity, "a1_floatview_contentview_id"));
    }

    /**
     * Returns the first direct child of the container with the given type, or null if there is no
     * container or no such child.
     */
    private <T extends View> T child(Class<T> type) {
        ViewGroup c = container();
        for (int i = 0; c != null && i < c.getChildCount(); i++) {
            if (type.isInstance(c.getChildAt(i))) {
                return type.cast(c.getChildAt(i));
            }
        }
        return null;
    }

    /** The float view on show; a released one stays behind in the container, hidden. */
    private FloatView visibleFloatView() {
        ViewGroup c = container();
        for (int i = 0; c != null && i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof FloatView && c.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (FloatView) c.getChildAt(i);
            }
        }
        return null;
    }

    private Map<String, MenuItemView> menuItems() {
        // Menu items sit in the child tagged MENU_CONTAINER. Items without function info are
        // skipped, and the LinkedHashMap keeps the remaining items in view order so the first test
        // can compare that order.
        ViewGroup items = (ViewGroup) child(CircleMenu.class).findViewWithTag(CircleMenu.MENU_CONTAINER);
        Map<String, MenuItemView> map = new LinkedHashMap<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            MenuItemView item = (MenuItemView) items.getChildAt(i);
            if (item.getMenuFunctionInfo() != null) {
                map.put(item.getMenuFunctionInfo().getFUNCTION_NAME(), item);
            }
        }
        return map;
    }

    /**
     * Builds an event stamped now, with the given action and view-relative coordinates, dispatches
     * it and recycles it. It then idles the main looper so work posted by the touch runs before
     * the caller asserts.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterTheRoleIsSetTheFloatViewShowsWithTheFunctionsTheServerListed() {
        assertEquals(View.VISIBLE, child(FloatView.class).getVisibility());
        // The keys follow the order of the items in the menu, which must match the order of the
        // functions in the server's list.
        assertEquals(Arrays.asList("News", "Account", "Share", "Friends", "Forum"),
                Arrays.asList(menuItems().keySet().toArray()));
    }

    @Test
    public void tappingAWebPageFunctionOpensItInTheSdkWebViewAndClearsItsRedPoint() {
        FloatView floatView = child(FloatView.class);
        // A down and an up at the same point make a tap, which opens the circle menu.
        touch(floatView, MotionEvent.ACTION_DOWN, 25, 25);
        touch(floatView, MotionEvent.ACTION_UP, 25, 25);
        CircleMenu menu = child(CircleMenu.class);
        assertEquals(View.VISIBLE, menu.getVisibility());

        MenuItemView news = menuItems().get("News");
        View redPoint = news.findViewWithTag(MenuItemView.RED_POINT);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        View label = news.getChildAt(0);
        // The touch point is the centre of the item's first child, taken from its left, top, width
        // and height; for example, left 40 and width 60 give x = 40 + 30 = 70.
        float x = label.getLeft() + label.getWidth() / 2f;
        float y = label.getTop() + label.getHeight() / 2f;
        touch(menu, MotionEvent.ACTION_DOWN, x, y);
        touch(menu, MotionEvent.ACTION_UP, x, y);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // the page goes through the passport sign-in, which forwards to the function's link
        String forward = Uri.parse(started.getStringExtra("URL")).getQueryParameter("forward");
        // Only the start of the forward link is checked, not its query.
        assertTrue(forward, forward.startsWith("https://events.platform.example/news?"));
        // The red point is hidden as soon as the tap is handled, while the server-side clear is
        // awaited separately below.
        assertEquals(View.INVISIBLE, redPoint.getVisibility());
        // The clear is reported to /sdk_api/execute with action clear_red_point.
        ServerRule.await(() -> rule.server.last("/sdk_api/execute").param("action").equals("clear_red_point"));
    }

    @Test
    public void droppingTheViewOnTheHideBarHidesItUntilTheNextOpen() {
        FloatView floatView = child(FloatView.class);
        int width = ((View) floatView.getParent()).getWidth();
        // The finger goes down at 25,25 inside the view and moves to half the parent's width plus
        // 25 across and the parent's top margin plus 30 down. The view's left edge then lands at
        // the middle of the parent, where the drop counts as a drop on the hide bar.
        int top = ((ViewGroup.MarginLayoutParams) ((View) floatView.getParent()).getLayoutParams()).topMargin;
        touch(floatView, MotionEvent.ACTION_DOWN, 25, 25);
        touch(floatView, MotionEvent.ACTION_MOVE, width / 2f + 25, top + 30);
        touch(floatView, MotionEvent.ACTION_UP, width / 2f + 25, top + 30);

        // Dropped there, the view is gone, and a later showFloatView, the call a role report
        // makes, does not bring it back.
        assertEquals(View.GONE, floatView.getVisibility());
        manager.showFloatView(activity);
        assertEquals(View.GONE, floatView.getVisibility());
    }

    @Test
    public void afterAReleaseTheNextRoleReportShowsTheViewAgain() {
        // as a destroyed host activity releases it; the function list stays stored
        manager.release();
        // Show and load run again as at the next role report. The released view may stay in the
        // container hidden, so the test waits for a visible one.
        manager.showFloatView(activity);
        manager.loadFunctionList(activity);
        ServerRule.await(() -> visibleFloatView() != null);
    }

    @Test
    public void aShowPostedFromAnotherThreadIsDroppedWhenTheViewIsReleasedFirst() throws Exception {
        // showFloatView is called off the main thread, and release runs before the main looper
        // idles. So any show posted to the main thread finds the view already released.
        Thread download = new Thread(() -> manager.showFloatView(activity));
        download.start();
        download.join();
        manager.release();
        // The test passes as long as running the posted work after the release throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inAFullscreenGameTheDraggedLogoStaysUnderTheFinger() {
        ActivityController<Activity> fullscreen = Robolectric.buildActivity(Activity.class).create();
        // The fullscreen flag is added after create but before start, resume and visible, so the
        // window is fullscreen by the time the view is shown on it.
        fullscreen.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = fullscreen.start().resume().visible().get();
        // Release and show again so the view is attached to the fullscreen activity, not to the
        // one setUp built.
        manager.release();
        manager.showFloatView(activity);
        shadowOf(Looper.getMainLooper()).idle();
        FloatView floatView = visibleFloatView();

        touch(floatView, MotionEvent.ACTION_DOWN, 25, 25);
        touch(floatView, MotionEvent.ACTION_MOVE, 100, 200);
        // Down 25 px into the view, then a move to y 200, gives a top margin of 200 - 25 = 175.
        // With nothing taken off for a status bar, the logo stays under the finger.
        assertEquals(200 - 25, ((ViewGroup.MarginLayoutParams) floatView.getLayoutParams()).topMargin);
    }
}
