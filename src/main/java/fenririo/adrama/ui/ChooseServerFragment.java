/*
 * Offers a guided-step choice between the external server links passed in the activity's "servers"
 * extra, a JSON array string. Each link becomes a numbered action whose id is its index in the
 * list, followed by a cancel action whose id is the list size. Clicking a server opens its URL
 * with any app that can view it, or shows a toast if none can. Cancel finishes the activity.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.util.AppUtils;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import androidx.core.content.res.ResourcesCompat;

public class ChooseServerFragment extends GuidedStepSupportFragment {
    private List<String> servers;
    
    /**
     * Builds an action with only an id and a title, leaving the description empty.
     */
    private void addServerAction(List<GuidedAction> list, long actionId, String title) {
        GuidedAction action = new GuidedAction.Builder(requireContext())
            .id(actionId)
            .title(title)
            .description(null)
            .build();
        list.add(action);
    }
    
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> list, Bundle savedInstanceState) {
        servers = AppUtils.convertJSONArrayStrToListStr(
            requireActivity().getIntent().getStringExtra("servers"));
        
        // With three servers the actions get ids 0, 1 and 2 and titles numbered 1, 2 and 3, and
        // cancel gets id 3.
        for (int i = 0; i < servers.size(); i++)
            addServerAction(list, i, getString(R.string.external_link, (i + 1)));
        addServerAction(list, servers.size(), getResources().getString(R.string.cancel));
    }
    
    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.choose_server);
        String description = getString(R.string.choose_server_description);
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_main, null);
        
        return new GuidanceStylist.Guidance(title, description, null, icon);
    }
    
    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        // The servers list is filled in onCreateActions, so the id of the last action equals its
        // size and marks cancel; any smaller id is an index into the list.
        if (action.getId() == servers.size()) {
            requireActivity().finishAfterTransition();
        } else {
            String externalLink = servers.get((int) action.getId());
    
            Uri uri = Uri.parse(externalLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when no installed app handles the view intent, in which
            // case a toast is shown instead of starting an activity.
            if (intent.resolveActivity(requireActivity().getPackageManager()) != null)
                startActivity(intent);
            else
                Toast.makeText(getActivity(),
                    getString(R.string.no_browser_message), Toast.LENGTH_SHORT)
                    .show();
            
        }
    }
    
    @Override
    public int onProvideTheme() {
        return R.style.Theme_Example_Leanback_GuidedStep_First;
    }
    
}
