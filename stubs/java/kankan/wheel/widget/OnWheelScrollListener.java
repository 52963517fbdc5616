// Replacement for android-wheel's (kankan.wheel) OnWheelScrollListener: told when a drag of the
// wheel starts and ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
