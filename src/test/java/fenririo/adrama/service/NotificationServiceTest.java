/*
 * Checks the notification store that NotificationService keeps for a Context under Robolectric:
 * how many notifications it keeps, in what order, the latest time it reports, and how read flags
 * are set. Each test stores notifications built by the helper through putNotifications and reads
 * them back with getNotifications, getLatestTime and hasUnreadNotification.
 */
package fenririo.adrama.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fenririo.adrama.model.Notification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds unread notifications from time to down to time from, so the list runs newest first;
     * notifications(1, 8) gives eight, times 8 down to 1.
     */
    private static List<Notification> notifications(long from, long to) {
        List<Notification> list = new ArrayList<>();
        for (long time = to; time >= from; time--) {
            list.add(new Notification("en " + time, "cn " + time, time, false));
        }
        return list;
    }

    @Test
    public void keepsTheTenNewestNewestFirst() {
        // With nothing stored yet, the latest time reads 0.
        assertEquals(0, NotificationService.getLatestTime(context));
        NotificationService.putNotifications(context, notifications(1, 8));
        // Eight stored then five more make thirteen, but only ten are expected back: times 13 down
        // to 4, so 1 to 3 are gone.
        NotificationService.putNotifications(context, notifications(9, 13));
        List<Notification> stored = NotificationService.getNotifications(context);
        assertEquals(10, stored.size());
        assertEquals(13, stored.get(0).getTime());
        assertEquals(4, stored.get(9).getTime());
        assertEquals(13, NotificationService.getLatestTime(context));
    }

    @Test
    public void marksOneOrAllRead() {
        NotificationService.putNotifications(context, notifications(1, 2));
        assertTrue(NotificationService.hasUnreadNotification(context));
        // The notification passed has empty texts and only time 2 in common with a stored one, yet
        // the stored notification with time 2, at index 0, is expected to become read.
        NotificationService.markReadNotification(context, new Notification("", "", 2, false));
        List<Notification> stored = NotificationService.getNotifications(context);
        assertTrue(stored.get(0).isRead());
        assertFalse(stored.get(1).isRead());
        NotificationService.markReadAllNotifications(context);
        assertFalse(NotificationService.hasUnreadNotification(context));
    }
}
