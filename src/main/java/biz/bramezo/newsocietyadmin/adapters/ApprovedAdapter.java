/*
 * Shows a list of ExpenseTransactionModel records as rows of the item_approved layout, one row per
 * list element. The RecyclerView asks onCreateViewHolder for a row, and its holder looks up the
 * five text views once. onBindViewHolder then copies the serial number, title, vendor name,
 * description and amount of the element at the bound position into those views.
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

public class ApprovedAdapter extends RecyclerView.Adapter<ApprovedAdapter.viewHolder>
{
    private Context context;
    /**
     * The adapter keeps a reference to the caller's list rather than a copy, so a change made to
     * it by the caller shows only after the adapter is notified. getItemCount reads the list's
     * current size directly.
     */
    private List<ExpenseTransactionModel>list;

    public ApprovedAdapter(Context context, List<ExpenseTransactionModel> list)
    {
        this.context = context;
        this.list=list;
    }

    @Override
    public viewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_approved, parent, false);
        viewHolder myViewHolder = new viewHolder(v);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, final int position)
    {
       holder.tvSno.setText(list.get(position).getsNo());
       holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvVendorName.setText(list.get(position).getVendorName());
        holder.tvDesc.setText(list.get(position).getDescr());
        holder.tvAmount.setText(list.get(position).getAmt());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {

        TextView tvSno,tvTitle,tvVendorName,tvDesc,tvAmount;

        viewHolder(View itemView)
        {
            super(itemView);
            tvSno= (TextView) itemView.findViewById(R.id.tvSno);
            tvTitle= (TextView) itemView.findViewById(R.id.tvTitle);
            tvVendorName= (TextView) itemView.findViewById(R.id.tvVendorName);
            tvDesc= (TextView) itemView.findViewById(R.id.tvDesc);
            tvAmount= (TextView) itemView.findViewById(R.id.tvAmount);
        }
    }

}
