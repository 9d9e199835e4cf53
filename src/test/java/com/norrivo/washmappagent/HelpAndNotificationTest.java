/*
 * Drives HelpActivity and MyFirebaseMessagingService under Robolectric. The help screen must load
 * the terms URL and keep its progress bar shown until the WebView reports 100. A push becomes a
 * posted notification only when it carries notification fields. The service is fed intents shaped
 * like Firebase's MESSAGING_EVENT, and the posted notification is read back through the shadow
 * NotificationManager.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Help with its terms page, and the pushed notification. */
public class HelpAndNotificationTest extends AppTest {

    @Test
    public void helpShowsTheTermsWithProgressWhileTheyLoad() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView terms = help.findViewById(R.id.terms_webview);
        assertEquals("http://terms.example/agent-terms", shadowOf(terms).getLastLoadedUrl());
        View progress = help.findViewById(R.id.progressBar);
        // Calls the screen's WebChromeClient directly: at 40 the bar must stay visible, and at 100
        // it must be hidden.
        shadowOf(terms).getWebChromeClient().onProgressChanged(terms, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(terms).getWebChromeClient().onProgressChanged(terms, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aPushWithANotificationPartIsPostedAndADataOnlyPushIsNot() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Has no gcm.notification keys, so the service sees it as a data-only message.
        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "norrivo").putExtra("job", "1");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 1);
        // The data-only push must leave the notification manager empty.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "norrivo")
                .putExtra("gcm.notification.title", "New wash").putExtra("gcm.notification.body", "A wash is waiting");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 2);
        // Read back by the fixed id the service posts under.
        Notification posted = shadowOf(notifications).getNotification(52313232);
        assertEquals("New wash", shadowOf(posted).getContentTitle().toString());
        assertEquals("A wash is waiting", shadowOf(posted).getContentText().toString());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
