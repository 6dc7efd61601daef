/*
 * Drives GameActivity under Robolectric through its permission gate at start. With nothing
 * granted, setup leaves mUnityPlayer null until a screen tap raises the start-up request. The
 * answer then either creates and attaches the player, or shows a dialog whose negative button
 * opens the app's system settings. Further tests swap the assets to check how the channel is
 * chosen, recreate the activity after a configuration change, and follow a permission the game
 * asks for through to the messages sent back to it.
 */
package com.callatra.kingdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Granting these three before setup lets the activity create the player during setup itself,
     * with no tap or request, as the last two tests rely on.
     */
    private static final String[] STARTUP = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Kept so restore() can undo the System.out redirect made in
     * permissionAskedByTheGameIsAnswered before later tests run.
     */
    private final PrintStream stdout = System.out;

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /**
     * Builds the activity with nothing granted, taps the scroll screen to raise the start-up
     * request, and feeds the given results straight back. The shadow's granted set is left as it
     * was, so the outcome here comes from the results array. Idling lets work posted in response
     * run before the caller checks.
     */
    private GameActivity startAndAnswer(int... results) {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertNull(game.mUnityPlayer);
        game.findViewById(R.id.scroll_screen).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(GameActivity.REQ_CODE_PERMISSION_REQUEST, request.requestCode);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
        return game;
    }

    @Test
    public void grantStartsThePlayer() {
        // Only the third result, read external storage, is denied, yet the player starts and is
        // attached to a view. With the app's own assets the channel reads "Callatra".
        GameActivity game = startAndAnswer(PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertNotNull(game.mUnityPlayer);
        assertTrue(game.mUnityPlayer.getParent() != null);
        assertEquals("Callatra", TalkingDataAppCpa.getChannel());
    }

    @Test
    public void denyingPhoneStateOrStorageOffersQuitOrSettings() {
        // Runs twice: denied = 0 refuses phone state and denied = 1 refuses write storage, with
        // the other two results granted each time.
        for (int denied = 0; denied < 2; denied++) {
            int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED};
            results[denied] = PackageManager.PERMISSION_DENIED;
            GameActivity game = startAndAnswer(results);
            assertNull(game.mUnityPlayer);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(game.getString(R.string.quit_by_permission_deny),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult settings;
            // Started activities are consumed in order, so anything started earlier is skipped
            // until the app-details intent turns up. That intent must name this app's package and
            // use the configure-permission request code.
            do {
                settings = shadowOf(game).getNextStartedActivityForResult();
            } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction()));
            assertEquals("package:com.callatra.kingdom", settings.intent.getDataString());
            assertEquals(GameActivity.REQ_CODE_GO_TO_CONFIGURE_PERMISSION, settings.requestCode);
        }
    }

    /** A game whose assets hold only the given talkingdata file, or none. */
    public static class OtherAssetsGame extends GameActivity {
        /**
         * Static because Robolectric creates the activity itself. Each test sets it before
         * building, and null means no talkingdata file at all.
         */
        static String talkingdata;

        @Override
        public AssetManager getAssets() {
            try {
                // Builds a temporary APK holding one asset: assets/talkingdata with the given
                // text, or assets/other when the text is null, so no talkingdata file is found.
                File apk = File.createTempFile("assets", ".apk");
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                    zip.putNextEntry(new ZipEntry(talkingdata == null ? "assets/other" : "assets/talkingdata"));
                    zip.write(String.valueOf(talkingdata).getBytes(StandardCharsets.UTF_8));
                }
                // The no-argument constructor and addAssetPath are reached by reflection, since
                // both are hidden from the public Android API.
                AssetManager assets = AssetManager.class.getConstructor().newInstance();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
                return assets;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void channelNoneOrMissingFallsBackToOtaku() {
        // A channel of "none" and a missing file both give "Otaku", while "kr" is used as given.
        OtherAssetsGame.talkingdata = "{\"channel\": \"none\"}";
        Robolectric.buildActivity(OtherAssetsGame.class).setup();
        assertEquals("Otaku", TalkingDataAppCpa.getChannel());
        OtherAssetsGame.talkingdata = "{\"channel\": \"kr\"}";
        Robolectric.buildActivity(OtherAssetsGame.class).setup();
        assertEquals("kr", TalkingDataAppCpa.getChannel());
        OtherAssetsGame.talkingdata = null;
        Robolectric.buildActivity(OtherAssetsGame.class).setup();
        assertEquals("Otaku", TalkingDataAppCpa.getChannel());
    }

    /** A configuration change the game doesn't handle recreates it, and the app keeps running. */
    @Test
    public void aRecreatedGameKeepsTheAppRunning() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STARTUP);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Copying the configuration and switching on night mode makes a change the activity does
        // not handle, so configurationChange recreates it and game.get() returns the new instance.
        Configuration night = new Configuration(game.get().getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        game.configurationChange(night);
        assertNotNull(game.get().mUnityPlayer);
    }

    @Test
    public void permissionAskedByTheGameIsAnswered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STARTUP);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertNotNull(game.mUnityPlayer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));

        // Idling lets the request reach the activity, so it shows up as the last requested
        // permission under the game's own request code.
        CallatraAndroidUtil.RequestSinglePermission(Manifest.permission.CAMERA);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(GameActivity.REQ_CODE_PERMISSION_REQUEST_BY_GAME_MESSAGE, request.requestCode);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // An empty permission name still gets an answer, a third "false", with no result fed back
        // for it.
        CallatraAndroidUtil.RequestSinglePermission("");
        ShadowLooper.idleMainLooper();

        assertEquals("UnitySendMessage UIRoot.OnRequestPermissionResult true\n"
                + "UnitySendMessage UIRoot.OnRequestPermissionResult false\n"
                + "UnitySendMessage UIRoot.OnRequestPermissionResult false\n", out.toString());
    }
}
