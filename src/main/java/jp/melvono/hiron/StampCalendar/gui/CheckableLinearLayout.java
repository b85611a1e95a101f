/*
 * Keeps a checked flag for a list row so that a single-choice ListView can set and read it through
 * the Checkable interface; setChecked only stores the flag.
 */
package jp.melvono.hiron.StampCalendar.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A list row that a single-choice ListView can check.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private boolean checked;

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * toggle goes through setChecked, so a subclass that overrides setChecked also sees toggles.
	 */
	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
