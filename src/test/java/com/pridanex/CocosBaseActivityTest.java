/*
 * Robolectric tests of the game activity as seen from outside. They cover the scripts it hands the
 * engine (which GameTestBase reads back from the bridge's log), launch parameters, manifest
 * values, the back and debug keys, OAID caching, photo and camera results, and the permission
 * flow. Each test starts AppActivity through start(), which runs it up to resumed. Work done on
 * other threads or timers is awaited with real sleeps and then delivered by idling the main
 * looper. Static state and changed meta-data outlive a single start.
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import com.pridanex.oaid.OAIDHelper;
import com.pridanex.photopicker.PhotoPicker;
import com.pridanex.share.CameraUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CocosBaseActivityTest extends GameTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startTellsTheScriptsTheApiLevelAndSetsUpCos() throws Exception {
        // The API-level script is logged during setup, so it is checked at once; the COS script
        // has not arrived yet.
        start(null);
        assertTrue(scripts().contains("window.android={apiLevel:35}"));
        // Sleeping 1.2 s and then idling the main looper gives the pending COS setup time to post
        // its script.
        Thread.sleep(1200);
        idle();
        assertTrue(scripts().contains("window.CosKit={region:'ap-guangzhou',bucket:'play2math'}"));
    }

    @Test
    public void launchParametersAreHandedOutOnce() {
        // A deep link's query comes back raw, with its percent escape kept. Reading with true
        // consumes it, so the second read gives an empty string.
        AppActivity link = start(new Intent(Intent.ACTION_VIEW, Uri.parse("pridanex://open?a=1&b=%20"))).get();
        assertEquals("a=1&b=%20", link.getIntentExtras(true));
        assertEquals("", link.getIntentExtras(true));
        // A second scheme is accepted too, while an unknown scheme gives nothing even when it has
        // a query.
        assertEquals("c=3", start(new Intent(Intent.ACTION_VIEW, Uri.parse("play2math://x?c=3"))).get().getIntentExtras(false));
        assertEquals("", start(new Intent(Intent.ACTION_VIEW, Uri.parse("other://x?c=3"))).get().getIntentExtras(false));
        // Ordinary extras come back Base64 encoded; reading with false leaves them in place for
        // later reads.
        AppActivity extras = start(new Intent().putExtra("id", 5)).get();
        assertEquals("eyJpZCI6NX0=", extras.getIntentExtras(false));
        extras.onResume();
        assertEquals("later resumes keep what the intent brought", "eyJpZCI6NX0=", extras.getIntentExtras(true));
        // A base64_string extra is returned as given, ahead of any other extras.
        assertEquals("abc=", start(new Intent().putExtra("base64_string", "abc=").putExtra("id", 5)).get().getIntentExtras(true));
        ActivityController<AppActivity> running = start(null);
        // A running activity takes the new intent's values, and the resume after newIntent does
        // not wipe them.
        running.pause().newIntent(new Intent().putExtra("base64_string", "abc=").putExtra("id", 5)).resume();
        assertEquals("a new intent's value outlasts the resume that follows", "abc=", running.get().getIntentExtras(true));
        // A deep link opened by a browser, marked by the browser's application id extra, still
        // yields its query.
        running.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pridanex://open?a=1")).putExtra("com.android.browser.application_id", "browser")).resume();
        assertEquals("a=1", running.get().getIntentExtras(true));
    }

    @Test
    public void manifestValues() {
        AppActivity activity = start(null).get();
        assertEquals("ap-guangzhou", activity.getAppMetaStr("COS_REGION"));
        // An undeclared key gives the four-letter text null, not a Java null.
        assertEquals("null", activity.getAppMetaStr("NOT_DECLARED"));
    }

    @Test
    public void backKeyTwiceWithinTwoSecondsExits() {
        AppActivity activity = start(null).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        activity.getGLSurfaceView().dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager previous = System.getSecurityManager();
        // This manager throws from checkExit, so the exit on the second press becomes a
        // SecurityException that carries the status. checkPermission is left empty so nothing else
        // is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.getGLSurfaceView().dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is put back even when an assertion fails.
            System.setSecurityManager(previous);
        }
    }

    /**
     * Sends each code as a key-down stamped gap ms after the previous one, then reports whether
     * developer settings were started. getNextStartedActivity removes what it returns, so one
     * call's result cannot leak into the next.
     */
    private static boolean typeDebugKeys(Activity activity, int[] codes, long gap) {
        long time = SystemClock.uptimeMillis();
        for (int code : codes) {
            time += gap;
            activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0));
        }
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next != null && Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS.equals(next.getAction());
    }

    @Test
    public void debugKeySequenceOpensDeveloperSettings() {
        AppActivity activity = start(null).get();
        int[] codes = activity.enableDebugCodes.clone();
        // Keys 1500 ms apart are too slow, while keys 300 ms apart open the settings.
        assertFalse("too slow", typeDebugKeys(activity, codes, 1500));
        assertTrue(typeDebugKeys(activity, codes, 300));
        codes[10] = KeyEvent.KEYCODE_A;
        assertFalse("wrong key", typeDebugKeys(activity, codes, 300));
    }

    /**
     * True when any appTag message starts with the given text; ShadowLog keeps messages until it
     * is cleared.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppHelper.appTag)) if (item.msg.startsWith(start)) return true;
        return false;
    }

    @Test
    public void oaidIsAskedForOnceThenReadFromTheCache() {
        start(null);
        String oaid = OAIDHelper.getInstance().getCachedOAID(app());
        assertFalse(oaid.isEmpty());
        assertTrue(logged("获得了OAID：" + oaid));
        ShadowLog.clear();
        start(null);
        // The second start reads the cached id and does not ask the SDK again.
        assertTrue(logged("get cached oaid from share:" + oaid));
        assertFalse(logged("获得了OAID"));
    }

    @Test
    public void withoutTheCertificateAssetTheCertUrlServesAndWithoutEitherNothingIsCached() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cert.pem", exchange -> {
            byte[] cert = "certificate".getBytes();
            exchange.sendResponseHeaders(200, cert.length);
            exchange.getResponseBody().write(cert);
            exchange.close();
        });
        server.start();
        // An asset that does not exist makes initCert fall back to the URL.
        metaData().putString("OAID_CERT_PATH", "missing.cert.pem");
        metaData().putString("OAID_CERT_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/cert.pem");
        start(null);
        // The download runs on its own thread, so the cache is polled every 100 ms for up to 5 s.
        for (int i = 0; i < 50 && OAIDHelper.getInstance().getCachedOAID(app()).isEmpty(); i++) Thread.sleep(100);
        server.stop(0);
        assertFalse(OAIDHelper.getInstance().getCachedOAID(app()).isEmpty());

        // commit writes synchronously, so the cache is empty before the next start.
        app().getSharedPreferences("oaid", 0).edit().clear().commit();
        // With neither an asset nor a URL there is no certificate, so after a short wait the cache
        // is still empty.
        metaData().remove("OAID_CERT_URL");
        start(null);
        Thread.sleep(300);
        assertEquals("", OAIDHelper.getInstance().getCachedOAID(app()));
    }

    @Test
    public void pickedPhotosReachTheScripts() throws Exception {
        AppActivity activity = start(null).get();
        // maxCount is static and shared, so the test sets it for each case and puts 1 back at the
        // end.
        PhotoPicker.maxCount = 1;
        // With maxCount 1, request code 10001 reads the single photoPath and thumbPath extras into
        // one-element lists.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("photoPath", "p.jpg").putExtra("thumbPath", "t.jpg"));
        assertEquals("{\"code\":0,\"paths\":[\"p.jpg\"],\"thumbs\":[\"t.jpg\"]}", payload("onRecordEnd('").toString());
        // An empty thumbPath gives an empty thumbs list, not one holding an empty string.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("photoPath", "p.jpg").putExtra("thumbPath", ""));
        assertEquals("{\"code\":0,\"paths\":[\"p.jpg\"],\"thumbs\":[]}", payload("onRecordEnd('").toString());
        PhotoPicker.maxCount = 9;
        // When maxCount is above 1, paths come from the photoPaths list extra instead.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photoPaths", new ArrayList<>(Arrays.asList("a.jpg", "b.jpg"))));
        assertEquals("{\"code\":0,\"paths\":[\"a.jpg\",\"b.jpg\"],\"thumbs\":[]}", payload("onRecordEnd('").toString());
        // A cancelled pick still sends code 0, with both lists empty.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals("{\"code\":0,\"paths\":[],\"thumbs\":[]}", payload("onRecordEnd('").toString());
        assertTrue(lastScript("onRecordEnd").startsWith("if(window.onRecordEnd!=null){window.onRecordEnd('"));
        PhotoPicker.maxCount = 1;
    }

    @Test
    public void cameraPhotoIsSharedToWeChat() throws Exception {
        AppActivity activity = start(null).get();
        File photo = tmp.newFile("photo.jpg");
        activity.onActivityResult(257, Activity.RESULT_CANCELED, null);
        assertFalse("cancelled: nothing to share", logged("sendImgToWeixin"));
        // A result that holds a file Uri is shared to a chat by that file's path.
        activity.onActivityResult(257, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(logged("sendImgToWeixin " + photo.getPath() + " timeline:false"));
        // A result that holds only a small bitmap is saved as a JPEG under a folder that does not
        // exist yet.
        Intent thumbnail = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        String saved = CameraUtil.getResultPhotoPath(activity, thumbnail, tmp.getRoot().getPath() + "/camera/");
        assertTrue(new File(saved).length() > 0);
    }

    @Test
    public void lackingPermissionIsAskedForAndTheAppRestartsOnceGranted() throws Exception {
        AppActivity activity = start(null).get();
        activity.checkReqPermission(activity, "需要相机", Manifest.permission.CAMERA);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Drains the started-activity queue so the settings intent is the next one read.
        shadowOf(activity).getNextStartedActivity();

        // A denial shows a second dialog, and its positive button opens this app's details page.
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused != ask && refused.isShowing());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pridanex.play2math", settings.getDataString());

        // Granting the permission makes the app relaunch; the loop polls for up to 3 s for an
        // intent to AppActivity that carries CLEAR_TASK.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Intent restart = null;
        for (int i = 0; i < 30 && restart == null; i++) {
            Thread.sleep(100);
            restart = shadowOf(app()).getNextStartedActivity();
        }
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        ShadowAlertDialog.reset();
        activity.checkReqPermission(activity, "需要相机", Manifest.permission.CAMERA);
        assertNull("all granted: nothing to ask", ShadowAlertDialog.getLatestAlertDialog());
    }
}
