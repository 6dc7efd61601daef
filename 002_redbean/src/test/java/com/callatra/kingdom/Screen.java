/*
 * Captures a screen: show(View) idles the main looper and collects the visible text depth-first.
 * It then prints that text under a header, draws the root into an ARGB bitmap and writes it to
 * target/screens/<name>.png. The returned text is untrimmed, one entry per line.
 */
package com.callatra.kingdom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** For the starts: prints the visible text of a screen and saves it as a PNG under target/. */
public final class Screen {
    private Screen() {
    }

    public static String show(Activity activity, String name) {
        return show(activity.getWindow().getDecorView(), name);
    }

    public static String show(View root, String name) {
        ShadowLooper.idleMainLooper();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== screen " + name + " ==\n" + text.toString().trim());
        // createBitmap rejects zero sizes, so a root not yet laid out gives a 1×1 image.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if needed.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Returning here skips the whole subtree of an invisible or gone view, since the recursion
        // below never runs.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, so an empty field still shows what it asks
            // for.
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        } else if (view.getContentDescription() != null) {
            text.append('[').append(view.getContentDescription()).append("]\n");
        }
        // Children are visited in index order, so the lines follow the layout's child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
