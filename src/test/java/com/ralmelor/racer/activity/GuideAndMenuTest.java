/*
 * Drives the guide and instructions screens as a user would. Each test launches the home screen
 * through Host, taps a button and opens the activity it started. It then checks which drawable
 * resources that activity shows, and finally that its menu button goes back home. Host.cleanUp
 * runs after each test so connections and static flags don't carry into the next one.
 */
package com.ralmelor.racer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ImageView;

import com.ralmelor.racer.Host;
import com.ralmelor.racer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideAndMenuTest {

    @After
    public void cleanUp() {
        Host.cleanUp();
    }

    /**
     * Reads the resource id the view's background was created from, through the Robolectric
     * drawable shadow, so tests compare mipmap ids rather than pixels.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Shared ending of both tests: the menu button must start MainActivity and also finish the
     * current screen rather than leave it open beneath the home screen.
     */
    private static void assertMenuOpensHome(Activity activity) {
        activity.findViewById(R.id.tvMenu).performClick();
        // Runs what the click posted to the main looper before the started intent is read.
        Host.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGuidesWhiteDotFollowsThePageShown() throws Exception {
        MainActivity home = Host.launch().get();
        home.findViewById(R.id.btnGuide).performClick();
        GuideActivity guide = Host.open(home, GuideActivity.class).get();
        int[] dots = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5};
        int[] pictures = {R.mipmap.ic_guide1, R.mipmap.ic_guide2, R.mipmap.ic_guide3, R.mipmap.ic_guide4, R.mipmap.ic_guide5};

        // Five pages, matching the five dots and five pictures below; a page count above five
        // would run past both arrays in the loop.
        assertEquals(5, guide.viewpager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            guide.viewpager.setCurrentItem(page);
            Host.idle();
            // After idling, the shown page's fragment has its view, an ImageView whose picture
            // must be that page's mipmap.
            ImageView shown = (ImageView) ((FragmentPagerAdapter) guide.viewpager.getAdapter()).getItem(page).getView();
            assertEquals(pictures[page], shadowOf(shown.getDrawable()).getCreatedFromResId());
            for (int dot = 0; dot < 5; dot++) {
                // Only the dot at the page's index is white; for example, on page 2 dot c3 uses
                // ic_circle_white and c1, c2, c4 and c5 use ic_circle_zs.
                assertEquals(dot == page ? R.mipmap.ic_circle_white : R.mipmap.ic_circle_zs, background(guide, dots[dot]));
            }
        }
        assertMenuOpensHome(guide);
    }

    @Test
    public void theInstructionsShowGermanPicturesUnderGermanAndEnglishOtherwise() throws Exception {
        // fr is expected to get the English pictures, so only German has its own set and any other
        // locale falls back to English.
        String[] locales = {"de-rDE", "fr"};
        int[][] pictures = {{R.mipmap.ic_menu4_de, R.mipmap.ic_menu5_de}, {R.mipmap.ic_menu4_en, R.mipmap.ic_menu5_en}};
        for (int i = 0; i < 2; i++) {
            // Set before launch so the fresh home and menu screens of this pass resolve resources
            // under that locale.
            RuntimeEnvironment.setQualifiers(locales[i]);
            MainActivity home = Host.launch().get();
            home.findViewById(R.id.btnMenu).performClick();
            MenuActivity menu = Host.open(home, MenuActivity.class).get();
            assertEquals(pictures[i][0], background(menu, R.id.iv_menu4));
            assertEquals(pictures[i][1], background(menu, R.id.iv_menu5));
            assertMenuOpensHome(menu);
        }
    }
}
