/*
 * Runs the owner's sign-up, one-time-password, sign-in and password-reset screens against the test
 * server. Local form checks are asserted at once from the latest toast, before any request; server
 * refusals are awaited, since replies arrive later. Codes reach the screens the way a device gets
 * them: the test builds a raw SMS PDU and broadcasts it as SMS_RECEIVED. The screen must then take
 * the digits only from a message by one sender. What the server stored is read back through
 * server.record and server.otpOf.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivo.washmappagent.auth.OwnerLandingActivity;
import com.norrivo.washmappagent.auth.OwnerOTPActivity;
import com.norrivo.washmappagent.auth.OwnerSignInActivity;
import com.norrivo.washmappagent.auth.OwnerSignUpActivity;
import com.norrivo.washmappagent.auth.OwnerSubscribeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The owner's way in: landing, sign-up with its one-time password, sign-in and a forgotten password. */
public class OwnerAuthTest extends AppTest {

    /**
     * Replaces the whole text of the EditText with the given id.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        // Reads any TextView, including the snackbar's text view.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void landingLeadsToSignInAndSignUp() {
        OwnerLandingActivity landing = Robolectric.buildActivity(OwnerLandingActivity.class).setup().get();
        click(landing, R.id.owner_landing_sign_in);
        assertNotNull(nextStarted(OwnerSignInActivity.class));
        click(landing, R.id.owner_landing_sign_up);
        assertNotNull(nextStarted(OwnerSignUpActivity.class));
    }

    @Test
    public void signUpChecksTheFormThenSendsItWithTheCroppedPhoto() throws Exception {
        OwnerSignUpActivity signUp = Robolectric.buildActivity(OwnerSignUpActivity.class).setup().get();
        type(signUp, R.id.owner_name, "Bubbles Ltd");
        type(signUp, R.id.owner_email, "bubbles.example");
        type(signUp, R.id.owner_country_code, "+1");
        type(signUp, R.id.owner_phone, "5555550111");
        type(signUp, R.id.owner_password, "bubbles1");
        click(signUp, R.id.sign_up_next);
        // Asserted without waiting, so the email check happens on the click itself, before
        // anything is sent.
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());

        // The server refuses an email that another company has.
        type(signUp, R.id.owner_email, "owner@sparkle.test");
        click(signUp, R.id.sign_up_next);
        // The refusal arrives after the request returns, so the test waits for the snackbar view
        // to exist before reading it.
        waitFor("the server's refusal", () -> signUp.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Email has already been taken", text(signUp, com.google.android.material.R.id.snackbar_text));

        type(signUp, R.id.owner_email, "hello@bubbles.test");
        click(signUp, R.id.sign_up_owner_photo);
        // The picture is picked after the photo button is clicked and before Next, so the form
        // goes out with it.
        pickPicture(signUp);
        click(signUp, R.id.sign_up_next);
        assertNotNull(nextStarted(OwnerOTPActivity.class));
        // A successful sign-up must store the owner session before the OTP screen opens.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("owner-session", null));
        // 100 is the record id the test server gives the new company.
        JSONObject company = server.record("companies", 100);
        // The country code and number are sent joined: "+1" and "5555550111" give "+15555550111".
        assertEquals("+15555550111", company.getString("phone"));
        // The stored photo must not be company.png, which the test takes as a sign that the picked
        // picture was sent.
        assertFalse(company.getString("photo").equals("company.png"));
    }

    /** An SMS as the phone network delivers it (3GPP SMS-DELIVER, UCS-2 text). */
    private static byte[] sms(String from, String body) {
        // Builds the PDU byte by byte. The address length, type and packed digits come first, then
        // fixed bytes, then the text with its length.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Only the digits are packed; a leading plus is shown by the type byte instead.
        String digits = from.replace("+", "");
        pdu.write(0x00);
        pdu.write(0x04);
        // Counts digits, not bytes: "+15555550999" gives 11.
        pdu.write(digits.length());
        // A leading plus chooses 0x91; any other sender gets 0x81.
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // Packs two digits per byte, the second in the high nibble, and pads an odd count with
        // 0xF. For 15555550999 the first byte is 0x51 and the last is 0xF9.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x02, 0x00, 0x00, 0x00}, 0, 7);
        // UTF-16BE uses two bytes per character, and the length byte counts those bytes: a
        // 20-character body gives 40.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /**
     * Sends the broadcast that carries an incoming SMS, with the PDU array and its format, so a
     * receiver the screen registered can parse it.
     */
    private void receiveSms(String from, String body) {
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{sms(from, body)}).putExtra("format", "3gpp"));
    }

    /** An SMS from another sender leaves the code empty; one from the filtered sender fills in the code alone. */
    private void codeArrivesBySms(Activity screen, int field, String code) {
        receiveSms("+15555550999", "Your code is 111111");
        // Runs pending main-thread work, so the first SMS has been handled before the field is
        // checked to be still empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(screen, field));
        // Has no plus, so the sender is packed with type 0x81 as eight digits with no padding.
        receiveSms("55500000", "Your code is " + code + ", valid for 10 minutes");
        // The field must end up holding the code alone, not the rest of the message.
        waitFor("the code from the SMS", () -> code.equals(text(screen, field)));
    }

    @Test
    public void theCodeFromTheFilteredSenderConfirmsAndANewPhoneGetsANewCode() throws Exception {
        // Creates a company directly through the API, and its token is stored as owner-session so
        // the OTP screen acts for that company.
        String token = post("api/v1/company/new", "name=Bubbles&email=hello%40bubbles.test&phone=%2B15555550111&password=bubbles1").getString("token");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("owner-session", token).commit();
        OwnerOTPActivity otp = Robolectric.buildActivity(OwnerOTPActivity.class).setup().get();

        click(otp, R.id.otp_resend_button);
        // Resend must reveal the phone field so the number can be changed first.
        assertEquals(View.VISIBLE, otp.findViewById(R.id.otp_phone).getVisibility());
        type(otp, R.id.otp_phone, "+15555550122");
        click(otp, R.id.otp_phone_update);
        // The change reaches the server later, so the test waits on the stored record.
        waitFor("the new phone", () -> "+15555550122".equals(server.record("companies", 100).optString("phone")));

        // server.otpOf gives the code the server currently holds for that email, and it is sent by
        // SMS from the filtered sender.
        codeArrivesBySms(otp, R.id.otp_password, server.otpOf("hello@bubbles.test"));
        click(otp, R.id.otp_confirm_button);
        assertNotNull(nextStarted(OwnerSubscribeActivity.class));
        // Confirming must mark the company as confirmed on the server.
        assertTrue(server.record("companies", 100).getBoolean("confirmed"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        String token = post("api/v1/company/new", "name=Bubbles&email=hello%40bubbles.test&phone=%2B15555550111&password=bubbles1").getString("token");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("owner-session", token).commit();
        OwnerOTPActivity otp = Robolectric.buildActivity(OwnerOTPActivity.class).setup().get();
        // A non-numeric code is typed straight into the field to reach the server's check.
        type(otp, R.id.otp_password, "not-the-code");
        click(otp, R.id.otp_confirm_button);
        waitFor("the refusal", () -> "Error verifying OTP try again".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the company must still be unconfirmed.
        assertFalse(server.record("companies", 100).getBoolean("confirmed"));
    }

    @Test
    public void signInChecksTheEmailAndShowsTheServersRefusal() throws Exception {
        OwnerSignInActivity signIn = Robolectric.buildActivity(OwnerSignInActivity.class).setup().get();
        type(signIn, R.id.sign_in_owner_email, "owner.sparkle.test");
        type(signIn, R.id.sign_in_owner_password, "owner123");
        click(signIn, R.id.owner_sign_in_button);
        // Shown at once, so a malformed email never reaches the server.
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());

        type(signIn, R.id.sign_in_owner_email, "owner@sparkle.test");
        type(signIn, R.id.sign_in_owner_password, "wrong");
        click(signIn, R.id.owner_sign_in_button);
        // The wrong password is refused by the server, so this toast is awaited.
        waitFor("the refusal", () -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));

        type(signIn, R.id.sign_in_owner_password, "owner123");
        click(signIn, R.id.owner_sign_in_button);
        assertNotNull(nextStarted(OwnerMainActivity.class));
        // A successful sign-in stores the owner's email under owner-name.
        assertEquals("owner@sparkle.test", PreferenceManager.getDefaultSharedPreferences(app).getString("owner-name", null));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCode() throws Exception {
        OwnerSignInActivity signIn = Robolectric.buildActivity(OwnerSignInActivity.class).setup().get();
        // The reset form stays hidden until the forgot-password request succeeds.
        assertEquals(View.GONE, signIn.findViewById(R.id.owner_reset_password_container).getVisibility());
        type(signIn, R.id.sign_in_owner_email, "owner@sparkle.test");
        click(signIn, R.id.owner_forgot_password_button);
        waitFor("the reset form", () -> signIn.findViewById(R.id.owner_reset_password_container).getVisibility() == View.VISIBLE);

        type(signIn, R.id.sign_in_owner_password, "fresh-pass");
        // A mistyped code is the server's to refuse.
        type(signIn, R.id.owner_forgot_password_otp, "12345a");
        click(signIn, R.id.owner_reset_password);
        waitFor("the refusal", () -> "Invalid OTP please try again".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared because codeArrivesBySms expects the field to be empty after the unrelated SMS.
        type(signIn, R.id.owner_forgot_password_otp, "");

        codeArrivesBySms(signIn, R.id.owner_forgot_password_otp, server.otpOf("owner@sparkle.test"));
        click(signIn, R.id.owner_reset_password);
        waitFor("the reset", () -> "Password reset, use your new password to sign in".equals(ShadowToast.getTextOfLatestToast()));
        // The new password must be stored on record 1, the seeded company.
        assertEquals("fresh-pass", server.record("companies", 1).getString("password"));
        // A used code must be removed, so it cannot be used again.
        assertNull(server.otpOf("owner@sparkle.test"));
        // The new password must not appear in anything logged during the reset.
        assertNotLogged("fresh-pass");
    }
}
