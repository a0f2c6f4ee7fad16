/*
 * Shows a list of AppInfo entries in a RecyclerView, one layout_list_item cell per entry with the
 * entry's icon and name. onCreateViewHolder inflates a cell and its ViewHolder looks up the icon
 * and label views once; onBindViewHolder fills them from the list at that position and attaches a
 * click handler. Clicks go to a replaceable OnItemClickListener that does nothing until
 * setOnItemClickListener supplies one. The adapter keeps the caller's list itself, not a copy, so
 * the caller and the adapter share it.
 */
package sk.talberel.recommendedapps.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sk.talberel.recommendedapps.R;
import sk.talberel.recommendedapps.models.AppInfo;

public class GridViewAdapter
        extends RecyclerView.Adapter<GridViewAdapter.ViewHolder> {

    private final static String TAG = "Adapter";
    private List<AppInfo> mValues;

    /**
     * Default no-op listener, so the click handler in onBindViewHolder can call it without a null
     * check.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object item) {
        }
    };
    private Context context;

    public GridViewAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            AppInfo app = mValues.get(position);
            // Kept on the holder so a click reports the item most recently bound to this cell,
            // which changes when the cell is recycled.
            holder.mItem = app;

            final Drawable icon = app.getIcon();
            String label = app.getName();

            holder.appIconView.setImageDrawable(icon);
            holder.appNameView.setText(label);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows moves made after binding;
                    // RecyclerView reports NO_POSITION if the item has been removed.
                    onItemClickListener.onItemClick(holder.mView, holder.getAdapterPosition(), holder.mItem);
                }
            });

        } catch (Throwable e) {
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Only swaps the reference; the RecyclerView is not redrawn until one of the adapter's notify
     * methods is called.
     */
    public void setApplicationList(List<AppInfo> appList) {
        mValues = appList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView appIconView;
        public final TextView appNameView;

        public AppInfo mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            appIconView = view.findViewById(R.id.appIconView);
            appNameView = view.findViewById(R.id.appNameView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object object);
    }
}
