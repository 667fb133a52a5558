/*
 * Lets the user type a subject and a message and hands them to an email app through a chooser,
 * addressed to MAIL_CUSTOMER_CARE. onCreate sets the layout and a toolbar with an up arrow, binds
 * the views, and then wires the send button. bindViews must run before setupSendListener, because
 * the listener is attached to sendButton. attachBaseContext passes the base context through
 * LocaleHelper before the activity is created.
 */
package fenririo.adrama.mobile;

import fenririo.adrama.R;
import fenririo.adrama.util.LocaleHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * Public, static and not final; it is read at click time, so a change made before the user
     * taps send applies to that email.
     */
    public static String MAIL_CUSTOMER_CARE = "support@feedback.example";

    TextView emailView;

    EditText subjectInput;

    EditText contentInput;

    FloatingActionButton sendButton;

    private void setupSendListener() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected, so whitespace-only text passes. The
                // subject is checked first, so when both fields are empty only the no-subject
                // message appears.
                if (subjectInput.getText().toString().equals("")) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.no_subject_message), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (contentInput.getText().toString().equals("")) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.no_content_message), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("vnd.android.cursor.dir/email");
                String to[] = {MAIL_CUSTOMER_CARE};
                // EXTRA_EMAIL takes a String array of recipients, hence the one-element array.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectInput.getText().toString());
                emailIntent.putExtra(Intent.EXTRA_TEXT, contentInput.getText().toString());
                // The chooser lets the user pick which app sends the email, and the user can still
                // edit the prefilled fields there.
                startActivity(Intent.createChooser(emailIntent, "To complete action choose:"));
            }
        });
    }

    private void bindViews() {
        emailView = findViewById(R.id.txtEmail);
        subjectInput = findViewById(R.id.edtTitle);
        contentInput = findViewById(R.id.edtContent);
        sendButton = findViewById(R.id.fabSend);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._mobile_activity_feedback);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.feedback));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        setupSendListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply finishes this activity, returning to whatever screen is
            // underneath.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
