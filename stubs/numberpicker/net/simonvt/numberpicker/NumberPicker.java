// Stand-in for android-numberpicker (net.simonvt.numberpicker, the project's modified copy): small working replacement written from this project's callers.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Picks a whole number between a minimum and a maximum: a "+" button above the value and a "-"
 * button below it, wrapping round at either end. With displayed values, the value at index
 * (value - min) is shown instead of the number.
 */
public class NumberPicker extends LinearLayout {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	private final EditText mInputText;
	private int minValue;
	private int maxValue;
	private int value;
	private String[] displayedValues;
	private OnValueChangeListener onValueChangeListener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		Button increment = new Button(context);
		increment.setText("+");
		mInputText = new EditText(context);
		mInputText.setGravity(Gravity.CENTER);
		mInputText.setFocusable(false);
		Button decrement = new Button(context);
		decrement.setText("-");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(increment, params);
		addView(mInputText, params);
		addView(decrement, params);
		increment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
		decrement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(-1);
			}
		});
	}

	/** The text field that shows the current value. */
	public EditText getmInputText() {
		return mInputText;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		if (maxValue < minValue) maxValue = minValue;
		setValue(value);
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (minValue > maxValue) minValue = maxValue;
		setValue(value);
	}

	public void setDisplayedValues(String[] displayedValues) {
		this.displayedValues = displayedValues;
		updateText();
	}

	public int getValue() {
		return value;
	}

	/** Sets the value, kept within the range, without telling the listener. */
	public void setValue(int value) {
		this.value = Math.max(minValue, Math.min(maxValue, value));
		updateText();
	}

	public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
		this.onValueChangeListener = onValueChangeListener;
	}

	private void step(int delta) {
		int old = value;
		int next = value + delta;
		if (next > maxValue) next = minValue;
		if (next < minValue) next = maxValue;
		value = next;
		updateText();
		if (onValueChangeListener != null && old != next) {
			onValueChangeListener.onValueChange(this, old, next);
		}
	}

	private void updateText() {
		int index = value - minValue;
		if (displayedValues != null && index >= 0 && index < displayedValues.length) {
			mInputText.setText(displayedValues[index]);
		} else {
			mInputText.setText(String.valueOf(value));
		}
	}
}
