/*
 * Holds the child views of one message row as public fields, which xUtils fills by their
 * @ViewInject ids when the holder is built from the row's root view.
 */
package com.brabevia.mimi.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;

public class MsgViewHolder {
	
	@ViewInject(R.id.img)
	public ImageView img;
	
	@ViewInject(R.id.name)
	public TextView name;
	
	@ViewInject(R.id.new_msg_tag)
	public ImageView new_msg_tag;
	
	@ViewInject(R.id.time)
	public TextView time;
	
	@ViewInject(R.id.content)
	public TextView content;
	
	@ViewInject(R.id.to_detail)
	public TextView to_detail;
	
	public MsgViewHolder(View view) {

		// Each annotated field is bound to the matching child found under view, so fields are
		// usable as soon as the constructor returns.
		ViewUtils.inject(this, view);
	}
}
