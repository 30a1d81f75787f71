/*
 * Lists a meeting's attachments and hands both row actions back to the owning EditMeetingFragment.
 * Each row shows the uploader's name, the creation date, an underlined attachment label and an
 * underlined Delete label. Tapping the attachment label builds a download address and passes it to
 * the fragment's checkPermission. Tapping Delete asks for confirmation and, on YES, passes the
 * attachment id to the fragment's deleteFile. The adapter does not alter data itself, so rows
 * change only when the list is changed and the adapter is notified from outside.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.EditMeetingFragment;
import biz.bramezo.newsocietyadmin.models.EditMeetAttachmentModel;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import java.util.List;

public class EditMeetAttachmentAdapter extends RecyclerView.Adapter<EditMeetAttachmentAdapter.vH> {

   private List<EditMeetAttachmentModel>data;
   private Context context;
   private LayoutInflater inflater;
   private EditMeetingFragment editMeetingFragment;

    public EditMeetAttachmentAdapter(Context context, List<EditMeetAttachmentModel> data, EditMeetingFragment editMeetingFragment) {
        this.context = context;
        this.data = data;
        // Cached once from the constructor's context and reused for every row that
        // onCreateViewHolder inflates.
        inflater=LayoutInflater.from(context);
        this.editMeetingFragment = editMeetingFragment;
    }

    @Override
    public vH onCreateViewHolder(final ViewGroup parent, int viewType) {

        View v=inflater.inflate(R.layout.item_attach_editmeeting,parent,false);
        vH holder=new vH(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final vH holder, final int position)
    {

        holder.tvName.setText(data.get(position).getUserName());
        holder.tvCreateDate.setText(data.get(position).getCreateDate());
        holder.tvAttachment.setText(data.get(position).getAttachment());
        // ORing keeps any paint flags already set on the view while adding the underline.
        holder.tvAttachment.setPaintFlags(holder.tvAttachment.getPaintFlags() |          Paint.UNDERLINE_TEXT_FLAG);

        holder.tvAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is the download base plus the stored file path with every "~"
                // removed. For a path of "~/Docs/agenda.pdf", the part appended is
                // "/Docs/agenda.pdf".
                editMeetingFragment.checkPermission(Society360AdminDataStore.URLForDownload+data.get(position).getFilePath().replaceAll("~",""));

            }
        });


        // The label is set in code rather than from row data, so every row shows the same text.
        holder.tvDelete.setText("Delete");
        holder.tvDelete.setPaintFlags(holder.tvDelete.getPaintFlags() |          Paint.UNDERLINE_TEXT_FLAG);

        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap. NO only dismisses it, so nothing is deleted
                // unless YES is chosen.
                final AlertDialog alertDialog=new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Delete");
                alertDialog.setMessage("Are you Sure ?");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                alertDialog.dismiss();
                                // The id is read through the position captured when this row was
                                // bound.
                                editMeetingFragment.deleteFile(data.get(position).getId());



                            }
                        }

                );

                alertDialog.show();


            }
        });





    }

    class vH extends RecyclerView.ViewHolder {
        TextView tvName,tvCreateDate,tvAttachment,tvDelete;
        vH(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvUserName);
            tvCreateDate = (TextView) v.findViewById(R.id.tvCreateDate);
            tvAttachment = (TextView) v.findViewById(R.id.tvAttachment);
            tvDelete = (TextView) v.findViewById(R.id.tvDelete);

        }
    }

}
