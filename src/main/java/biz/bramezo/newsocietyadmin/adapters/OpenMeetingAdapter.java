/*
 * Shows open meetings in a RecyclerView, one row per OpenMeetingModel with its topic, date and
 * attendees. The adapter keeps the list it is given rather than a copy, so changes the caller
 * makes show up after a RecyclerView notify call. Tapping a row's edit button passes that
 * meeting's reference id to the MeetingFragment given at construction, and that fragment does the
 * screen change.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.MeetingFragment;
import biz.bramezo.newsocietyadmin.models.OpenMeetingModel;

import java.util.List;

public class OpenMeetingAdapter extends RecyclerView.Adapter<OpenMeetingAdapter.viewHolder> {

    private List<OpenMeetingModel> dataList;
    private Context context;
    private MeetingFragment meetingFragment;

    public OpenMeetingAdapter(Context context, List<OpenMeetingModel> openMeetingModels, MeetingFragment meetingFragment) {
        this.context = context;
        this.dataList = openMeetingModels;
        this.meetingFragment = meetingFragment;
    }

    @Override
    public OpenMeetingAdapter.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout parameters from the XML, which is why
        // the view holder sets its own width, height and margins.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_meeting, null);
        viewHolder viewholder = new viewHolder(v);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(OpenMeetingAdapter.viewHolder holder, final int position) {

        holder.tvTopic.setText(dataList.get(position).getTopic());
        holder.tvDate.setText(dataList.get(position).getDate());
        holder.tvAttendees.setText(dataList.get(position).getAttendees());

        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the row at the position captured when the row was bound, not the holder's
                // current adapter position.
                meetingFragment.changeFragment(dataList.get(position).getRefMeetingId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {

        TextView tvTopic, tvDate, tvAttendees;
        Button btnEdit;

        public viewHolder(View itemView) {
            super(itemView);
            tvTopic = (TextView) itemView.findViewById(R.id.tvTopic);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvAttendees = (TextView) itemView.findViewById(R.id.tvAttendees);
            btnEdit = (Button) itemView.findViewById(R.id.btnEdit);

            // Gives each item full width and content height with small fixed margins of 4 left, 5
            // top, 4 right and 4 bottom, in the pixel units setMargins takes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(4,5,4,4);
            itemView.setLayoutParams(params);
        }
    }
}
