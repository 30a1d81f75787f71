/*
 * Fills one grid cell per Item by inflating the given layout resource. The cell's text is set to
 * the item name and its image to the item's image resource.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.Item;

import java.util.ArrayList;

public class MyGridAdapter extends ArrayAdapter<Item> {

    public MyGridAdapter(Context context, int resource, ArrayList<Item> gridList) {
        super(context, resource,gridList);
        this.gridList=gridList;
        this.context=context;
        this.resourceId=resource;
    }

    /**
     * This initializer runs before the constructor body, which then replaces the empty list with
     * the one passed to the constructor, the same list handed to ArrayAdapter.
     */
    ArrayList<Item> gridList=new ArrayList<>();

    Context context;
    int resourceId;

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         row=inflater.inflate(resourceId, null);
        TextView textView = (TextView)row.findViewById(R.id.textView);
        ImageView imageView = (ImageView) row.findViewById(R.id.imageView);
        textView.setText(gridList.get(position).getItemName());
        // getItemImage must return a drawable resource id, because setImageResource treats the
        // value as one.
        imageView.setImageResource(gridList.get(position).getItemImage());
        return row;
    }
}
