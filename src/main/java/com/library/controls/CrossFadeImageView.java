package com.library.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * An ImageView that loads the image at an address in the background and fades it in.
 */
public class CrossFadeImageView extends ImageView {

    public CrossFadeImageView(Context context) {
        super(context);
    }

    public CrossFadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindImage(String url) {
        Picasso.with(getContext()).load(url).into(this);
    }

}
