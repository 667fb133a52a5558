/*
 * Keeps a short notification history as one serialized ArrayList in the app's private data
 * directory, with new entries placed first. Every public method reads the whole file, changes the
 * list in memory and writes it back. A missing or unreadable file reads as an empty list.
 */
package fenririo.adrama.service;

import fenririo.adrama.model.Notification;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NotificationService 
{
    /**
     * Write failures are only logged; the caller is not told.
     */
    private static void saveNotifications(Context context, List<Notification> notifications) 
    {
        try 
        {
            File file = new File(context.getDir("data", Context.MODE_PRIVATE), "notification_list");
            try (FileOutputStream output = new FileOutputStream(file); ObjectOutputStream stream = new ObjectOutputStream(output))
            {
                stream.writeObject(notifications);
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    public static long getLatestTime(Context context) 
    {
        List<Notification> notifications = getNotifications(context);
        if (notifications != null && !notifications.isEmpty()) 
        {
            // The first entry is the most recently added because putNotifications prepends; an
            // empty history gives 0.
            return notifications.get(0).getTime();
        }
        return 0;
    }

    public static List<Notification> getNotifications(Context context) 
    {
        try 
        {
            File file = new File(context.getDir("data", Context.MODE_PRIVATE), "notification_list");
            try (FileInputStream input = new FileInputStream(file); ObjectInputStream stream = new ObjectInputStream(input))
            {
                // The stored object must be an ArrayList, which is why putNotifications copies its
                // trimmed view into a new one before saving.
                return (ArrayList<Notification>) stream.readObject();
            }
        } 
        catch (IOException | ClassNotFoundException e) 
        {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static boolean hasUnreadNotification(Context context) 
    {
        List<Notification> notifications = getNotifications(context);
        if (notifications != null && !notifications.isEmpty()) 
        {
            for (Notification notification : notifications) 
            {
                if (!notification.isRead()) 
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the updated list so a caller can redisplay it without reading the file again.
     */
    public static List<Notification> markReadAllNotifications(Context context) 
    {
        List<Notification> notifications = getNotifications(context);
        for (Notification notification : notifications) 
        {
            notification.setRead(true);
        }
        saveNotifications(context, notifications);
        return notifications;
    }

    public static void markReadNotification(Context context, Notification notification) 
    {
        List<Notification> notifications = getNotifications(context);
        for (Notification notif : notifications) 
        {
            // Matching is by time alone, so every stored entry with the same time is marked read.
            if (notification.getTime() == notif.getTime()) 
            {
                notif.setRead(true);
            }
        }
        saveNotifications(context, notifications);
    }

    public static void putNotifications(Context context, List<Notification> newNotifications) 
    {
        List<Notification> notifications = getNotifications(context);
        if (notifications == null) 
        {
            notifications = new ArrayList<>();
        }

        // New entries go in front, in the order received, ahead of the older stored ones.
        notifications.addAll(0, newNotifications);

        // The history is capped at ten. With 8 stored and 5 new, the 13-entry list keeps the 5 new
        // ones and the first 3 old ones.
        if (notifications.size() > 10) 
        {
            notifications = new ArrayList<>(notifications.subList(0, 10));
        }

        saveNotifications(context, notifications);
    }
}
