/*
 * Launches SplashScreenActivity and follows each started screen in turn: SplashActivity, where the
 * app name and version are checked, then LoginActivity. Once the login screen settles, prints its
 * class name and every text it shows, which RunApp passes on as the start command's output, and
 * checks the three login fields.
 */
package com.garvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvatix.activity.LoginActivity;
import com.garvatix.activity.SplashScreenActivity;
import com.garvatix.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1 (start): the launcher, online, goes through the splash (app name and version) to the login
 * screen. The offline start is in LoginTest, so that the start command (RunApp) runs this one only.
 */
public class StartTest extends AppTestSupport {

    @Test
    public void startLandsOnLoginScreen() {
        launch(SplashScreenActivity.class);
        SplashActivity splash = (SplashActivity) next();
        assertEquals("Garvatix", text(splash, R.id.loading));
        assertEquals("Version 1.5", text(splash, R.id.splash_version));
        LoginActivity login = (LoginActivity) next();
        // The login screen counts as settled when either btn_try is visible or a toast has
        // appeared, whichever comes first; the fields are checked only after that.
        waitFor(() -> visible(login, R.id.btn_try) || ShadowToast.getLatestToast() != null);
        System.out.println("Screen: " + login.getClass().getSimpleName());
        for (String text : screenTexts(login)) System.out.println("  " + text);
        assertTrue(visible(login, R.id.input_username));
        assertTrue(visible(login, R.id.input_password));
        assertTrue(visible(login, R.id.input_authnumber));
    }
}
