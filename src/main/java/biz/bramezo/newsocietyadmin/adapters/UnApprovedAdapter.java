/*
 * Displays ExpenseTransactionModel entries as read-only rows: serial number, title, vendor,
 * description, amount, and the approved-by, approval-pending and rejected-by fields. The data
 * comes straight from the caller's list. The adapter has no click handling and keeps no state of
 * its own.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.ExpenseTransactionModel;

import java.util.List;

public class UnApprovedAdapter extends RecyclerView.Adapter<UnApprovedAdapter.viewHolder> {

    private Context context;
    private List<ExpenseTransactionModel> list;

    public UnApprovedAdapter(Context context, List<ExpenseTransactionModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unapproved, parent, false);
        viewHolder viewHolder = new viewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(viewHolder holder, int position) {

        holder.tvSno.setText(list.get(position).getsNo());
        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvVendorName.setText(list.get(position).getVendorName());
        holder.tvDesc.setText(list.get(position).getDescr());
        holder.tvAmount.setText(list.get(position).getAmt());
        holder.tvApprovedBy.setText(list.get(position).getApprovedBy());
        holder.tvApprovalPending.setText(list.get(position).getApprovalPending());
        holder.tvRejectedBy.setText(list.get(position).getRejectedBy());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up all eight text views once per inflated item_unapproved view, so rebinding only sets
     * text.
     */
    class viewHolder extends RecyclerView.ViewHolder {

        TextView tvSno, tvTitle, tvVendorName, tvDesc, tvAmount, tvApprovedBy, tvApprovalPending, tvRejectedBy;

        public viewHolder(View itemView) {
            super(itemView);
            tvSno = (TextView) itemView.findViewById(R.id.tvSno);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvVendorName = (TextView) itemView.findViewById(R.id.tvVendorName);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            tvApprovedBy = (TextView) itemView.findViewById(R.id.tvApprovedBy);
            tvApprovalPending = (TextView) itemView.findViewById(R.id.tvApprovalPending);
            tvRejectedBy = (TextView) itemView.findViewById(R.id.tvRejectedBy);

        }
    }
}
