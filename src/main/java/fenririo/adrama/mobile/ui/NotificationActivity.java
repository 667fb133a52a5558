/*
 * A screen listing stored notifications, with a placeholder when there are none and a menu action
 * that marks all of them as read after confirmation. The list is read from NotificationService in
 * onResume, so it is current each time the screen returns to the foreground.
 */
package fenririo.adrama.mobile.ui;

import fenririo.adrama.R;
import fenririo.adrama.mobile.adapter.NotificationAdapter;
import fenririo.adrama.model.Notification;
import fenririo.adrama.service.NotificationService;
import fenririo.adrama.util.AppUtils;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

public class NotificationActivity extends AppCompatActivity {
    private TextView placeholderText;
    private RecyclerView notificationList;
    private NotificationAdapter notificationAdapter;

    /**
     * Runs from the confirm dialog. The service marks every notification as read and returns the
     * updated list, which replaces the adapter's data.
     */
    private void markAllAsRead(AlertDialog dialog) {
        List<Notification> notifications = NotificationService.markReadAllNotifications(this);
        notificationAdapter.refreshData(notifications);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout._mobile_activity_notification);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(this.getString(R.string.notification));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        placeholderText = this.findViewById(R.id.txtNotificationPlaceholder);
        notificationList = this.findViewById(R.id.rcvNotification);
        notificationList.setHasFixedSize(true);
        notificationList.setLayoutManager(new LinearLayoutManager(this));
        // No data is given here; onResume supplies the list.
        notificationAdapter = new NotificationAdapter(this);
        notificationList.setAdapter(notificationAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.toolbar_notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the screen and consumes the event. Mark-as-read opens a confirmation whose
        // accept runs markAllAsRead, then falls through to super.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.action_mark_as_read) {
            // Mark all as read
            AppUtils.displayConfirmDialog(this, null,
                    getString(R.string.mark_as_read_message),
                    true,
                    dialog -> markAllAsRead(dialog));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        List<Notification> notifications = NotificationService.getNotifications(this);
        // A null or empty list shows the placeholder and hides the list, leaving the adapter's
        // data untouched.
        if (notifications == null || notifications.isEmpty()) {
            placeholderText.setVisibility(View.VISIBLE);
            notificationList.setVisibility(View.GONE);
        }
        else {
            // The data is set before the list is made visible, so the placeholder never shows
            // beside an empty list.
            notificationAdapter.refreshData(notifications);
            placeholderText.setVisibility(View.GONE);
            notificationList.setVisibility(View.VISIBLE);
        }
    }
}
