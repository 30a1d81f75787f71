/*
 * Shows member rows for RemindDefaultersFragment with name, block, flat, bill date, due date,
 * amount, days, phone and email, plus a checkbox that picks the member for an SMS or email send.
 * Ticking a row adds that member's id to the fragment's listSmsEmailtoSend and unticking removes
 * it. The fragment's list and each model's smsEmailCheck flag are changed together. The models and
 * the fragment list are shared state that this adapter changes in place.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.RemindDefaultersFragment;
import biz.bramezo.newsocietyadmin.models.SearchedListModel;

import java.util.List;

public class RemindDefaultersAdapter extends RecyclerView.Adapter<RemindDefaultersAdapter.viewHolder> {

    private List<SearchedListModel> listModelList;
    private Context context;
    private RemindDefaultersFragment remindDefaultersFragment;

    public RemindDefaultersAdapter(Context context, List<SearchedListModel> listModelList, RemindDefaultersFragment remindDefaultersFragment) {
        this.listModelList = listModelList;
        this.context = context;
        this.remindDefaultersFragment = remindDefaultersFragment;
    }

    @Override
    public RemindDefaultersAdapter.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_defaulters, parent, false);
        viewHolder viewHolder = new viewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RemindDefaultersAdapter.viewHolder holder, final int position) {

        // Captured once so the checkbox listener updates the model this row was bound to.
        final SearchedListModel searchedListModel = listModelList.get(position);

        holder.tvName.setText(searchedListModel.getName());
        holder.tvBlock.setText(searchedListModel.getBlock());
        holder.tvFlat.setText(searchedListModel.getFlat());
        holder.tvBillDate.setText(searchedListModel.getBillDate());
        holder.tvDueDate.setText(searchedListModel.getDueDate());
        holder.tvAmount.setText(searchedListModel.getAmount());
        holder.tvDays.setText(searchedListModel.getDays());
        holder.tvPhone.setText(searchedListModel.getPhone());
        holder.tvEmail.setText(searchedListModel.getEmail());

        // Cleared before setChecked so that restoring a recycled row's state does not fire the
        // previous row's listener, which would add or remove that row's member id in the
        // fragment's list.
        holder.checkbox.setOnCheckedChangeListener(null);

        // Populating The Checkboxes.
        if (searchedListModel.getSmsEmailCheck()) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }


        // Keeps the checked state in the model and the fragment's send list in step; the model
        // flag is set before the branch and again inside each branch.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                searchedListModel.setSmsEmailCheck(b);

                if (b) {
                    // The member id is looked up through the holder's adapter position at the
                    // moment of the change, while the flag goes to the model captured at bind
                    // time.
                    remindDefaultersFragment.listSmsEmailtoSend.add(listModelList.get(holder.getAdapterPosition()).getMemberId());

                    searchedListModel.setSmsEmailCheck(b);
                } else {
                    // Unticking removes the same member id that ticking added, so a row ticked and
                    // then unticked leaves the send list as it was.
                    remindDefaultersFragment.listSmsEmailtoSend.remove(listModelList.get(holder.getAdapterPosition()).getMemberId());
                    searchedListModel.setSmsEmailCheck(b);
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return listModelList.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvBlock, tvFlat, tvBillDate, tvDueDate, tvAmount, tvDays, tvPhone, tvEmail;
        CheckBox checkbox;

        public viewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvBlock = (TextView) itemView.findViewById(R.id.tvBlock);
            tvFlat = (TextView) itemView.findViewById(R.id.tvFlat);
            tvBillDate = (TextView) itemView.findViewById(R.id.tvBillDate);
            tvDueDate = (TextView) itemView.findViewById(R.id.tvDueDate);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            tvDays = (TextView) itemView.findViewById(R.id.tvDays);
            tvPhone = (TextView) itemView.findViewById(R.id.tvPhone);
            tvEmail = (TextView) itemView.findViewById(R.id.tvEmail);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
