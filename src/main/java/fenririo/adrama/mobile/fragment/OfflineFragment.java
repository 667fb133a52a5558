package fenririo.adrama.mobile.fragment;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.adapter.VideoAdapter;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.VideoHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Shows videos stored offline by an external player. The counts and keys come from a JSON object
 * that the external info activity returns, mapping each external key to an int position.
 */
public class OfflineFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private RecyclerView offlineList;
    private ProgressDialog progressDialog;
    private TextView storageText;
    private ProgressBar storageBar;
    private View emptyView;
    private View offlineView;
    private TextView offlineMoviesText;
    private TextView offlineEpisodesText;
    private ImageButton clearButton;

    // Activity result: 1 = waiting for the external info result, 2 = result just delivered
    private final int defaultState = 0;
    private int intentState = defaultState;

    // For loader
    private final String listKey = "list";
    /**
     * Holds the raw external keys counted in the last updateData call. They are sent unchanged as
     * the "clear" extra when the clear button is tapped.
     */
    private ArrayList<String> selectedKeys;
    private boolean loadFinished;

    // For external player info
    private JSONObject extInfo;

    // Temporary store last data count had been loaded
    private int lastCount;

    // Empty constructor
    public OfflineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout._mobile_fragment_offline_movies, container, false);

        // Get support action bar
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.getClass();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.offline));

        // Initialize variables
        lastCount = 0;
        selectedKeys = new ArrayList<>();
        // Read once per view creation and reused for the player check, the info intent and the
        // clear intent.
        extInfo = RemoteConfig.getPlayerExtInfo();

        // Bind view
        storageBar = view.findViewById(R.id.pgbStorage);
        storageText = view.findViewById(R.id.txtStorage);
        offlineMoviesText = view.findViewById(R.id.txtOfflineMovies);
        offlineEpisodesText = view.findViewById(R.id.txtOfflineEpisodes);
        offlineList = view.findViewById(R.id.rvOfflineMovies);
        offlineList.setHasFixedSize(true);
        offlineList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        emptyView = view.findViewById(R.id.viewEmpty);
        offlineView = view.findViewById(R.id.viewOffline);
        emptyView.setVisibility(View.VISIBLE);
        offlineView.setVisibility(View.GONE);

        // Init progress dialog
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading_ads));
        progressDialog.setCancelable(false);
        progressDialog.setInverseBackgroundForced(false);
        // Stays up until the first updateData call or until the view is destroyed, whichever comes
        // first.
        progressDialog.show();

        // Setup event
        clearButton = view.findViewById(R.id.btnClear);
        clearButton.setOnClickListener(this);

        return view;
    }

    private void handleOfflineResult(Intent data) {
        JSONObject offlineData;

        // A missing extra or malformed JSON falls into the catch and becomes an empty object,
        // which leads to the empty screen.
        try {
            // Extract data with key OFFLINE_DATA
            offlineData = new JSONObject(data.getStringExtra("OFFLINE_DATA"));
        } catch (Exception e) {
            // Data invalid, change json data to show no offline
            offlineData = new JSONObject();
        }

        updateData(offlineData);
        // Set after updateData because onActivityResult runs before onResume. The resume that
        // follows a result then skips one launch; without this, every result would relaunch the
        // info activity.
        intentState = 2;
    }

    private void launchExternalInfo() {
        if (intentState == 2) {
            // Skip one relaunch right after a result was delivered
            intentState = defaultState;
        } else {
            intentState = 1;
            // Request code 0 must match the check in onActivityResult.
            startActivityForResult(AppUtils.externalInfoIntent(extInfo), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result leaves the data as it was; it closes the loading dialog and,
        // like a delivered one, keeps the next onResume from launching the info activity again.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            handleOfflineResult(data);
        } else if (requestCode == 0) {
            progressDialog.dismiss();
            intentState = 2;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = AppUtils.externalOfflineIntent(extInfo);
        intent.putStringArrayListExtra("clear", selectedKeys);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Escape quotes so keys can be embedded in SQL literals
        List<String> offlineKeys = new ArrayList<>();
        // The args must carry listKey. They are only built in updateData.
        for (String key : args.getStringArrayList(listKey)) {
            offlineKeys.add(String.valueOf(key).replace("'", "''"));
        }

        return new CursorLoader(
            requireContext(),
            VideoContract.VideoEntry.CONTENT_URI,
            null,
            "key IN ('" + TextUtils.join("','", offlineKeys) + "')",
            null,
            null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // This works like the guard in FavoriteFragment: only a cursor already shown is skipped,
        // as the loader closes the old one on a reload. The flag is reset in updateData just
        // before each restart.
        if (loadFinished && offlineList.getAdapter() instanceof VideoAdapter
                && ((VideoAdapter) offlineList.getAdapter()).getCursor() == data) {
            return;
        } else {
            loadFinished = true;
        }

        boolean hasItem = data != null && data.moveToFirst();

        emptyView.setVisibility(hasItem ? View.GONE : View.VISIBLE);
        offlineView.setVisibility(hasItem ? View.VISIBLE : View.GONE);

        if (hasItem) {
            VideoAdapter adapter = new VideoAdapter(getActivity(), data);
            offlineList.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without the external player, an empty object is passed in, which shows the empty screen
        // and dismisses the dialog.
        if (AppUtils.isExtPlayerInstalled(requireContext(), extInfo)) {
            launchExternalInfo();
        } else {
            updateData(new JSONObject());
        }
    }

    public void updateData(JSONObject offlineData) {
        // Reset selected key
        selectedKeys.clear();

        // Count how many offline data and distinct by key
        Set<String> keyList = new HashSet<>();
        Iterator<String> it = offlineData.keys();
        int episodeCount;

        // episodeCount counts accepted entries (episodes), while keyList keeps the distinct first parts
        // of the parsed keys (titles). For example, three episodes of two titles give 3 and 2.
        for (episodeCount = 0; it.hasNext(); ) {
            try {
                String key = it.next();
                int position = offlineData.optInt(key);

                if (VideoHelper.isNotOffline(position)) {
                    continue;
                }

                Pair<String, ?> parsedKey = VideoHelper.extractExternalKey(key);
                if (parsedKey == null) {
                    continue;
                }

                selectedKeys.add(key);
                keyList.add(parsedKey.first);
                episodeCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Close dialog
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // If still zero, show empty screen and exit; the count goes back to zero so that any
        // later titles load
        if (keyList.isEmpty()) {
            lastCount = 0;
            emptyView.setVisibility(View.VISIBLE);
            offlineView.setVisibility(View.GONE);
            return;
        }

        // Otherwise, update view and show
        emptyView.setVisibility(View.GONE);
        offlineView.setVisibility(View.VISIBLE);
        offlineMoviesText.setText(String.valueOf(keyList.size()));
        offlineEpisodesText.setText(String.valueOf(episodeCount));

        // Update progress bar and text view offline space
        long total = AppUtils.getTotalExternalMemorySize();
        long free = AppUtils.getAvailableExternalMemorySize();
        // Worked example: a total of 64 GB with 16 GB free gives 100 - 25 = 75. The product is
        // taken in long before dividing, and total is assumed to be non-zero.
        int used = 100 - (int) ((free * 100) / total);

        storageBar.setMax(100);
        storageBar.setProgress(used);
        storageText.setText(getString(R.string.offline_storage, AppUtils.formatSize(total), AppUtils.formatSize(free)));

        // Update offline list
        if (lastCount != keyList.size()) {
            // The query reruns only when the number of distinct titles changes, so a different set
            // of the same size keeps the old list.
            loadFinished = false;
            lastCount = keyList.size();

            Bundle bundle = new Bundle();
            bundle.putStringArrayList(listKey, new ArrayList<>(keyList));
            LoaderManager.getInstance(this).restartLoader(0, bundle, this);
        }
    }
}
