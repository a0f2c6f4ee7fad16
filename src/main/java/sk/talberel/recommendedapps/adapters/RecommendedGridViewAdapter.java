/*
 * Shows recommended apps that are not yet installed, read from a JSON array saved under the
 * "recommendedApp" preference. The constructor starts loadItemsData, which parses the array on a
 * background thread, drops apps whose package is installed and posts the rest to the UI thread,
 * where they are appended to mValues and the RecyclerView is told to redraw. Binding shows each
 * item's name and loads its icon with Glide; clicks go to a replaceable OnItemClickListener. The
 * context must be a MainActivity, because results are posted back through its runOnUiThread.
 */
package sk.talberel.recommendedapps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sk.talberel.recommendedapps.R;
import sk.talberel.recommendedapps.activities.MainActivity;
import sk.talberel.recommendedapps.helpers.AndroidApp;
import sk.talberel.recommendedapps.helpers.AppPreferences;
import sk.talberel.recommendedapps.helpers.Helper;
import sk.talberel.recommendedapps.models.RecommendedApp;

public class RecommendedGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "Adapter";
    /**
     * Starts empty, so getItemCount is 0 until the background load posts its results. It holds
     * only RecommendedApp objects, which onBindViewHolder relies on when it casts them.
     */
    private List<Object> mValues = new ArrayList<>();

    private Context context;

    private RecommendedGridViewAdapter.OnItemClickListener onItemClickListener = new RecommendedGridViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object object) {

        }
    };

    public RecommendedGridViewAdapter(Context context) {
        this.context = context;

        loadItemsData();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item, parent, false);
        return new RecommendedGridViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final RecommendedApp item = (RecommendedApp) mValues.get(position);

        // The cast holds because onCreateViewHolder creates only this adapter's own ViewHolder.
        final RecommendedGridViewAdapter.ViewHolder holder = (RecommendedGridViewAdapter.ViewHolder) holder1;

        holder.mItem = item;

        holder.mLabel.setText(item.getAppName());

        String icon = item.getIcon();
        // Glide is given the application context, so the load is not tied to the activity's
        // lifecycle; override(80, 80) makes Glide decode the icon at 80 by 80 pixels.
        Glide.with(AndroidApp.getAppContext())
                .load(icon)
                .apply(new RequestOptions().override(80, 80))
                .into(holder.mIcon);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.mView, holder.getAdapterPosition(), holder.mItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView mIcon;
        public final TextView mLabel;
        public Object mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIcon = view.findViewById(R.id.appIconView);
            mLabel = view.findViewById(R.id.appNameView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object object);
    }

    /**
     * Each call appends its results to mValues rather than replacing them, so calling it again
     * after the constructor adds the same apps a second time.
     */
    public void loadItemsData() {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Filled only on the worker thread and read only by the UI-thread
                            // runnable, so mValues itself changes only on the UI thread.
                            final List<Object> list = new ArrayList();
                            try {
                                // If the stored text is not a valid JSON array, or an element
                                // fails part-way, the JSONException is caught below and whatever
                                // was collected so far, possibly nothing, is still posted.
                                JSONArray json = new JSONArray(AppPreferences.getInstance().getString("recommendedApp"));

                                for (int i = 0; i < json.length(); i++) {
                                    RecommendedApp item = new RecommendedApp(json.getJSONObject(i));

                                    // only offer apps that are not installed yet
                                    if (!Helper.appInstalled(context, item.getPackageName())) {
                                        list.add(item);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ((MainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mValues.addAll(list);
                                    // The whole batch arrives at once, so every cell is redrawn.
                                    notifyDataSetChanged();
                                }
                            });

                        } catch (Throwable e) {
                        }
                    }
                });

        thread.start();

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
