/*
 * A LinearLayout that copies an InternalAction's info and action texts into two child TextViews
 * and registers itself as the action button's click listener.
 */
package com.brarovan.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.InternalAction;
import com.ixvivio.brarovan.R;

public class MainScreenActionLayout extends LinearLayout implements View.OnClickListener{

	static final int buttonid = R.id.action_button;
	static final int textboxid = R.id.action_textbox;

	public MainScreenActionLayout(Context context) {
		super(context);
	}

	/**
	 * Both children must already be in this layout as TextViews, or findViewById returns null and
	 * setText throws.
	 */
	public void setShowInformation(InternalAction action)
	{
		TextView infoText = (TextView)this.findViewById(textboxid);
		infoText.setText(action.infoText);

		TextView actionButton = (TextView)this.findViewById(buttonid);
		actionButton.setText(action.actionText);
		actionButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

}
