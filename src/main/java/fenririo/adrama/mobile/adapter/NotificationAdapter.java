/*
 * Lists notifications in a RecyclerView, showing each one's localized content and send time, with
 * unread entries in the stronger text color. Tapping a row opens a dialog with the same text.
 * Closing that dialog marks an unread notification as read through the service, updates the
 * in-memory flag and rebinds the row so its color changes. The adapter owns its list, and
 * refreshData replaces the whole contents.
 */
package fenririo.adrama.mobile.adapter;

import fenririo.adrama.R;
import fenririo.adrama.model.Notification;
import fenririo.adrama.service.NotificationService;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.LocaleHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private final Context context;
    private final List<Notification> notifications;

    public NotificationAdapter(Context context) {
        this.context = context;
        this.notifications = new ArrayList<>();
    }

    /**
     * For a notification that is already read, closing only dismisses the dialog and the service
     * call is skipped.
     */
    private void onNotificationClicked(String markdownString, Notification notification, int position, View btn) {
        AppUtils.displayConfirmDialog(context, null, markdownString, false,
                R.string.close,
                -1,
                dialog -> {
                    if (!notification.isRead()) {
                        NotificationService.markReadNotification(context, notification);
                        notification.setRead(true);
                        notifyItemChanged(position);
                    }

                    dialog.dismiss();
                }, null);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        Notification item = notifications.get(position);

        // Chinese locales get the Chinese text and all others get the English text; a missing
        // translation falls back to a stock message.
        String content = LocaleHelper.isChinese(context) ?
                item.getContentCn() : item.getContentEn();
        if (content == null) {
            content = context.getString(R.string.cannot_load_notification_message);
        }

        holder.contentText.setText(content);
        // Item time is in seconds; multiplying by 1000L gives the milliseconds that Date expects,
        // using long arithmetic, so 90 becomes 90000.
        holder.dateText.setText(new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date(item.getTime() * 1000L)));
        holder.contentText.setTextColor(ContextCompat.getColor(context, item.isRead() ?
                R.color.paragraph_text :
                R.color.primary_text));

        // Copied into an effectively final local so the click lambda can capture it.
        String finalContent = content;
        holder.itemView.setOnClickListener(v -> onNotificationClicked(finalContent, item, position, v));
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._mobile_notification_item, parent, false);
        return new NotificationViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the items are copied into the
     * adapter's own list.
     */
    public void refreshData(List<Notification> notifications) {
        if (notifications != null) {
            this.notifications.clear();
            this.notifications.addAll(notifications);
            notifyDataSetChanged();
        }
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView dateText;

        public NotificationViewHolder(@NonNull View v) {
            super(v);
            contentText = v.findViewById(R.id.txtContent);
            dateText = v.findViewById(R.id.txtDate);
        }
    }
}
