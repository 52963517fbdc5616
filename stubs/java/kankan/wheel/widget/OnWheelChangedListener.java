// Replacement for android-wheel's (kankan.wheel) OnWheelChangedListener, which no registry here serves.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
