/*
 * Drives the watermark-removal chain under Robolectric. Each screen is built from the intent that
 * the screen before it started for result, and a button is clicked on it. Its result is then
 * handed back by hand with receiveResult, because the host runs no real activity stack. The paid
 * test marks the product id com.business as owned in the billing client before the pricing screen
 * opens. The unpaid test checks that cancelling leaves both preference flags false and keeps the
 * choice screen open until the user keeps the logo or backs out.
 */
package com.app.yadayada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.app.yadayada.activities.ProfessionalPricingActivity;
import com.app.yadayada.activities.RecordAudioActivity;
import com.app.yadayada.activities.RemoveMarkActivity;
import com.app.yadayada.utils.Pref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Removing the watermark: the recorder's watermark tap opens RemoveMarkActivity, which opens
 * ProfessionalPricingActivity; a business edition the store knows as owned comes back as OK and
 * the recorder hides the watermark. Unpaid or declined, nothing changes.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveMarkActivityTest {

    /**
     * The application context, used to build the first intents and to read the Pref flags that the
     * pricing screen writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The owned mark is set through a static call, so it would outlive the test that set it.
     * Clearing it after every test keeps the unpaid test from depending on the order in which
     * tests run.
     */
    @After
    public void tearDown() {
        BillingClient.clearOwnedForTest();
    }

    /**
     * Runs the full create, start and resume setup, then drains the main looper, so work the
     * screen posts during setup has run before the test reads its views.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Pops the next activity started for result from the shadow's queue and checks its target. If
     * the click starts nothing, started is null and the assertion throws. The returned
     * IntentForResult carries the intent that the next screen is built from, and receiveResult
     * must later be given that same intent.
     */
    private static IntentForResult tapForResult(Activity activity, int id, Class<?> expected) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Walks recorder, then remove-mark, then pricing, and back again. The watermark view must go
     * from VISIBLE to GONE only once the OK result reaches the recorder.
     */
    @Test
    public void ownedBusinessEditionRemovesTheWatermark() {
        RecordAudioActivity recorder = open(RecordAudioActivity.class, new Intent(app, RecordAudioActivity.class));
        // Kept as a reference so its visibility can be read again after both results come back.
        View mark = recorder.findViewById(R.id.img_watermark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        IntentForResult toRemove = tapForResult(recorder, R.id.img_watermark, RemoveMarkActivity.class);

        RemoveMarkActivity remove = open(RemoveMarkActivity.class, toRemove.intent);
        IntentForResult toPricing = tapForResult(remove, R.id.txt_remove_logo, ProfessionalPricingActivity.class);

        // Set before the pricing screen is built, so the ownership is already in place from its
        // setup onward.
        BillingClient.markOwnedForTest("com.business");
        ProfessionalPricingActivity pricing = open(ProfessionalPricingActivity.class, toPricing.intent);
        // With the product owned, the click alone finishes pricing with RESULT_OK and sets
        // unlimited_edition and removeLogo; no looper idle comes before these checks.
        pricing.findViewById(R.id.btnProfessionalNineNineDollar).performClick();
        assertTrue(pricing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pricing).getResultCode());
        assertTrue(Pref.getValueboolean(app, "unlimited_edition", false));
        assertTrue(Pref.getValueboolean(app, "removeLogo", false));

        // Plays the framework's part of delivering pricing's result to remove. The request intent
        // is the one remove started, and pricing's result intent is passed on unchanged.
        shadowOf(remove).receiveResult(toPricing.intent, Activity.RESULT_OK, shadowOf(pricing).getResultIntent());
        assertTrue(remove.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(remove).getResultCode());

        // The same hand-off one level up, and the only step after which the watermark is hidden.
        shadowOf(recorder).receiveResult(toRemove.intent, Activity.RESULT_OK, shadowOf(remove).getResultIntent());
        assertEquals(View.GONE, mark.getVisibility());
    }

    /**
     * Covers three exits without paying: the store purchase cancelled, backing out of pricing, and
     * keep-logo or back on the choice screen.
     */
    @Test
    public void unpaidOrDeclinedKeepsTheWatermark() {
        RemoveMarkActivity remove = open(RemoveMarkActivity.class, new Intent(app, RemoveMarkActivity.class));
        IntentForResult toPricing = tapForResult(remove, R.id.txt_remove_logo, ProfessionalPricingActivity.class);

        // unpaid: the store's purchase screen closes with USER_CANCELED
        ProfessionalPricingActivity pricing = open(ProfessionalPricingActivity.class, toPricing.intent);
        // No product is owned in this test, so the purchase ends cancelled; the idle lets the
        // cancel toast post before it is read.
        pricing.findViewById(R.id.btnProfessionalNineNineDollar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You have cancelled retrieving list.", ShadowToast.getTextOfLatestToast());
        assertFalse(pricing.isFinishing());
        assertFalse(Pref.getValueboolean(app, "unlimited_edition", false));
        assertFalse(Pref.getValueboolean(app, "removeLogo", false));

        // the user backs out of pricing: the choice screen stays
        shadowOf(remove).receiveResult(toPricing.intent, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED from pricing leaves the choice screen open, unlike RESULT_OK in the paid
        // test.
        assertFalse(remove.isFinishing());

        // keep the logo, or back: cancelled
        remove.findViewById(R.id.txt_keep_logo).performClick();
        assertTrue(remove.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(remove).getResultCode());
        // A fresh instance, because remove is already finishing and cannot test the back press.
        RemoveMarkActivity back = open(RemoveMarkActivity.class, new Intent(app, RemoveMarkActivity.class));
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
