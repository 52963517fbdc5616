// Replacement for android-wheel's (kankan.wheel) AbstractWheelTextAdapter: subclasses give the item
// count and texts; each item is shown as a centred TextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	private final Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(18);
		view.setSingleLine();
		view.setText(getItemText(index));
		return view;
	}
}
