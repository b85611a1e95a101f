/*
 * A compound two-digit number picker: an inflated layout with a title, an EditText and increment
 * and decrement buttons, bounded by setRange. A button click reads the current text, steps it with
 * wraparound between mStart and mEnd, writes it back zero-padded and notifies the registered
 * OnTimeChangedListener. Typed input passes through NumberPickerInputFilter, which hands it to
 * NumberRangeKeyListener to allow only digits that keep the value at or below mEnd. addStartEnd
 * builds linked hour and minute pickers for a start/end dialog. setRange and setOnChangeListener
 * need to be called before the buttons are used, because onClick relies on both.
 */
package jp.melvono.hiron.StampCalendar.gui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.melvono.hiron.StampCalendar.R;

/**
 * カスタムタイムピッカー
 */
public class CustomTimePicker extends LinearLayout implements View.OnClickListener {

    private EditText editText;
    private TextView title;
    private static final char[] DIGIT_CHARACTERS = new char[] { '0', '1', '2',
            '3', '4', '5', '6', '7', '8', '9'};
    /**
     * The digit-and-range filter; the outer filter delegates to it whenever mDisplayedValues is
     * null.
     */
    private final InputFilter mNumberInputFilter;
    /**
     * mStart and mEnd are both 0 until setRange is called.
     */
    private int mStart;
    private int mEnd;
    /**
     * When non-null, typed text must be a case-insensitive prefix of one of these, and
     * getSelectedPos maps a match at index i to mStart + i.
     */
    private String[] mDisplayedValues;
    private OnTimeChangedListener mOnTimeChangedListener;

    /**
     * コンストラクタ
     * 
     * @param context
     */
	public CustomTimePicker(Context context) {
        this(context, null);
    }

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param attrs
	 */
	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the children are added to this LinearLayout and the returned
        // view is this picker itself.
        View base = inflater.inflate(R.layout.ctime_picker, this, true);

        Button b1 = (Button) base.findViewById(R.id.increment);
        b1.setOnClickListener(this);
        b1 = (Button) base.findViewById(R.id.decrement);
        b1.setOnClickListener(this);

        editText = (EditText) base.findViewById(R.id.timepicker_input);
        title = (TextView) base.findViewById(R.id.title);
        InputFilter inputFilter = new NumberPickerInputFilter();
        // Built here so the outer filter has a delegate before any text is typed.
        mNumberInputFilter = new NumberRangeKeyListener();

