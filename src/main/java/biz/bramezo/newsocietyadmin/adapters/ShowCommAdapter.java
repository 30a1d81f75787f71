/*
 * Binds ShowCommenListModel entries into read-only rows showing notes, last-update text and
 * attachment text; rows have no click handling.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.ShowCommenListModel;

import java.util.List;

public class ShowCommAdapter extends RecyclerView.Adapter<ShowCommAdapter.viewHolder> {

    private Context context;
    private List<ShowCommenListModel> data;

    public ShowCommAdapter(Context context, List<ShowCommenListModel> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the Context given to the constructor and passes parent with attachToRoot
        // false, so the layout's root parameters are kept while RecyclerView does the attaching.
        View view = LayoutInflater.from(context).inflate(R.layout.item_sho_comm, parent, false);
        viewHolder v = new viewHolder(view);
        return v;
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, final int position) {

        holder.tvNotes.setText(data.get(position).getNotes());
        holder.tvLastUpdate.setText(data.get(position).getLastUpdate());
        holder.tvAttachment.setText(data.get(position).getAttachment());
    }

    @Override
    public int getItemCount() {
        // Size of the caller's list at this moment; changes to that list need a notify call before
        // they show.
        return data.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {
        TextView tvNotes, tvLastUpdate, tvAttachment;

        public viewHolder(View itemView) {
            super(itemView);
            tvNotes = (TextView) itemView.findViewById(R.id.tvNotes);
            tvLastUpdate = (TextView) itemView.findViewById(R.id.tvLastUpdate);
            tvAttachment = (TextView) itemView.findViewById(R.id.tvAttachment);
        }
    }
}
