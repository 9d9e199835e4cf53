package com.norrivo.washmappagent;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

    @Test
    public void launchWithoutSessionOpensLanding() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(nextStarted(MainLandingActivity.class) != null);
    }
}
