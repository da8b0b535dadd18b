/*
 * Drives the SDK's page calls through GameCase and checks what starts. Before a login, the account
 * center and FAQ give only a toast and start no activity. After one, they and SDKOpenLink start
 * WebViewActivity pages, each found by part of its URL. After a role report, the game helper opens
 * its page once the float-view URL is stored.
 */
package com.xm5.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.account.storage.LoginDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The SDK's pages the game opens: account center, FAQ, a link and the game helper. */
public class PagesTest extends GameCase {

    @Test
    public void withoutALoginTheAccountCenterAndFaqOnlyToast() {
        init();
        call("SDKPresentUserCenterView");
        call("SDKPresentFAQView");

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void afterLoginTheAccountCenterFaqAndALinkOpenInTheSdkWebView() {
        init();
        login();
        call("SDKPresentUserCenterView");
        // Parts are matched in encoded form, with %2F for a slash, because that is how the address
        // appears in the URL extra.
        assertEquals(WebViewActivity.class.getName(), startedPage("center%2Fmobile").getComponent().getClassName());
        call("SDKPresentFAQView");
        startedPage("SupportOrder%2Fcreate");
        call("SDKOpenLink", "{\"url\":\"https://events.platform.example/news\"}");
        startedPage("events.platform.example%2Fnews");
    }

    @Test
    public void theGameHelperOpensTheFloatMenuPageOfTheRole() {
        init();
        login();
        reportRole();
        // Waits until the role report's answer has stored a float-view URL before the helper is
        // asked for.
        rule.await(() -> !LoginDao.getInstance().getFloatViewUrl(game).isEmpty());
        call("SDKOpenGameHelper");
        startedPage("events.platform.example%2Fnews");
    }
}
