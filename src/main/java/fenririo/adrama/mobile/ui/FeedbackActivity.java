/*
 * A feedback screen that collects a subject and a message and hands them to an email app through a
 * chooser, addressed to the team address from RemoteConfig. Another screen can prefill both fields
 * through the SUBJECT and BODY intent extras.
 */
package fenririo.adrama.mobile.ui;

import fenririo.adrama.R;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.LocaleHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class FeedbackActivity extends AppCompatActivity {
    public static String SUBJECT = "subject";
    public static String BODY = "body";

    EditText titleField;
    EditText contentField;
    TextView emailText;

    private void initViews() {
        emailText = this.findViewById(R.id.txtEmail);
        titleField = this.findViewById(R.id.edtTitle);
        contentField = this.findViewById(R.id.edtContent);

        // The fields are prefilled only when both extras are present; a single extra on its own is
        // ignored.
        String subject = getIntent().getStringExtra(SUBJECT);
        String body = getIntent().getStringExtra(BODY);
        if(subject != null && body != null) {
            titleField.setText(subject);
            contentField.setText(body);
        }
    }

    private void sendFeedback() {
        // -1 means the input is valid. Otherwise it holds the message resource for the first empty
        // field, with the subject checked before the content.
        int invalidError = -1;
        if (titleField.getText().toString().isEmpty()) {
            invalidError = R.string.no_subject_message;
        } else if (contentField.getText().toString().isEmpty()) {
            invalidError = R.string.no_content_message;
        }

        if (invalidError != -1) {
            Toast.makeText(this, getString(invalidError), Toast.LENGTH_SHORT).show();
        }
        else {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.dir/email");
            // EXTRA_EMAIL takes an array of recipient addresses, hence the one-element array.
            String to[] = {RemoteConfig.getEmailTeam()};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, titleField.getText().toString());
            emailIntent.putExtra(Intent.EXTRA_TEXT, contentField.getText().toString());
            startActivity(Intent.createChooser(emailIntent, "To complete action choose:"));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleHelper before the activity builds anything on it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._mobile_activity_feedback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.feedback));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home finishes the screen and then falls through to the superclass call; only the
                // send action consumes the event here.
                finish();
                break;
            case R.id.action_send:
                sendFeedback();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
