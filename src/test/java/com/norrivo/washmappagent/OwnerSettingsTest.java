/*
 * Drives the OwnerSettings screen under Robolectric against the test server from AppTest. Each
 * test signs an owner in, then opens the screen through settings(), which holds until the profile
 * name has loaded, and then reads or edits its fields. Results are checked in four places: the
 * screen's text fields, toasts, the server's first company record and the default shared
 * preferences.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The owner's settings: the profile with its phone split, a new photo and name, signing out. */
public class OwnerSettingsTest extends AppTest {

    /**
     * Builds the activity through its whole lifecycle, then waits until the name field shows
     * expectedName, so that later reads of the other fields see the loaded profile rather than
     * empty fields.
     */
    private OwnerSettings settings(String expectedName) {
        OwnerSettings settings = Robolectric.buildActivity(OwnerSettings.class).setup().get();
        waitFor("the profile", () -> expectedName.equals(field(settings, R.id.owner_settings_name)));
        return settings;
    }

    /**
     * Reads the current text of the EditText with the given id; the cast fails with
     * ClassCastException if the id names some other kind of view.
     */
    private static String field(OwnerSettings settings, int id) {
        return ((EditText) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfilesPhoneIsSplitIntoCountryCodeAndNumber() throws Exception {
        // The returned token lets post() below change this same owner's profile.
        String token = ownerSignedIn();
        OwnerSettings us = settings("Sparkle Wash Co");
        assertEquals("+1", field(us, R.id.owner_settings_country_code));
        assertEquals("5555550100", field(us, R.id.owner_settings_phone));

        // %2B is the URL-encoded plus sign, so the server stores +919876543210. A freshly built
        // screen must then show +91 and 9876543210, a two-digit country code where the first
        // screen split off a one-digit +1.
        post("api/v1/company/me/profile/update", "name=Sparkle+Wash+Co&phone=%2B919876543210", token);
        OwnerSettings india = settings("Sparkle Wash Co");
        assertEquals("+91", field(india, R.id.owner_settings_country_code));
        assertEquals("9876543210", field(india, R.id.owner_settings_phone));
    }

    @Test
    public void aNewPhotoAndNameAreSaved() throws Exception {
        ownerSignedIn();
        OwnerSettings settings = settings("Sparkle Wash Co");
        // A refused password is not sent again once its field is cleared.
        ((EditText) settings.findViewById(R.id.owner_settings_password)).setText("abc");
        // abc has three characters, two fewer than the five the message asks for, so this update
        // is refused with a toast.
        click(settings, R.id.owner_settings_update);
        waitFor("the refusal", () -> "Password must be at least 5 characters long".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) settings.findViewById(R.id.owner_settings_password)).setText("");
        click(settings, R.id.owner_settings_photo);
        pickPicture(settings);
        ((EditText) settings.findViewById(R.id.owner_settings_name)).setText("Sparkle Wash & Wax");
        ((EditText) settings.findViewById(R.id.owner_settings_phone)).setText("5555550177");
        click(settings, R.id.owner_settings_update);
        waitFor("the update", () -> "Profile Updated".equals(ShadowToast.getTextOfLatestToast()));
        // All three fields are read from the server's first company record after the Profile
        // Updated toast.
        assertEquals("Sparkle Wash & Wax", server.record("companies", 1).getString("name"));
        // +15555550177 is the country code field, still +1, joined to the number typed above.
        assertEquals("+15555550177", server.record("companies", 1).getString("phone"));
        assertEquals("owner123", server.record("companies", 1).getString("password"));
        // Any photo name other than company.png shows that the picked picture replaced the
        // record's photo.
        assertNotEquals("company.png", server.record("companies", 1).getString("photo"));
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        ownerSignedIn();
        OwnerSettings settings = settings("Sparkle Wash Co");
        click(settings, R.id.owner_sign_out_button);
        // Signing out must open SplashActivity and also remove the session; with null as the
        // default, getString gives null when the owner-session key is absent.
        assertNotNull(nextStarted(SplashActivity.class));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("owner-session", null));
    }
}
