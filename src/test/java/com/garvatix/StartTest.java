package com.garvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvatix.activity.LoginActivity;

import org.junit.Test;

/** Job 1 (start): the launcher, online, goes through the splash to the login screen. */
public class StartTest extends AppTestSupport {

    @Test
    public void startLandsOnLoginScreen() {
        LoginActivity login = startToLogin();
        System.out.println("Screen: " + login.getClass().getSimpleName());
        for (String text : screenTexts(login)) System.out.println("  " + text);
        assertTrue(visible(login, R.id.input_username));
        assertTrue(visible(login, R.id.input_password));
        assertTrue(visible(login, R.id.input_authnumber));
    }
}
