/*
 * Holds a tag text field with a cross control and a done control, and forwards their clicks to one
 * listener. setOnTextEditChangeListener stores the listener and attaches both click handlers to
 * child views looked up by id. The cross forwards straight to onCrossClicked. Done reads the
 * field's current text, passes it to onTextChanged, then calls EventStorage.onTagTextChanged.
 */
package com.brarovan.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brarovan.EventStorage;
import com.ixvivio.brarovan.R;

public class TagOverlayView extends LinearLayout {

	private int mLargeHeight = 0;
	private int mSmallHeight = 25000;
	private OnTagOverlayActionListener mOnTagOverlayActionListener;

	public TagOverlayView(Context context) {
		super(context);
		init();
	}

	public TagOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {

	}

	/**
	 * Call this only after the layout's children exist, because findViewById returns null before
	 * then and setOnClickListener would throw. The handlers read mOnTagOverlayActionListener when
	 * a click happens, so a later call simply swaps the listener.
	 */
	public void setOnTextEditChangeListener(OnTagOverlayActionListener onTagOverlayActionListener) {
		mOnTagOverlayActionListener = onTagOverlayActionListener;
		findViewById(R.id.tag_edit_cross).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnTagOverlayActionListener != null) {
					mOnTagOverlayActionListener.onCrossClicked();
				}
			}
		});
		findViewById(R.id.tag_edit_done).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnTagOverlayActionListener != null) {
					// The field is looked up again on every done click rather than kept in a
					// field.
					EditText etField = (EditText) findViewById(R.id.tag_edit_field);
					Editable textEditor = etField.getText();
					// If there is no listener or no text, neither the listener nor EventStorage is
					// told anything.
					if (textEditor != null) {
						mOnTagOverlayActionListener.onTextChanged(textEditor.toString());
						EventStorage.onTagTextChanged();
					}
				}
			}
		});
	}

	public interface OnTagOverlayActionListener {
		public void onTextChanged(String newText);
		public void onCrossClicked();
	}
}
