/*
 * Tests the fan board inside a star's space through its views. Each test opens the board, types
 * into the comment field, presses register, then waits on the list adapter's row count and reads
 * row texts and visibilities. The tests share one board field, set by openBoard, so openBoard must
 * run before comments or write. The first test follows one comment in order: a too-short text, a
 * post, a reply, a like and its undo, then deletion. The second fills the daily quota and checks
 * that a sixth comment is refused.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.calnobex.app.sharedpreferences.LocalStore;
import org.junit.Test;

/** The fan board of a star's space: comments, replies, likes and the daily limit. */
public class StarBoardTest extends AppTest {
    View board;

    void openBoard() {
        // The board view is the first child of the board layout in the opened space, and the list,
        // edit text and register button below are all looked up under it.
        board = ((ViewGroup) openStarSpaceBoard().findViewById(R.id.boardLayout)).getChildAt(0);
    }

    ListView comments() {
        return (ListView) board.findViewById(R.id.starBoardListView);
    }

    void write(String text) {
        ((EditText) board.findViewById(R.id.commentEditText)).setText(text);
        board.findViewById(R.id.registerButton).performClick();
        pass(50);
    }

    @Test
    public void membersCommentReplyLikeAndDeleteTheirOwn() {
        openBoard();
        // Opening the board has already stored its dialog flag as false, so the first-visit dialog
        // counts as seen.
        assertFalse(LocalStore.loadBooleanWithDefaultTrue(app, LocalStore.KEY_DIALOG_STARBOARD));
        write("Hi!");
        // "Hi!" has three characters, below the five-character minimum the toast names, so nothing
        // is posted and the next wait sees the count go from 0 to 1 only after the longer text.
        assertEquals(app.getString(R.string.starboard_more_than_five_characters), latestToast());

        write("Hello to all Haneul fans & friends #1");
        waitFor("comment", () -> comments().getAdapter().getCount() == 1);
        assertEquals("Hello to all Haneul fans & friends #1", text(row(comments(), 0), R.id.commentTextView));
        assertEquals("Starfan", text(row(comments(), 0), R.id.nameTextView));
        assertEquals(View.VISIBLE, row(comments(), 0).findViewById(R.id.deleteButton).getVisibility());

        row(comments(), 0).findViewById(R.id.replyTextView).performClick();
        write("Welcome, me too: 100% +1");
        waitFor("reply", () -> comments().getAdapter().getCount() == 2);
        assertEquals("Welcome, me too: 100% +1", text(row(comments(), 1), R.id.commentTextView));
        // A reply is listed as its own row right after its parent and has no reply link of its
        // own, so replies go one level deep.
        assertEquals(View.GONE, row(comments(), 1).findViewById(R.id.replyTextView).getVisibility());

        row(comments(), 0).findViewById(R.id.commentLikeTextView).performClick();
        press(dialog(app.getString(R.string.starboard_like_question)), R.id.dialogYesBtn);
        waitFor("liked", () -> "1".equals(text(row(comments(), 0), R.id.commentLikeTextView)));
        row(comments(), 0).findViewById(R.id.commentLikeTextView).performClick();
        press(dialog(app.getString(R.string.starboard_like_cancel_question)), R.id.dialogYesBtn);
        waitFor("taken back", () -> "0".equals(text(row(comments(), 0), R.id.commentLikeTextView)));

        row(comments(), 0).findViewById(R.id.deleteButton).performClick();
        press(dialog(app.getString(R.string.starboard_delete_comment_question)), R.id.dialogYesBtn);
        // Deleting the parent empties the list, so its reply in row 1 is removed with it.
        waitFor("deleted with its reply", () -> comments().getAdapter().getCount() == 0);
        assertEquals(app.getString(R.string.starboard_delete_comment), latestToast());
    }

    @Test
    public void aMemberWritesFiveCommentsADay() {
        openBoard();
        for (int i = 1; i <= 5; i++) {
            write("Comment number " + i);
            int count = i;
            // count is a per-iteration copy because the lambda can capture only an effectively
            // final variable, and i changes.
            waitFor("comment " + i, () -> comments().getAdapter().getCount() == count);
        }
        assertEquals("Comment number 5", text(row(comments(), 0), R.id.commentTextView));   // newest first
        write("Comment number 6");
        waitFor("limit", () -> app.getString(R.string.starboard_write_five_registered_a_day).equals(latestToast()));
        // The sixth write is refused, so the day's five rows are all that remain.
        assertEquals(5, comments().getAdapter().getCount());
    }
}
