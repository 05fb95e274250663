package com.app.yadayada;

import static org.junit.Assert.assertEquals;

import com.app.yadayada.database.DBHelper;
import com.app.yadayada.model.SavedMediaList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The saved items' table: a save, an edit's update, a delete, and the newest-first order the
 * home grid shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private void savedAt(long id, String timestamp) {
        db.getWritableDatabase().execSQL("UPDATE media_list SET timestamp = ? WHERE id = ?",
                new Object[]{timestamp, id});
    }

    private static String row(SavedMediaList m) {
        return m.getId() + "|" + m.getCrop_image_path() + "|" + m.getRecord_video_path() + "|"
                + m.getRecord_audio_path() + "|" + m.getFinal_out_put_path() + "|" + m.getMedia_type()
                + "|" + m.getScale();
    }

    @Test
    public void insertUpdateDeleteAndNewestFirst() {
        long first = db.insertMediaList("/c/1.jpg", "/v/1.mp4", "/a/1.m4a", "/o/1.mp4", "video", "4:5");
        long second = db.insertMediaList("/c/2.jpg", null, "/a/2.m4a", "/o/2.mp4", "audio", "1:1");
        long third = db.insertMediaList("/c/3.jpg", "/v/3.mp4", null, "/o/3.mp4", "video", "16:9");
        // Saved in another order than the ids: the list follows the save time, newest first.
        savedAt(first, "2024-05-01 10:00:01");
        savedAt(second, "2024-05-01 10:00:00");
        savedAt(third, "2024-05-01 10:00:02");

        List<SavedMediaList> all = db.getAllSavedMedia();
        assertEquals(3, all.size());
        assertEquals(third + "|/c/3.jpg|/v/3.mp4|null|/o/3.mp4|video|16:9", row(all.get(0)));
        assertEquals(first + "|/c/1.jpg|/v/1.mp4|/a/1.m4a|/o/1.mp4|video|4:5", row(all.get(1)));
        assertEquals(second + "|/c/2.jpg|null|/a/2.m4a|/o/2.mp4|audio|1:1", row(all.get(2)));

        // An edit rewrites the row in place and keeps its save time; an absent id matches nothing.
        assertEquals(1, db.updateMediaItem((int) second, "/c/2b.jpg", "/v/2b.mp4", null, "/o/2b.mp4", "video", "9:16"));
        assertEquals(0, db.updateMediaItem(99, "/c/x.jpg", null, null, "/o/x.mp4", "video", "1:1"));
        all = db.getAllSavedMedia();
        assertEquals(3, all.size());
        assertEquals(second + "|/c/2b.jpg|/v/2b.mp4|null|/o/2b.mp4|video|9:16", row(all.get(2)));
        assertEquals(third + "|/c/3.jpg|/v/3.mp4|null|/o/3.mp4|video|16:9", row(all.get(0)));

        // Delete takes out that row alone.
        db.deleteNote(all.get(1));
        all = db.getAllSavedMedia();
        assertEquals(2, all.size());
        assertEquals(third, all.get(0).getId());
        assertEquals(second, all.get(1).getId());
    }
}
