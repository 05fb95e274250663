/*
 * Drives MainActivity under Robolectric the way a user would: tests seed saved rows through
 * DBHelper, start the screen, tap grid cells, bottom sheets and alert dialogs, then check the next
 * started intent, the database, preferences or the latest toast. The shared helpers run the main
 * looper after each action, so posted work and dialogs have settled before anything is asserted.
 * Permission prompts are answered by feeding a result back to the system request intent the
 * activity started. Picked or captured photos are served through the shadow content resolver.
 * setUp resets TestMedia's file-provider state before every test.
 */
package com.app.yadayada;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.yadayada.activities.EditMediaActivity;
import com.app.yadayada.activities.FullScreenPlayerActivity;
import com.app.yadayada.activities.ImageCropActivity;
import com.app.yadayada.activities.MainActivity;
import com.app.yadayada.activities.PlayerActivity;
import com.app.yadayada.activities.PricingActivity;
import com.app.yadayada.database.DBHelper;
import com.app.yadayada.utils.Pref;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The home screen: the grid of saved items, add a new photo (paywall, permissions, gallery or
 * camera), share, delete and exit, each from MainActivity as a user does it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The permissions the add-photo flow requests, in the order the request intent lists them;
     * tests compare the requested names against this array and grant it up front where the
     * permission step is not what is being tested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * Gives each test a fresh directory for its generated JPEGs, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, shared by the database helper, the preferences, the content
     * resolver and the permission shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test starts MainActivity, so the camera test's output uri is built from
        // reset provider state.
        TestMedia.resetFileProvider();
    }

    /** A saved item as PlayerActivity stores it, saved at the given time; returns its id. */
    private long save(String name, int photoWidth, String timestamp) throws Exception {
        // Each photo is photoWidth by 200 pixels, so a test can tell grid cells apart by the width
        // of the decoded bitmap.
        File photo = TestMedia.jpeg(tmp.newFile(name + ".jpg"), photoWidth, 200);
        DBHelper db = new DBHelper(app);
        // Arguments in the order the share test reads back: crop photo, recorded video, recorded
        // audio, final output, media type and crop scale.
        long id = db.insertMediaList(photo.getAbsolutePath(), "/rec/" + name + ".mp4", "/rec/" + name + ".m4a",
                "/out/" + name + ".mp4", "video", "1:1");
        // Overwrites the stored timestamp so the grid's newest-first order depends on these values
        // and not on when the rows were inserted.
        db.getWritableDatabase().execSQL("UPDATE media_list SET timestamp = ? WHERE id = ?",
                new Object[]{timestamp, id});
        db.close();
        return id;
    }

    private MainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle then runs what it
        // posted to the main looper, such as the sheet that bottom_layout opens.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static View cell(Activity activity, int position, int id) {
        // Positions are adapter positions, newest first; the holder must already be laid out, or
        // the lookup returns null and the chained call throws.
        RecyclerView grid = activity.findViewById(R.id.recyclerSavedMedia);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static Intent next(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // screen is checked once and a later call sees the following one or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps a view of the latest dialog (a bottom sheet). */
    private static void tapInDialog(int id) {
        // getLatestDialog returns the most recently shown dialog, which here is the sheet or alert
        // the previous tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        // Lets the tap's posted work finish before the caller asserts on dialogs or started
        // screens.
        idle();
    }

    /** The user's answer on the host's permission screen; returns the permissions it asked for. */
    private static String[] answerPermissions(Activity activity, int... results) {
        // requestPermissions starts this system intent, and Robolectric records it like any other
        // started activity.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Returning the names with the given results hands them, in order, to the activity's
        // permission callback; 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
        return names;
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean photoSheetShowing() {
        // True only when the latest dialog is showing and contains the gallery choice, which tells
        // the photo sheet apart from alerts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && dialog.findViewById(R.id.txt_btm_sheet_pick_image_gallery) != null;
    }

    @Test
    public void homeShowsNewestFirstInTwoColumnsAndTapPlaysFullScreen() throws Exception {
        // Inserted oldest first with widths 300, 310 and 320, so the grid order can be read from
        // the bitmap widths.
        save("old", 300, "2024-05-01 10:00:00");
        save("mid", 310, "2024-05-01 10:00:01");
        save("new", 320, "2024-05-01 10:00:02");
        MainActivity activity = start(new Intent());

        RecyclerView grid = activity.findViewById(R.id.recyclerSavedMedia);
        // The grid lays items out in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        // Newest first: position 0 is "new" at 320 pixels and position 2 is "old" at 300.
        int[] widths = {320, 310, 300};
        for (int i = 0; i < 3; i++) {
            ImageView image = (ImageView) cell(activity, i, R.id.ivSavedMedia);
            assertEquals(widths[i], ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }

        // Tapping a photo plays that row's final output, so positions 0 and 2 must yield the new
        // and old paths.
        cell(activity, 0, R.id.ivSavedMedia).performClick();
        Intent play = next(activity, FullScreenPlayerActivity.class);
        assertEquals("/out/new.mp4", play.getStringExtra("final_out_put_path"));
        cell(activity, 2, R.id.ivSavedMedia).performClick();
        assertEquals("/out/old.mp4", next(activity, FullScreenPlayerActivity.class).getStringExtra("final_out_put_path"));

        // The player is built from the very intent home sent, so this checks what the player does
        // with the path it receives.
        Activity player = Robolectric.buildActivity(FullScreenPlayerActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_full_screen));
        assertEquals("/out/new.mp4", video.getVideoPath());
        // START shows the player began playback of the path after setting it.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void addNewPhotoFromGalleryOrCameraOpensCropWithLocalCopy() throws Exception {
        // Gallery: the permissions are asked first and granted by the user.
        MainActivity activity = start(new Intent());
        // The tap opens the bottom sheet with the gallery and camera choices.
        activity.findViewById(R.id.constraint_add_new_photo).performClick();
        tapInDialog(R.id.txt_btm_sheet_pick_image_gallery);
        // Granting in the application shadow makes permission checks agree with the grant results
        // fed back on the next line.
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertArrayEquals(PERMISSIONS, answerPermissions(activity, 0, 0, 0));

        // Once permissions are granted, the gallery choice starts a chooser wrapping an
        // ACTION_PICK for images.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The bytes of a real 640x480 JPEG, served below as the picked image.
        final byte[] picked = Files.readAllBytes(TestMedia.jpeg(tmp.newFile("picked.jpg"), 640, 480).toPath());
        Uri uri = Uri.parse("content://media/external/images/media/42");
        // Every openInputStream on this uri now returns a fresh stream over those bytes.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picked));
        // A gallery answers with RESULT_OK and the picked item's uri as the data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        Intent crop = next(activity, ImageCropActivity.class);
        assertEquals("orignal", crop.getStringExtra("media_type"));
        // The crop screen gets a file path whose bytes equal the picked image, so the content was
        // copied to a local file.
        assertArrayEquals(picked, Files.readAllBytes(new File(crop.getStringExtra("photoPath")).toPath()));

        // Camera, from the sheet that bottom_layout=true opens at once; permissions are held now.
        activity = start(new Intent().putExtra("bottom_layout", true));
        assertTrue(photoSheetShowing());
        tapInDialog(R.id.txt_btm_sheet_pick_image_camera);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the uri where the photo must be written.
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = TestMedia.jpeg(tmp.newFile("shot.jpg"), 800, 600);
        // Writes the photo through the content resolver to that uri, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(target)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        // The target's last path segment names a file in external storage, so the written bytes
        // land in a real file.
        assertTrue(new File(Environment.getExternalStorageDirectory(), target.getLastPathSegment()).exists());
        // The camera result carries no data, so the activity must read the photo from the target
        // it chose.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());

        crop = next(activity, ImageCropActivity.class);
        File copy = new File(crop.getStringExtra("photoPath"));
        // The crop screen's photo is a byte-for-byte copy of the captured shot.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void unreadableGalleryPhotoShowsMessageAndOpensNothing() throws Exception {
        // Granted before start, so the gallery tap goes straight to the chooser with no permission
        // request in between.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity activity = start(new Intent().putExtra("bottom_layout", true));
        tapInDialog(R.id.txt_btm_sheet_pick_image_gallery);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The picked photo's content breaks off while it is read.
        Uri uri = Uri.parse("content://media/external/images/media/43");
        // Every read throws, so copying the picked photo fails on its first byte.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read error");
            }
        });
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("Could not read the photo.", ShadowToast.getTextOfLatestToast());
        // On the read failure only the toast appears; no crop screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoIsReadAfterHomeScreenIsRecreated() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("bottom_layout", true)).setup();
        idle();
        tapInDialog(R.id.txt_btm_sheet_pick_image_camera);
        // The capture target is taken from the first instance before that instance is destroyed.
        Uri target = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = TestMedia.jpeg(tmp.newFile("shot.jpg"), 800, 600);
        try (OutputStream out = app.getContentResolver().openOutputStream(target)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        // The system recreates the home screen while the camera app is in front.
        MainActivity activity = controller.recreate().get();
        // The result goes straight to the rebuilt instance with request code 1010 and no data; the
        // crop screen must still receive the shot's bytes.
        activity.onActivityResult(1010, Activity.RESULT_OK, new Intent());

        Intent crop = next(activity, ImageCropActivity.class);
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(new File(crop.getStringExtra("photoPath")).toPath()));
    }

    @Test
    public void shareOrEditSavedItemPassesItsRow() throws Exception {
        // With the unlimited edition on, a cell's "more" button opens the options sheet instead of
        // the pricing screen.
        Pref.setValueboolean(app, "unlimited_edition", true);
        save("old", 300, "2024-05-01 10:00:00");
        // The later timestamp puts this row at position 0.
        long id = save("new", 320, "2024-05-01 10:00:05");
        MainActivity activity = start(new Intent());

        cell(activity, 0, R.id.ivSavedMore).performClick();
        tapInDialog(R.id.txt_btm_sheet_share);
        // Sharing reopens PlayerActivity in only_sharing mode with the row's fields as extras.
        Intent share = next(activity, PlayerActivity.class);
        assertTrue(share.getBooleanExtra("only_sharing", false));
        // The row id travels as an int extra; the comparison widens it to match the long id.
        assertEquals(id, share.getIntExtra("media_id", 0));
        assertEquals("/out/new.mp4", share.getStringExtra("final_out_put_path"));
        // photoPath carries the final output here, while crop_photoPath carries the cropped photo
        // the row was saved with.
        assertEquals("/out/new.mp4", share.getStringExtra("photoPath"));
        assertEquals(new File(tmp.getRoot(), "new.jpg").getAbsolutePath(), share.getStringExtra("crop_photoPath"));
        assertEquals("/rec/new.mp4", share.getStringExtra("record_videoPath"));
        assertEquals("/rec/new.m4a", share.getStringExtra("record_audioPath"));
        assertEquals("1:1", share.getStringExtra("cropScale"));
        assertEquals("video", share.getStringExtra("media_type"));

        // Position 1 is the older row, edited through EditMediaActivity.
        cell(activity, 1, R.id.ivSavedMore).performClick();
        tapInDialog(R.id.txt_btm_sheet_edit);
        Intent edit = next(activity, EditMediaActivity.class);
        // Editing leaves the only_sharing extra out entirely rather than setting it to false.
        assertFalse(edit.hasExtra("only_sharing"));
        assertEquals("/out/old.mp4", edit.getStringExtra("final_out_put_path"));
        assertEquals("1:1", edit.getStringExtra("cropScale"));
    }

    @Test
    public void deleteSavedItemAfterConfirm() throws Exception {
        Pref.setValueboolean(app, "unlimited_edition", true);
        save("old", 300, "2024-05-01 10:00:00");
        save("mid", 310, "2024-05-01 10:00:01");
        long newest = save("new", 320, "2024-05-01 10:00:02");
        MainActivity activity = start(new Intent());
        RecyclerView grid = activity.findViewById(R.id.recyclerSavedMedia);
        // A one-element array lets the anonymous observer add to a count the test can read.
        int[] removed = {0};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Adds up removed items across every removal notification.
                removed[0] += itemCount;
            }
        });

        cell(activity, 0, R.id.ivSavedMore).performClick();
        tapInDialog(R.id.txt_btm_sheet_delete);
        // Delete first asks for confirmation with the delete_alert text.
        assertEquals(app.getString(R.string.delete_alert),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_alert_message)).getText().toString());
        // Cancel closes the alert and keeps all three rows.
        tapInDialog(R.id.txt_alert_cancel);
        assertEquals(3, new DBHelper(app).getAllSavedMedia().size());

        cell(activity, 0, R.id.ivSavedMore).performClick();
        tapInDialog(R.id.txt_btm_sheet_delete);
        // Confirming deletes the row at position 0, the newest one.
        tapInDialog(R.id.txt_alert_ok);
        // tapInDialog has already run the looper, so the alert is closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, new DBHelper(app).getAllSavedMedia().size());
        for (com.app.yadayada.model.SavedMediaList row : new DBHelper(app).getAllSavedMedia()) {
            assertNotEquals(newest, row.getId());
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        // The grid is told of the one row removed.
        assertEquals(1, removed[0]);
        // A fixed 1080x1800 measure and layout rebinds the children, so the child count and the
        // holder at position 0 reflect the adapter after the removal.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);
        // Both remaining items fit within the laid-out area.
        assertEquals(2, grid.getChildCount());
        // The grid's first cell is now the middle item, and a tap plays that one.
        cell(activity, 0, R.id.ivSavedMedia).performClick();
        assertEquals("/out/mid.mp4", next(activity, FullScreenPlayerActivity.class).getStringExtra("final_out_put_path"));
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = start(new Intent());
        activity.onBackPressed();
        // Back does not finish at once; it shows a confirming AlertDialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog; the activity stays open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paywallSendsToPricingUnlessUnlimited() throws Exception {
        // One saved row, so there is a cell whose "more" button can be tapped.
        save("item", 300, "2024-05-01 10:00:00");
        MainActivity activity = start(new Intent());
        View add = activity.findViewById(R.id.constraint_add_new_photo);

        // Before the first save the paywall flag is off: the picker is free.
        add.performClick();
        assertTrue(photoSheetShowing());
        // Dismissed so that later checks see only dialogs opened after this point.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After a save (PlayerActivity sets the flag) only the unlimited edition may go on.
        Pref.setValueboolean(app, "com.app.yadayada.paywall", true);
        // Set to true here so the test can see the pricing path set it to false.
        Pref.setValueboolean(app, "is_first_run", true);
        add.performClick();
        assertFalse(photoSheetShowing());
        next(activity, PricingActivity.class);
        // The default passed is true, so a false result proves a stored false.
        assertFalse(Pref.getValueboolean(app, "is_first_run", true));
        // The item's "more" options are for the unlimited edition alone, paywall or not.
        Pref.setValueboolean(app, "com.app.yadayada.paywall", false);
        cell(activity, 0, R.id.ivSavedMore).performClick();
        // The earlier sheet was dismissed, so any showing dialog here would be a new one; none may
        // show.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        next(activity, PricingActivity.class);

        // With both the paywall and the unlimited edition on, the picker opens and nothing else
        // starts.
        Pref.setValueboolean(app, "com.app.yadayada.paywall", true);
        Pref.setValueboolean(app, "unlimited_edition", true);
        add.performClick();
        assertTrue(photoSheetShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionStartsNothingAndDeniedForeverOffersSettings() {
        MainActivity activity = start(new Intent());
        // Denied once (the system would ask again): nothing opens and no dialog shows.
        for (String p : PERMISSIONS) {
            // A rationale of true marks a denial after which the system may still ask again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        activity.findViewById(R.id.constraint_add_new_photo).performClick();
        tapInDialog(R.id.txt_btm_sheet_pick_image_camera);
        int denied = PackageManager.PERMISSION_DENIED;
        assertArrayEquals(PERMISSIONS, answerPermissions(activity, denied, denied, denied));
        // The latest dialog is still the closed photo sheet, so no new dialog appeared after the
        // denial.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Denied for ever: the dialog leads to the app's settings page.
        for (String p : PERMISSIONS) {
            // A rationale of false after a denial is what the activity treats as denied for good.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        }
        activity.findViewById(R.id.constraint_add_new_photo).performClick();
        tapInDialog(R.id.txt_btm_sheet_pick_image_gallery);
        answerPermissions(activity, denied, denied, denied);
        // After this denial the settings dialog shows instead, and nothing starts until it is
        // answered.
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        // The data is a package: uri with the app's id, opening its own details page.
        assertEquals("package:com.app.yadayada", open.getDataString());
    }
}
