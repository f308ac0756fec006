/*
 * Walks the first start as a new user and records each screen: the launcher, the terms, and the
 * tab host before and after the welcome dialog is closed. show idles, prints every visible text
 * under the window's decor view and draws that view into a PNG under target. The numbered screen
 * names keep the files in the order of the walk. The native graphics mode and the fixed screen
 * size give the views real pixels to draw into.
 */
package com.calnobex.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.calnobex.app.activity.KstarInfoTermsOfServiceActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the README's start command runs it: the replacement server on this machine, then
 * the launcher as a new user starts it, followed to the main screen. Prints what each screen shows
 * and writes a picture of it under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("replacement server at " + server.getAddress());
        Activity launcher = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();
        show("1 start screen", launcher);
        KstarInfoTermsOfServiceActivity terms = next(launcher, KstarInfoTermsOfServiceActivity.class);
        show("2 terms", terms);
        System.out.println("(the new user agrees)");
        terms.findViewById(R.id.terms_agree_btn).performClick();
        KstarTabHostActivity host = next(terms, KstarTabHostActivity.class);
        waitFor("the timeline", () -> app.newTweetList != null && app.newTweetList.size() > 0);
        waitFor("the welcome dialog", () -> latestDialog() != null && latestDialog().isShowing());
        show("3 main screen, timeline tab", host);
        StringBuilder dialog = new StringBuilder();
        // The welcome dialog is its own window, so its texts are collected from its decor view
        // rather than the host's.
        collect(latestDialog().getWindow().getDecorView(), dialog);
        System.out.println("== the welcome dialog on it" + dialog);
        System.out.println("(the new user closes the welcome dialog)");
        press(latestDialog(), R.id.dialogCloseBtn);
        pass(2000);   // the stars' pictures arrive
        show("4 main screen, timeline tab", host);
    }

    /** Prints the texts the screen shows and writes its picture. */
    static void show(String name, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Pending work runs first, so the printed texts and the picture show the settled screen.
        idle();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + screen.getClass().getSimpleName() + ")" + texts);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Spaces become dashes and commas are dropped, so "3 main screen, timeline tab" is written
        // as target/start-3-main-screen-timeline-tab.png; the target directory must already exist
        // or FileOutputStream throws.
        File file = new File("target", "start-" + name.replace(' ', '-').replace(",", "") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is invisible or gone is skipped with its whole subtree, so texts in hidden
        // parts of the screen are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views are left out, and line breaks inside a text become spaces so each text
        // prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in index order, so texts print in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
