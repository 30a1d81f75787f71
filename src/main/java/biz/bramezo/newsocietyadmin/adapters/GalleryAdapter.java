/*
 * Shows a grid of images in a RecyclerView, one tile per Image, with each tile's picture loaded
 * from the image's medium address by Picasso when the tile is bound. The adapter only displays the
 * tiles. Touch handling is in the nested RecyclerTouchListener, which is added to the RecyclerView
 * on its own and turns raw touches into tap or long-press calls that carry the adapter position of
 * the tile under the finger. ClickListener is the contract between that touch listener and the
 * screen that owns the grid.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.Image;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The gallery grid: a square thumbnail of each image's medium address. Taps and long presses on
 * a tile reach a ClickListener through RecyclerTouchListener.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.viewHolder> {

    /**
     * The list passed in is held by reference, so the item count and the bound pictures follow
     * later changes to it once the adapter is notified.
     */
    private List<Image> images;
    private Context context;

    public GalleryAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public GalleryAdapter.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
        return new viewHolder(v);
    }

    @Override
    public void onBindViewHolder(GalleryAdapter.viewHolder holder, int position) {
        // Picasso uses the constructor's context, not the parent's. It loads asynchronously into
        // the holder's ImageView.
        Picasso.with(context).load(images.get(position).getMedium()).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public viewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Finds the tile under a tap or a long press and tells the ClickListener its position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent reports a tap only on
            // the up event of a short touch. Down and move events return false and fire no click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press looks up the child under the press point itself, because
                    // onInterceptTouchEvent only reports taps.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never takes over the gesture, so the RecyclerView still scrolls.
            // Taps are noticed as the events pass through.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
