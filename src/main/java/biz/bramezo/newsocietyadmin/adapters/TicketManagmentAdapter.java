/*
 * Shows OpenTicketModel entries as read-only rows of ticket number, date raised and category, in
 * the order of the list given at construction.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.OpenTicketModel;

import java.util.List;

public class TicketManagmentAdapter extends RecyclerView.Adapter<TicketManagmentAdapter.vh> {

    private List<OpenTicketModel> data;
    private Context context;
    private LayoutInflater inflater;

    public TicketManagmentAdapter(Context context, List<OpenTicketModel> data) {
        this.data = data;
        this.context = context;
        // Built once from the constructor's Context and reused for every row, instead of getting
        // an inflater in each onCreateViewHolder call.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public vh onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // applies the layout's width and height.
        View view = inflater.inflate(R.layout.item_ticket_mgmt, parent, false);
        vh vh = new vh(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final vh holder, final int position) {

        holder.tvTicketNo.setText(data.get(position).getTicketNo());
        holder.tvDateRaised.setText(data.get(position).getDateRaised());
        holder.tvCategory.setText(data.get(position).getCategory());

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class vh extends RecyclerView.ViewHolder {

        TextView tvTicketNo, tvDateRaised, tvCategory;

        public vh(View itemView) {
            super(itemView);
            tvTicketNo = (TextView) itemView.findViewById(R.id.tvTicketNo);
            tvDateRaised = (TextView) itemView.findViewById(R.id.tvDateRaised);
            tvCategory = (TextView) itemView.findViewById(R.id.tvCategory);
        }
    }
}
