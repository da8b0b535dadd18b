/*
 * Checks KeyboardAdaptation against a view whose visible frame the test controls: each layout call
 * sets the frame's bottom and fires a global-layout pass, then the test reads the scroll the
 * adaptation applied. It expects a scroll equal to the height lost, a return to zero when the
 * frame grows back, none for a 10 px shrink, and none after RemoveListener.
 */
package com.xm5.myapplication;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardAdaptationTest {

    /** A content view whose visible frame bottom the test sets, as the soft keyboard would. */
    static class ContentView extends View {
        /**
         * Starts at the full height of 1000, so the first layout sees no shrink.
         */
        int visibleBottom = 1000;

        ContentView(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            outRect.set(0, 0, 500, visibleBottom);
        }
    }

    private static void layout(ContentView view, int visibleBottom) {
        view.visibleBottom = visibleBottom;
        // Fires the tree's global-layout listeners directly, as a real layout pass would after the
        // keyboard opens or closes.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void scrollsUpByTheShrinkAndBackWhenTheFrameGrows() {
        ContentView view = new ContentView(RuntimeEnvironment.getApplication());
        KeyboardAdaptation.assistActivity(view);

        layout(view, 1000);
        assertEquals(0, view.getScrollY());
        layout(view, 600);
        // 1000 - 600 = 400 px hidden, so the content is expected to scroll up by exactly that.
        assertEquals(400, view.getScrollY());
        layout(view, 1000);
        assertEquals(0, view.getScrollY());
        layout(view, 990);
        assertEquals("a shrink of 10 px or less is no keyboard", 0, view.getScrollY());

        KeyboardAdaptation.RemoveListener();
        layout(view, 600);
        assertEquals("no scroll after the listener is removed", 0, view.getScrollY());
    }
}
