/*
 * Drives the pricing screen under Robolectric: each test opens the activity, clicks a view by id
 * and drains the main looper, then checks the started intent, whether the activity is finishing,
 * two saved preference flags and the latest toast. Which SKU the billing client reports as owned
 * is set inside each test and cleared after it. An unlock must start MainActivity, finish the
 * pricing screen and set "unlimited_edition", with "removeLogo" set only for "com.business".
 */
package com.app.yadayada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.app.yadayada.activities.MainActivity;
import com.app.yadayada.activities.PricingActivity;
import com.app.yadayada.activities.YadaYadaMediaFullActivity;
import com.app.yadayada.utils.Pref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The pricing screen: buying an edition (the store stand-in sells nothing; only a SKU the test
 * marks owned unlocks, through ITEM_ALREADY_OWNED), restoring, cancelling, the intro video.
 */
@RunWith(RobolectricTestRunner.class)
public class PricingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so an SKU marked owned in one test cannot
        // unlock editions in the next.
        BillingClient.clearOwnedForTest();
    }

    private PricingActivity open() {
        PricingActivity activity = Robolectric.buildActivity(PricingActivity.class).setup().get();
        // Drains work posted while the activity was created, so the screen is settled before the
        // first tap.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the tap posted to the main looper, so the
        // assertions see its outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean pref(String key) {
        // False is the default, so a key that was never written reads as locked.
        return Pref.getValueboolean(app, key, false);
    }

    private void assertUnlocked(Activity activity, boolean removeLogo) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // checked only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(pref("unlimited_edition"));
        // This flag is what separates the editions: true after the business SKU, false after the
        // personal one.
        assertEquals(removeLogo, pref("removeLogo"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for purchasing YADA YADA!"));
    }

    private void assertLocked(Activity activity) {
        // Null means the tap started no screen at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(pref("unlimited_edition"));
        assertFalse(pref("removeLogo"));
    }

    @Test
    public void buyingOwnedBusinessEditionUnlocksItAndOpensHome() {
        BillingClient.markOwnedForTest("com.business");
        PricingActivity activity = open();
        tap(activity, R.id.btnNineNineDoller);
        assertUnlocked(activity, true);
    }

    @Test
    public void personalEditionUnlocksButKeepsTheLogo() {
        BillingClient.markOwnedForTest("com.personal");
        PricingActivity activity = open();
        tap(activity, R.id.linerTwo);
        assertUnlocked(activity, false);
    }

    @Test
    public void unpaidPurchaseIsCancelledAndStaysLocked() {
        PricingActivity activity = open();
        for (int id : new int[]{R.id.btnFourNineDoller, R.id.btnNineNineDoller, R.id.linerTwo, R.id.linerThree}) {
            // Clearing toasts first makes the check below see this tap's message, not the previous
            // iteration's.
            ShadowToast.reset();
            tap(activity, id);
            assertEquals("You have cancelled retrieving list.", ShadowToast.getTextOfLatestToast());
            assertLocked(activity);
        }
        // owning the other edition does not unlock this one
        BillingClient.markOwnedForTest("com.personal");
        // Only "com.personal" is owned now, so the business button must still leave everything
        // locked.
        tap(activity, R.id.btnNineNineDoller);
        assertLocked(activity);
    }

    @Test
    public void restoreUnlocksOnlyAnEditionInThePurchaseHistory() {
        PricingActivity activity = open();
        tap(activity, R.id.txtRestoreFourNine);
        tap(activity, R.id.txtRestoreNineNine);
        assertLocked(activity);

        BillingClient.markOwnedForTest("com.personal");
        // This restore button looks for the business SKU, so personal ownership alone does not
        // unlock.
        tap(activity, R.id.txtRestoreNineNine);
        assertLocked(activity);
        tap(activity, R.id.txtRestoreFourNine);
        assertUnlocked(activity, false);

        BillingClient.markOwnedForTest("com.business");
        // The first activity finished when it unlocked, so a fresh one is opened for the business
        // restore.
        PricingActivity again = open();
        tap(again, R.id.txtRestoreNineNine);
        assertUnlocked(again, true);
    }

    @Test
    public void introVideoOpensFromPricingAndSkipLeadsBack() {
        PricingActivity activity = open();
        View watch = activity.findViewById(R.id.linerOne);
        assertEquals(View.VISIBLE, watch.getVisibility());
        tap(activity, R.id.linerOne);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(YadaYadaMediaFullActivity.class.getName(), video.getComponent().getClassName());
        // Starting the video also finishes the pricing screen.
        assertTrue(activity.isFinishing());

        // The captured intent is reused so the video screen gets exactly the extras pricing sent.
        YadaYadaMediaFullActivity intro = Robolectric.buildActivity(YadaYadaMediaFullActivity.class, video).setup().get();
        // The video URI ends in the raw resource id, so the match is on "/" followed by that id.
        assertTrue(shadowOf((android.widget.VideoView) intro.findViewById(R.id.videoYadaYada))
                .getVideoURIString().endsWith("/" + R.raw.yadayada));
        tap(intro, R.id.skip_button);
        Intent back = shadowOf(intro).getNextStartedActivity();
        assertEquals(PricingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
