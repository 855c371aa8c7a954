/*
 * Checks that a broadcast to NotificationReceiver posts exactly one notification with id 100 on
 * the iTWTexasHoldem channel, and that tapping it opens SplashActivity. The helper remind sends
 * the broadcast and drains the main looper so the receiver runs. It then checks what both forms
 * share and returns the notification, and each test checks its own form's content.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4's reminder: the alarm's broadcast posts one notification on the app's channel, in either form. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private static Notification remind(Boolean standard) {
        Context c = RuntimeEnvironment.getApplication();
        Intent it = new Intent(c, NotificationReceiver.class).putExtra("notificationtext", "The tables miss you");
        // Null leaves the extra out altogether rather than sending false, which is the case the
        // custom-layout test exercises.
        if (standard != null) it.putExtra("notificationtype", standard);
        c.sendBroadcast(it);
        // sendBroadcast only queues the delivery, so idling the main looper is what runs the
        // receiver before the manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one posted notification, even after a second broadcast, since a later post under
        // the same id replaces the earlier one.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(100);
        assertEquals("iTWTexasHoldem", n.getChannelId());
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        return n;
    }

    @Test
    public void theReminderIsPostedInItsStandardForm() {
        Notification n = remind(true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The tables miss you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void withoutItsTypeTheReminderShowsTheCustomLayout() {
        // Posting the standard form first and then the untyped one shows that the later post
        // replaces the earlier under id 100, and that its content view is the custom layout.
        remind(true);
        Notification n = remind(null);
        Context c = RuntimeEnvironment.getApplication();
        TextView text = n.contentView.apply(c, new FrameLayout(c)).findViewById(R.id.message);
        assertEquals("The tables miss you", text.getText().toString());
    }
}
