/*
 * Shows app store entries as selectable rows and records each entry's own flag both on the App
 * object and in a caller-supplied map keyed by app id. A checkbox change or a row tap toggles the
 * flag and writes it to the map, so the caller can read the selections later. Filtering by name
 * takes a snapshot of the full list on first use, matches case-insensitively against that
 * snapshot, and swaps the displayed list in publishResults.
 */
package cn.jalterex.cloudconnect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.App;
import cn.jalterex.cloudconnect.widgets.SmoothCheckBox;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AppStoreRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;
    /**
     * The list currently displayed; publishResults replaces it with the filter output, so after
     * filtering it is no longer the list passed to the constructor.
     */
    private List<App> beans;
    /**
     * A snapshot of the unfiltered list taken on the first filter call; every later filter
     * searches it, so clearing the query brings all entries back.
     */
    private List<App> mOriginalValues;
    private final Object mLock = new Object();
    private MyFilter filter;

    /**
     * A raw map shared with the caller and written here as app id to Boolean own flag;
     * LinkedHashMap keeps ids in the order they were first toggled.
     */
    private LinkedHashMap ownmap;
    public AppStoreRecycleViewAdapter(List<App> beans, Context context ,LinkedHashMap liLinkedHashMap) {
        this.beans = beans;
        this.context = context;
        this.ownmap = liLinkedHashMap;
    }

    @Override
    public int getItemCount() {
        // Counts the currently displayed list, so the row count shrinks while a filter is active.
        return beans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.app_store_item, parent, false);
        RecyclerView.ViewHolder holer = new GridHoler(v);
        return holer;
    }


    public class GridHoler extends RecyclerView.ViewHolder {


        public SimpleDraweeView icon;
        public TextView name;
        public TextView description;
        public SmoothCheckBox checkBox;
        /**
         * Assigned in onBindViewHolder; both listeners read it at event time, so a recycled holder
         * updates the app it currently shows.
         */
        public App app ;

        public GridHoler(View itemView , App app) {
            super(itemView);
            this.app = app;
            init(itemView);
        }

        public GridHoler(View itemView) {
            super(itemView);
            init(itemView);
        }
        private void init(View itemView){
            icon = (SimpleDraweeView) itemView.findViewById(R.id.appListGridIcon);
            name = (TextView) itemView.findViewById(R.id.appGridName);
            description = (TextView) itemView.findViewById(R.id.description);
            checkBox = (SmoothCheckBox)itemView.findViewById(R.id.hidden);
            checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                        // Keeps the App object and the shared map in step whenever the checkbox
                        // reports a change.
                        app.setIsOwn(isChecked);
                        ownmap.put(app.getId(),isChecked);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row inverts the checkbox, then records the new state
                    // in the map.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false, true);
                        app.setIsOwn(false);
                    } else {
                        checkBox.setChecked(true, true);
                        app.setIsOwn(true);
                    }
                    ownmap.put(app.getId(),checkBox.isChecked());
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            GridHoler listHolder = (GridHoler) holder;
            App appItem = beans.get(position);
            listHolder.icon.setImageURI(appItem.getIcon());
            listHolder.name.setText(appItem.getName());
            listHolder.description.setText(appItem.getDescription());
            // Must be set before the checkbox state changes below, so any listener call during
            // binding updates this row's app rather than the previous one.
            listHolder.app = appItem;
            // Sets the checkbox state from the model on every bind, because a recycled holder
            // would otherwise keep the previous row's checkmark.
            if (appItem.isOwn()) {
                listHolder.checkBox.setChecked(true,false);
            }else {
                listHolder.checkBox.setChecked(false,false);
            }
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so all callers share one filter and its snapshot.
        if (filter == null) {
            filter = new MyFilter();
        }
        return filter;
    }


    class MyFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The snapshot is taken from whatever beans holds the first time filtering runs.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<App>(beans);
                }
            }

            // An empty or null query returns a fresh copy of the whole snapshot, so later changes
            // to the result do not touch the snapshot.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<App> list = new ArrayList<>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                List<App> values = mOriginalValues;
                int count = values.size();

                ArrayList<App> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    App item = values.get(i);

                    // Matches a substring anywhere in the name with both sides upper-cased; for
                    // example "mail" matches "Email Client".
                    if (item.getName().toString().toUpperCase().contains(prefix.toString().toUpperCase())) {
                        newValues.add(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list and refreshes every row whether or not anything matched,
            // so an empty result shows an empty list.
            beans = (List<App>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
