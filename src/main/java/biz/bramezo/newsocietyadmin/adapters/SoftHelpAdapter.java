/*
 * Lists help tickets for SoftwareHelpFragment, each row showing ticket id, creation date, full
 * name, society name, comment and status. Each row's more-details button reads that row's ticket
 * id at tap time and builds a SoftHelpCommentFragment for it. It then asks the host MainActivity
 * to swap in that fragment. The adapter keeps no state of its own beyond the list and the fragment
 * reference.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.fragments.SoftHelpCommentFragment;
import biz.bramezo.newsocietyadmin.fragments.SoftwareHelpFragment;
import biz.bramezo.newsocietyadmin.models.SoftHelpModel;

import java.util.List;

public class SoftHelpAdapter extends RecyclerView.Adapter<SoftHelpAdapter.vH> {

    private List<SoftHelpModel> dataList;
    private Context context;
    private SoftwareHelpFragment fragment;

    public SoftHelpAdapter(Context context, List<SoftHelpModel> data, SoftwareHelpFragment fragment) {
        this.context = context;
        this.dataList = data;
        this.fragment = fragment;
    }

    @Override
    public vH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_softwarehelp, parent, false);
        vH viewHolder = new vH(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final vH holder, final int position) {

        holder.tvTicId.setText(dataList.get(position).getTicId());
        holder.tvDate.setText(dataList.get(position).getCreateDate());
        holder.tvName.setText(dataList.get(position).getFullName());
        holder.tvSocName.setText(dataList.get(position).getSocName());
        holder.tvCom.setText(dataList.get(position).getComment());
        holder.tvStatus.setText(dataList.get(position).getStatus());

        // Reads the ticket id at click time through getAdapterPosition, so the id comes from the
        // tapped row's current place in the list rather than the bind-time position.
        holder.btnMoreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataList.get(holder.getAdapterPosition()).getTicId();
                Log.v("datallist", dataList.get(holder.getAdapterPosition()).getTicId());

                // The cast requires the fragment's host to be a MainActivity; any other host
                // throws ClassCastException, and a detached fragment returns null from
                // getActivity.
                SoftHelpCommentFragment softHelpCommentFragment = SoftHelpCommentFragment.newInstance(dataList.get(holder.getAdapterPosition()).getTicId());
                ((MainActivity) fragment.getActivity()).changeFragmentMain(softHelpCommentFragment);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the six text views and the button from item_softwarehelp so binding only sets text
     * and the listener.
     */
    class vH extends RecyclerView.ViewHolder {

        TextView tvTicId, tvDate, tvName, tvSocName, tvCom, tvStatus;
        Button btnMoreDetails;

        public vH(View itemView) {
            super(itemView);

            tvTicId = (TextView) itemView.findViewById(R.id.tvTicId);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvSocName = (TextView) itemView.findViewById(R.id.tvSocName);
            tvCom = (TextView) itemView.findViewById(R.id.tvCom);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            btnMoreDetails = (Button) itemView.findViewById(R.id.btnMoreDetails);

        }
    }
}
