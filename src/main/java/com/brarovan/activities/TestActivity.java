/*
 * Demo screen that ties a seekbar to a custom arrow view. Once the view has a size, an arrow is
 * drawn across it; moving the seekbar then rotates that arrow and shows the angle as text.
 */
package com.brarovan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brarovan.tutorial.TArrowView;
import com.brarovan.views.editorhandlingviews.ICSeekbar;
import com.ixvivio.brarovan.R;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_activity);
		
		final TArrowView arrowView = (TArrowView) findViewById(R.id.arrow_view);
		// setAngle needs an arrow: one is drawn across the view once it has its size.
		arrowView.post(new Runnable() {
			@Override
			public void run() {
				// Runs after layout so width and height are measured; the arrow points from (w/4,
				// 3h/4) to (3w/4, h/4), lower left to upper right.
				arrowView.drawArrow(arrowView.getWidth() / 4, arrowView.getHeight() * 3 / 4, arrowView.getWidth() * 3 / 4, arrowView.getHeight() / 4);
			}
		});
		
		final ICSeekbar seekbar = (ICSeekbar) findViewById(R.id.seekbar);
		final TextView textView = (TextView) findViewById(R.id.textview);
		seekbar.setOnSeekbarChangedListener(new ICSeekbar.OnSeekbarChangedListener() {
			@Override
			public void onSeekbarChanged(int progress) {

				// Maps progress 0–100 onto 0–360 degrees; for example, progress 25 gives 90.
				float angle = (progress * 360 / 100f);
				textView.setText("Angle: " + (int)angle);
				arrowView.setAngle((int) angle);
			}
		});
	}
}
