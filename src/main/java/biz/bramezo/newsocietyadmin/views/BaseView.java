/*
 * Base for list views: keeps the context and a layout inflater and offers getNewView, which
 * inflates a layout resource against a parent for layout parameters without attaching it.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BaseView extends LinearLayout implements android.view.View.OnClickListener{

	protected LayoutInflater mInflater = null;
	protected View mViewReference = null;
	protected Context mContext = null;

	protected int taskId;

	public BaseView(Context context) 
	{
		super(context);
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only the one-argument constructor sets mInflater, so getNewView works on views built through
	 * it.
	 */
	public BaseView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
	}
	
	protected View getNewView(int res, ViewGroup root)
	{
		if (root !=null) 
		{
			mViewReference = mInflater.inflate(res, root, false);
		} 
		else 
		{
			mViewReference = mInflater.inflate(res, this, false);
		}
		return mViewReference;
	}
	
	@Override
	public void onClick(View view){
		
	}

}
