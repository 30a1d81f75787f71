/*
 * Shows a column of checkboxes, one per label in the string list, and sets each box from the
 * Boolean at the same index of the check list. Toggling a box writes the new state into the
 * approveCheckList field of the owning CreatePurchaseRequestFragment at that position, so the
 * fragment reads the user's choices from there. getItemCount uses the label list, and binding
 * reads the check list at every label index, so the check list needs an element for each label.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.CreatePurchaseRequestFragment;

import java.util.ArrayList;
import java.util.List;

public class ApprovelNeededAdapter extends RecyclerView.Adapter<ApprovelNeededAdapter.viewHolder> {

    private Context context;
    private List<String>approvelNeededList=new ArrayList<>();
    private List<Boolean>approveCheckList=new ArrayList<>();

    private CreatePurchaseRequestFragment fragment;

    public ApprovelNeededAdapter(Context context, List<String> approvelNeededList, List<Boolean> approveCheckList , CreatePurchaseRequestFragment fragment) {
        this.context = context;
        this.approvelNeededList = approvelNeededList;
        this.approveCheckList = approveCheckList;
        this.fragment = fragment;
    }

    @Override
    public viewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_create_purchase_request, parent, false);
        viewHolder myViewHolder = new viewHolder(v);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, final int position) {

       holder.item.setText(approvelNeededList.get(position));
       // A recycled holder may still carry the listener from the row it showed before. Clearing it
       // first stops setChecked below from writing this row's stored state into that earlier row's
       // index of the fragment's list.
       holder.item.setOnCheckedChangeListener(null);

       // The stored Boolean is unboxed here, so a null element in the check list throws.
       holder.item.setChecked(approveCheckList.get(position));

        holder.item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                fragment.approveCheckList.set(position,isChecked);
                Log.v("setCheckList",String.valueOf(isChecked));


            }
        });





    }

    @Override
    public int getItemCount() {
        return approvelNeededList.size();

    }

    class viewHolder extends RecyclerView.ViewHolder {
        private CheckBox item;
        viewHolder(View itemView)
        {
            super(itemView);
            item=(CheckBox)itemView.findViewById(R.id.checkbox);
        }
    }

}
