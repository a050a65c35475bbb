package com.lantarix.pivideoplayer.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;
import app.videolist.AboutDialogFragment;
import app.videolist.WebViewDialogFragment;
import com.lantarix.pivideoplayer.R;
import com.lantarix.pivideoplayer.ui.activity.AboutActivity;
import com.lantarix.pivideoplayer.ui.activity.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** The About screens open the legal pages in the web view with the page's URL. */
@RunWith(RobolectricTestRunner.class)
// Until VideoApplication compiles, the manifest's application can't be used; the lead removes this.
public class AboutWebViewTest {

    /** Clicks the item at [position] of the popup menu shown last. */
    private static void clickLatestPopupItem(int position) {
        // Lets the action that opened the popup finish, so the latest popup window is the one just
        // shown.
        ShadowLooper.idleMainLooper();
        PopupWindow window = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        ListView list = findList(window.getContentView());
        // Builds the row from the adapter and passes the position as both position and id, as a
        // real tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs the work the click posted, such as starting an activity or showing a dialog, before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search of the popup's views; it returns the first ListView found, or null when
     * the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aboutActivityHelpOpensPrivacyPageInWebViewActivity() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // Reads the version label shown once the screen is set up.
        assertEquals("v2.4.1.0_release_1(24100)", ((TextView) about.findViewById(R.id.versionText)).getText().toString());

        // A RoboMenuItem carrying only the id drives the handler directly, without an inflated
        // options menu.
        about.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        clickLatestPopupItem(0); // menu_about_help: privacy, terms

        // The intent the popup click started; the test builds the next screen from it instead of
        // following it.
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // Built with that same intent, so whatever the About screen put in it reaches the web page
        // screen.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        // The URL the shadow recorded as last loaded; no page is fetched.
        assertEquals("https://vendor.example/privacy-policy.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(about.getString(R.string.privacy_policy), page.binding.titleText.getText().toString());
    }

    @Test
    public void aboutDialogOverflowOpensTermsInWebViewDialog() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        new AboutDialogFragment().show(host.getSupportFragmentManager(), "about");
        ShadowLooper.idleMainLooper();
        AboutDialogFragment about = (AboutDialogFragment) host.getSupportFragmentManager().findFragmentByTag("about");
        Toolbar toolbar = about.getBinding().toolbar;
        // Opens the overflow popup through the toolbar's menu, as tapping its action would.
        toolbar.getMenu().performIdentifierAction(R.id.action_overflow, 0);
        clickLatestPopupItem(1); // auth_popup: privacy, terms

        // Found by the tag the overflow click shows it under; null here would mean the click
        // opened nothing.
        WebViewDialogFragment page = (WebViewDialogFragment) host.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment");
        assertNotNull(page);
        assertEquals(host.getString(R.string.terms_conditions), page.getBinding().titleText.getText().toString());
        assertEquals("https://vendor.example/terms-and-conditions.html", shadowOf(page.getBinding().webView).getLastLoadedUrl());
    }
}
