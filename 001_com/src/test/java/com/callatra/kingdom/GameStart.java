/*
 * Walks the start of the game as a user would, printing and saving each screen through Screen. The
 * splash, given three seconds of main-looper time, starts the next activity. That activity is
 * built from the splash's intent, tapped to raise its permission request, and then given every
 * permission asked for.
 */
package com.callatra.kingdom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The game's start: the launcher under Robolectric, doing what a user does on the way. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
    @Test
    public void start() {
        SplashLogoActivity splash = Robolectric.buildActivity(SplashLogoActivity.class).setup().get();
        Screen.show(splash, "game-1-splash");
        // Advancing the looper by three seconds lets the splash's delayed start of the next screen
        // run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash opened " + next.getComponent().getClassName());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        Screen.show(game, "game-2-permissions");
        game.findViewById(R.id.main_screen).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        System.out.println("system asks for " + Arrays.toString(request.requestedPermissions) + ": grant");
        // Granting in the shadow as well as in the results keeps later permission checks in line
        // with the answer given.
        grant(game.getApplication(), request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Screen.show(game, "game-3-unity");
    }

    /**
     * Marks the permissions granted for the whole application under Robolectric.
     */
    static void grant(Application app, String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }
}
