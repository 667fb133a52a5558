/*
 * A row header presenter that inflates icon_header_item, hides its icon, and shows the row's
 * header name at 23sp. The header fades between an unselected alpha and full opacity as the row's
 * selection level changes. onCreateViewHolder reads that alpha from a Leanback fraction resource
 * into a field, and onSelectLevelChanged uses it for every header.
 */
package fenririo.adrama.presenter;

import fenririo.adrama.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

public class IconHeaderItemPresenter extends RowHeaderPresenter {
    private float unselectedAlpha;

    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder viewHolder) {
        // This is a linear blend: level 0 gives unselectedAlpha and level 1 gives 1.0. For
        // example, an alpha of 0.5 at level 0.5 gives 0.5 + 0.5 × 0.5 = 0.75.
        viewHolder.view.setAlpha(
                unselectedAlpha + viewHolder.getSelectLevel()
                        * (1.0f - unselectedAlpha));
    }

    @Override
    public RowHeaderPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        unselectedAlpha = parent.getResources()
                .getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so layout params from the row header container are
        // not applied at inflation.
        View view = inflater.inflate(R.layout.icon_header_item, null);
        // The header starts in its unselected look until the first onSelectLevelChanged call.
        view.setAlpha(unselectedAlpha);
        return new RowHeaderPresenter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The item must be a Row; any other type fails this cast.
        HeaderItem headerItem = ((Row) item).getHeaderItem();

        View rootView = viewHolder.view;
        rootView.setFocusable(true);
        ImageView iconView = rootView.findViewById(R.id.header_icon);
        iconView.setVisibility(View.GONE);
        TextView labelView = rootView.findViewById(R.id.header_label);
        // setTextSize(float) uses scaled pixels, so this is 23sp.
        labelView.setTextSize(23);
        labelView.setText(headerItem.getName());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
