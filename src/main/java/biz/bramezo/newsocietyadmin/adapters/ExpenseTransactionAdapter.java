/*
 * Shows ExpenseTransactionModel records as rows of the item_purchase_request layout. For each
 * element it binds only the serial number, title and vendor name, and fills no description or
 * amount.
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

public class ExpenseTransactionAdapter extends RecyclerView.Adapter<ExpenseTransactionAdapter.viewHolder> {
    private Context context;
    /**
     * The adapter holds the caller's list by reference, and getItemCount reports its current size.
     * The caller must notify the adapter after changing the list.
     */
    private List<ExpenseTransactionModel>list;

    public ExpenseTransactionAdapter(Context context, List<ExpenseTransactionModel> list)
    {
        this.context = context;
        this.list=list;
    }

    @Override
    public viewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_purchase_request, parent, false);
        viewHolder myViewHolder = new viewHolder(v);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, final int position) {

       holder.tvSno.setText(list.get(position).getsNo());
       holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvVendorName.setText(list.get(position).getVendorName());


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {

        TextView tvSno,tvTitle,tvVendorName;



        /**
         * The three text views are looked up once per inflated row, so binding a recycled row only
         * sets text.
         */
        viewHolder(View itemView)
        {
            super(itemView);
            tvSno= (TextView) itemView.findViewById(R.id.tvSno);
            tvTitle= (TextView) itemView.findViewById(R.id.tvTitle);
            tvVendorName= (TextView) itemView.findViewById(R.id.tvVendorName);

        }
    }


}