        // Installs only the outer filter, replacing any filters the layout declared.
        editText.setFilters(new InputFilter[] { inputFilter });

	}

	@Override
	public void onClick(View view) {
    	int cur = 0;
        try {
			// Empty or non-numeric text falls back to mStart before stepping.
			cur = Integer.valueOf(editText.getText().toString());
		} catch (NumberFormatException e) {
			cur = mStart;
		}
		// With range 0..23, "23" incremented becomes "00" and "00" decremented becomes "23"; a
		// value already above mEnd, for example 30 from setValue, wraps to mStart on increment.
		if( view.getId() == R.id.increment) {
        	if( (cur) < mEnd ) cur++;
        	else cur = mStart;
        	editText.setText(String.format("%02d", cur));
        } else if( view.getId() == R.id.decrement) {
        	if( (cur) > mStart ) cur--;
        	else cur = mEnd;
        	editText.setText(String.format("%02d", cur));
        }
        // Runs for both buttons and calls the listener without a null check, so a listener must be
        // registered first.
        changeVal(cur);
	}

	/**
	 * テキストボックス上の数値を取得
	 * @return 値
	 */
	public int getVal() {
        // Returns 0 for empty or non-numeric text, whereas onClick falls back to mStart in that
        // case.
        if (editText == null) return 0;
        try {
			return Integer.valueOf(editText.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

    private void changeVal(int cur) {
        mOnTimeChangedListener.onTimeChanged(this, cur);
    }

    private class NumberRangeKeyListener extends NumberKeyListener {
        protected char[] getAcceptedChars() {
            return DIGIT_CHARACTERS;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // The superclass drops non-digit characters; null means the source was accepted
            // unchanged, so the raw slice is used.
            CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
            if (filtered == null) {
                filtered = source.subSequence(start, end);
            }
            // Builds the full text as it would read after the edit, so the whole value is checked,
            // not only the inserted characters.
            String result = "" + dest.subSequence(0, dstart) + filtered
                    + dest.subSequence(dend, dest.length());

            // Clearing the field is always allowed.
            if ("".equals(result)) {
                return result;
            }
            int val = getSelectedPos(result);
            // Only the upper bound is checked: with range 0..23 and "2" in the field, typing "5"
            // gives 25 and the edit is rejected, while "3" gives 23 and is kept.
            if (val > mEnd) {
                return "";
            } else {
                return filtered;
            }
        }

        @Override
        public int getInputType() {
            // Asks for a numeric keyboard.
            return InputType.TYPE_CLASS_NUMBER;
        }
    }
 
    private class NumberPickerInputFilter implements InputFilter {
        public CharSequence filter(CharSequence source, int start, int end, 
                Spanned dest, int dstart, int dend) {
            if (mDisplayedValues == null) {
                return mNumberInputFilter.filter(source, start, end, dest, dstart, dend);
            } else {
                String filtered = String.valueOf(source.subSequence(start, end));
                String result = "" + dest.subSequence(0, dstart) + filtered
                        + dest.subSequence(dend, dest.length());
                // Compared in lower case so matching ignores case.
                result = result.toLowerCase();
                for (String val : mDisplayedValues) {
                    val = val.toLowerCase();
                    if (val.startsWith(result)) {
                        return filtered;
                    }
                }
                // An empty return rejects the whole edit.
                return "";
            }
        }
    }

    /**
     * Converts text to a value: parse as an int when there are no display values; otherwise take
     * the index of the first display value it prefixes plus mStart, then try parsing. Every
     * failure gives mStart.
     */
    private int getSelectedPos(String str) {
        if (mDisplayedValues == null) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        } else {
            for (int i = 0; i < mDisplayedValues.length; i++) {
                str = str.toLowerCase();
                if (mDisplayedValues[i].toLowerCase().startsWith(str)) {
                    return mStart + i;
                }
            }
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        }
        return mStart;
    }
	
	/**
     * タイトル設定
     * @param title タイトル
	 */
	public void setTitle(String title) {
		this.title.setText(title);
	}
	
	/**
	 * 値設定
	 * @param value
	 */
	public void setValue(int value) {
		// Zero-pads to two digits, for example 7 becomes "07", and does not notify the listener,
		// so a follower's own listener is not triggered.
		editText.setText(String.format("%02d", value));
	}
	
	/**
	 * 範囲設定
	 * @param startRange
	 * @param endRange
	 */
	public void setRange(int startRange, int endRange) {
        // No check that startRange is at most endRange.
        mStart = startRange;
        mEnd = endRange;
	}
	
	/**
	 * リスナー登録
	 * @param onTimeChangedListener
	 */
	public void setOnChangeListener(OnTimeChangedListener onTimeChangedListener) {
		mOnTimeChangedListener = onTimeChangedListener;
	}
    
    /**
     * Adds hour and minute pickers to the startPicker and endPicker containers of an
     * edit_time_dialog layout and returns {startHour, startMinute, endHour, endMinute}.
     * Moving a start picker copies its value to the matching end picker. Moving an end picker
     * changes nothing else.
     */
    public static CustomTimePicker[] addStartEnd(Context context, View layout) {
        LinearLayout start = (LinearLayout) layout.findViewById(R.id.startPicker);
        LinearLayout end = (LinearLayout) layout.findViewById(R.id.endPicker);
        // The end pickers are made first because the start pickers need them as followers.
        CustomTimePicker endHour = add(context, end, "終了時刻：", 23, null);
        CustomTimePicker endMinute = add(context, end, null, 59, null);
        CustomTimePicker startHour = add(context, start, "開始時刻：", 23, endHour);
        CustomTimePicker startMinute = add(context, start, null, 59, endMinute);
        return new CustomTimePicker[] {startHour, startMinute, endHour, endMinute};
    }

    /**
     * Creates one picker with an optional title and range 0..max, adds it to the container and
     * links it to an optional follower.
     */
    private static CustomTimePicker add(Context context, LinearLayout container, String title, int max,
            final CustomTimePicker follower) {
        CustomTimePicker picker = new CustomTimePicker(context);
        if (title != null) picker.setTitle(title);
        picker.setRange(0, max);
        picker.setOnChangeListener(new OnTimeChangedListener() {
            public void onTimeChanged(CustomTimePicker sender, int newVal) {
                // The follower is updated only from button clicks, because the listener is only
                // called from onClick; typed values are not copied.
                if (follower != null) follower.setValue(newVal);
            }
        });
        container.addView(picker);
        return picker;
    }

    /**
     * ピッカー変更検出用のインターフェイス
     */
    public interface OnTimeChangedListener {

        void onTimeChanged(CustomTimePicker picker, int val);
    }

}
