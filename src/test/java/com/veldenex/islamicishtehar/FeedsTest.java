/*
 * Posts twelve feeds through the server helper, opens Feeds from the navigation drawer, and checks
 * that the list loads ten rows first and the last two after scrolling. It then checks that the
 * share bottom sheet sends the first feed's text to a chooser, and shows the not-found toast for
 * WhatsApp.
 */
package com.veldenex.islamicishtehar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.veldenex.islamicishtehar.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Job 10: Feeds from the drawer, a page at a time, each shareable through the bottom sheet. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends StandInCase {

    @Test
    public void feedsLoadPageByPageAndShareThroughTheBottomSheet() {
        // Twelve is two more than the first page of ten, so the second page must hold exactly two
        // feeds and bring the count to 12.
        for (int i = 1; i <= 12; i++) {
            TestScreens.post("addFeeds.php", "title", "Feed " + i, "description", "About " + i, "createdBy", "1",
                    "createdFrom", "test", "image", "", "imageName", "");
        }
        HomeActivity home = TestScreens.launchHome();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_feeds));
        // The drawer item creates the list after a delay, so the wait covers both the list view
        // appearing and its first page arriving.
        TestScreens.waitUntil(() -> home.findViewById(R.id.recy_feeds) != null
                && ((RecyclerView) home.findViewById(R.id.recy_feeds)).getAdapter().getItemCount() > 0);
        RecyclerView list = home.findViewById(R.id.recy_feeds);
        TestScreens.settle();
        assertEquals(10, list.getAdapter().getItemCount());
        // Newest first: Feed 12, the last one posted, sits at position 0.
        assertEquals("Feed 12", TestScreens.text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_feedTitle)));

        // Bringing the tenth row, index 9, into view asks for the next page: 10 + 2 = 12.
        list.scrollToPosition(9);
        TestScreens.waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Scrolling back gives position 0 a view holder again, so its share button can be clicked.
        list.scrollToPosition(0);
        TestScreens.settle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;

        first.findViewById(R.id.iv_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.iv_shareOther).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the title, a blank line, then the description.
        assertTrue(text, text.startsWith("Feed 12\n\nAbout 12\n"));

        // The sheet is opened again for the WhatsApp button. No WhatsApp package is installed
        // here, so the button only shows the not-found toast.
        first.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_shareWhatsapp).performClick();
        assertEquals(home.getString(R.string.titleWhatsNotFound), ShadowToast.getTextOfLatestToast());
    }
}
