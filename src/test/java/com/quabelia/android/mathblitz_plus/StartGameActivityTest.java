/*
 * Robolectric tests of the start screen. Launching it shows the package version and initializes
 * MNDirect, and a second launch keeps the same session. Giving a menu button focus moves the
 * dimmed image alpha from one button to another.
 */
package com.quabelia.android.mathblitz_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.core.MNSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartGameActivityTest {

    @Test
    public void launchShowsVersionAndInitializesMultiNetOnce() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MathGameApp);
        MathGameApp app = (MathGameApp) RuntimeEnvironment.getApplication();

        // The version label shows the versionName from the package manager.
        StartGameActivity first = Robolectric.setupActivity(StartGameActivity.class);
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("1.0", versionName);
        assertEquals(versionName, ((TextView) first.findViewById(R.id.lbl_version)).getText().toString());
        assertTrue(app.isMnDirectInitialized());
        MNSession session = MNDirect.getSession();

        // A second start screen keeps the same session object, so MNDirect is initialized only
        // once.
        Robolectric.setupActivity(StartGameActivity.class);
        assertSame(session, MNDirect.getSession());
    }

    @Test
    public void aFocusedMenuButtonIsDimmed() {
        StartGameActivity start = Robolectric.setupActivity(StartGameActivity.class);
        ImageView junior = (ImageView) start.findViewById(R.id.btn_junior);
        ImageView racing = (ImageView) start.findViewById(R.id.btn_racing);
        assertTrue(junior.requestFocus());
        // The focused button is dimmed to alpha 150, and a button that loses focus goes back to
        // 255.
        assertEquals(150, junior.getImageAlpha());
        assertTrue(racing.requestFocus());
        assertEquals(255, junior.getImageAlpha());
        assertEquals(150, racing.getImageAlpha());
    }
}
