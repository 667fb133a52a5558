/*
 * Shows the FAQ page from remote config in a WebView under a toolbar with an up button. Every link
 * load is intercepted: invalid URLs are dropped, the exact FAQ link reloads in the WebView, and
 * any other URL opens in an external browser. A progress indicator follows page loading, only ever
 * moving forward, and hides half a second after a load reaches 100.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.service.RemoteConfig;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public class FAQActivity extends AppCompatActivity {
    private WebView webView;
    private LinearProgressIndicator progressIndicator;
    /**
     * Read when the activity object is created; the same value drives the first load and the link
     * comparison in ControlWebHistory.
     */
    private String faqLink = RemoteConfig.getFAQLink();
    
    private void openInBrowser(final String externalLink) {
        Uri uri = Uri.parse(externalLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no app can view the URL, so a toast replaces the
        // browser launch.
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivity(intent);
        else
            Toast.makeText(this,
                getString(R.string.no_browser_message), Toast.LENGTH_SHORT)
                .show();
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        progressIndicator.setIndicatorColor(getResources().getColor(R.color.primary));
        progressIndicator.setHideAnimationBehavior(LinearProgressIndicator.HIDE_INWARD);
        
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        
        webView.setWebChromeClient(new ControlLoadingProgress());
        webView.setWebViewClient(new ControlWebHistory());
    
        // Long presses are turned off, which also removes the haptic feedback a press would give.
        webView.setHapticFeedbackEnabled(false);
        webView.setLongClickable(false);
        webView.loadUrl(faqLink);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setTitle(getString(R.string.faq));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        webView = findViewById(R.id.webView_faq);
        progressIndicator = findViewById(R.id.webView_progress);
        
        setupWebView();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    private final class ControlWebHistory extends WebViewClient {
    
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every branch returns true, so the WebView never navigates by itself; an invalid URL
            // is simply ignored.
            if (!URLUtil.isValidUrl(url))
                return true;
            // Only an exact string match stays in the WebView, so the FAQ link with an added
            // anchor or query opens in the browser.
            if (!faqLink.equals(url)) {
                openInBrowser(url);
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }
    
    private final class ControlLoadingProgress extends WebChromeClient {
        /**
         * Highest progress shown for the current load; it is reset whenever the indicator was
         * hidden so a new load starts from 0.
         */
        int progress = 0;
        
        private void hideProgressBar() {
            progress = 0;
            progressIndicator.hide();
        }
        
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            // A new load after the bar was hidden shows it again and restarts the count.
            if (!progressIndicator.isShown()) {
                progress = 0;
                progressIndicator.show();
            }
            
            // Lower values are ignored, so a report of 30 followed by 20 keeps the bar at 30.
            if (newProgress > progress) {
                progress = newProgress;
                progressIndicator.setProgressCompat(newProgress, true);
            }
            
            // Each report of 100 posts its own delayed hide to the current thread's looper, and
            // the hide also resets the progress to 0.
            if (newProgress == 100)
                new Handler().postDelayed(this::hideProgressBar, 500);
        }
    }
}
