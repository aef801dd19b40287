/*
 * Drives a first launch from end to end. It plants files where a hot update would put them and
 * plays the splash with no launch intent. It then checks that the splash's loading dialog was
 * dismissed, that every planted file and the release/assets folder are gone, and that the splash
 * moves on to AppActivity, which then opens FirstLoginActivity. LaunchTest reuses download and
 * DOWNLOADED to show the same files survive a later run.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.FirstLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start (the README's start command) and the launch: on a first run the splash removes the
 * downloaded release files behind its loading dialog, then AppActivity inits against the backend
 * stand-in and the first-login guide shows. Prints each listener callback and the activity that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Files a hot update downloads under the files folder. */
    static final String[] DOWNLOADED = {"release/assets/a.png", "release/src/game.js", "release/main.js", "tmp/part.bin"};

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Marks the install as first opened; the deletion asserted below is the first-run
        // behaviour this flag selects.
        UserStore.getInstance().saveFirstOpen(true); // a new install
    }

    static File download() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (String path : DOWNLOADED) {
            File f = new File(files, path);
            // mkdirs builds the nested release/assets, release/src and tmp folders. createNewFile
            // returns false if the file already exists, so a leftover from an earlier test fails
            // here instead of hiding a deletion that never ran.
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        return files;
    }

    @Test
    public void firstRunRemovesReleaseFilesThenAppActivityInitsAndShowsTheFirstLoginGuide() throws Exception {
        File files = download();
        Intent next = TestHost.playSplash(null);
        Dialog loading = ShadowDialog.getLatestDialog();
        // getLatestDialog gives the last dialog shown, so the splash must have shown one;
        // hasBeenDismissed proves it was closed again.
        assertTrue("loading dialog shown, then dismissed", shadowOf(loading).hasBeenDismissed());
        for (String path : DOWNLOADED) {
            assertFalse(path, new File(files, path).exists());
        }
        // Checks that the emptied folder itself is removed, not only the files in it.
        assertFalse(new File(files, "release/assets").exists());
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        System.out.println("showing: " + next.getComponent().getClassName());

        AppActivity app = TestHost.startApp();
        FirstLoginActivity guide = TestHost.next(app, FirstLoginActivity.class);
        // Prints the recorded listener callbacks in the order they arrived.
        System.out.println("callbacks: " + AppActivity.CALLBACKS);
        System.out.println("showing: " + guide.getClass().getName());
    }
}
