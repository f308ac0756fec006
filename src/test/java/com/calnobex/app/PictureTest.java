/*
 * Drives the tweet-picture viewer under Robolectric. open() walks from the timeline to the tweet
 * detail and into the viewer, and stores the viewer activity and its pager in fields that each
 * test then uses, so every test calls open() first. One test checks that the pager starts on the
 * tapped picture and refuses touches while a picture is zoomed in. The other two check that saving
 * writes the file saved() names, and that sharing sends that file, downloading it first when it is
 * absent.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import com.calnobex.app.activity.KstarDetailTweetImageActivity;
import com.calnobex.app.config.Config;
import com.calnobex.app.imageviewer.KstarImageViewer;
import com.calnobex.app.imageviewer.KstarImageViewerPager;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;

/** A tweet's pictures: swipe, zoom, save and share. */
public class PictureTest extends AppTest {
    KstarDetailTweetImageActivity viewer;
    /**
     * Taken in open() as child 0 of the imageTouchViewLayout container, so it relies on the pager
     * being that layout's first child.
     */
    KstarImageViewerPager pager;

    /** Opens tweet 5207 (of the star 하람) from the timeline and taps its picture slot (1 or 2). */
    void open(int slot) {
        startAndAgree();
        com.calnobex.app.activity.KstarNewTweetActivity timeline = shown(0, com.calnobex.app.activity.KstarNewTweetActivity.class);
        // The timeline must hold its 15 tweets before its list is tapped, and the init-state
        // dialog is closed so the tap reaches the list.
        waitFor("new tweets", () -> app.newTweetList.size() == 15);
        press(dialog(app.getString(R.string.dialog_init_state)), R.id.dialogCloseBtn);
        // Row 6 is the tweet whose id appears in the file names saved() builds.
        tap(list(timeline, R.id.newTweetListView), 6);
        com.calnobex.app.activity.KstarDetailTweetActivity detail = shown(0, com.calnobex.app.activity.KstarDetailTweetActivity.class);
        // The click below targets starImg1 or starImg2, so the test waits until the second slot is
        // visible before clicking either one.
        waitFor("pictures", () -> detail.findViewById(R.id.starImg2).getVisibility() == android.view.View.VISIBLE);
        pass(500);
        // Slot 1 maps to starImg1 and any other value to starImg2.
        detail.findViewById(slot == 1 ? R.id.starImg1 : R.id.starImg2).performClick();
        viewer = next(detail, KstarDetailTweetImageActivity.class);
        pager = (KstarImageViewerPager) ((ViewGroup) viewer.findViewById(R.id.imageTouchViewLayout)).getChildAt(0);
    }

    /**
     * Path the save button writes for a 1-based page number; page 1 gives a name ending in
     * _5207_1.jpg under Config.LOCAL_STARIMAGE_FOLDER.
     */
    File saved(int page) {
        return new File(Config.LOCAL_STARIMAGE_FOLDER + "하람_5207_" + page + ".jpg");
    }

    @Test
    public void theViewerOpensAtTheTappedPictureSwipesAndStopsSwipingWhileZoomed() {
        open(2);
        // Tapping slot 2 opens a two-page pager at index 1: slots are 1-based and pager indices
        // are 0-based.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Runs the pending main-looper work so the page change is applied before it is read back.
        idle();
        assertEquals(0, pager.getCurrentItem());

        KstarImageViewer picture = (KstarImageViewer) pager.getChildAt(0).findViewById(R.id.detailImageView);
        // At 2x zoom the pager returns false for a touch-down, so it stops taking swipes; scaling
        // back by 0.5x restores 1x and the pager handles touches again.
        picture.zoomBy(2.0f, 10, 10);
        assertFalse(pager.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0)));
        picture.zoomBy(0.5f, 10, 10);
        assertTrue(pager.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    @Test
    public void savingDownloadsThePictureOnceAndSharingSendsTheSavedFile() {
        open(1);
        // Deleting first forces a real download, since a file left by an earlier run would pass
        // the length check on its own.
        saved(1).delete();
        Button save = (Button) viewer.findViewById(R.id.saveBtn);
        assertEquals(app.getString(R.string.kstar_detail_image_save), save.getText().toString());
        save.performClick();
        press(dialog(app.getString(R.string.kstar_detail_image_save_question)), R.id.dialogYesBtn);
        // When saving finishes, the button is disabled and its label changes to the saved text.
        waitFor("saved", () -> !save.isEnabled());
        assertEquals(app.getString(R.string.kstar_detail_image_saved), save.getText().toString());
        assertTrue(saved(1).length() > 0);
        assertEquals("Saved as " + saved(1).getName() + ".", latestToast());

        viewer.findViewById(R.id.shareBtn).performClick();
        // A picture already on disk is shared at once, with no question: the chooser wraps an
        // ACTION_SEND whose stream is the saved file.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved(1)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharingAPictureNotYetSavedDownloadsItFirst() {
        open(1);
        saved(1).delete();
        // With no file on disk, share asks the share question instead, and the chooser appears
        // only after the download, so it is awaited and captured through the one-element array the
        // lambda can assign.
        viewer.findViewById(R.id.shareBtn).performClick();
        press(dialog(app.getString(R.string.kstar_detail_image_share_question)), R.id.dialogYesBtn);
        Intent[] chooser = new Intent[1];
        waitFor("share", () -> (chooser[0] = shadowOf(viewer).getNextStartedActivity()) != null);
        assertTrue(saved(1).length() > 0);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved(1)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // saving the next page afterwards only saves it
        saved(2).delete();
        // Page index 1 makes page 2's file the save target.
        pager.setCurrentItem(1);
        idle();
        Button save = (Button) viewer.findViewById(R.id.saveBtn);
        save.performClick();
        press(dialog(app.getString(R.string.kstar_detail_image_save_question)), R.id.dialogYesBtn);
        waitFor("saved", () -> !save.isEnabled());
        // Null proves that saving page 2 started no share chooser, even though a share ran just
        // before.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
