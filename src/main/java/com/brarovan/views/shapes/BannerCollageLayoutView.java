/*
 * Draws a collage layout as a rounded outline plus its inner dividing lines, scaled from a 6x6
 * grid to the view's square size. The background darkens while the view is pressed. The layout
 * comes from a constructor argument or the layoutID XML attribute, with 0 as the default. init
 * turns each region edge that does not lie on the outer border into a line, and a HashSet merges
 * identical lines. The paint and size values are static and are set up only by the first instance.
 */
package com.brarovan.views.shapes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brarovan.collage.Collage;
import com.brarovan.collage.CollageList;
import com.brarovan.collage.CollageRect;
import com.ixvivio.brarovan.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BannerCollageLayoutView extends View {
	public int COLLAGE_LAYOUT_ID;
	private int backgroundColor;
	private Collage collage;
    /**
     * Static and shared: the first init creates it, and later instances reuse its colour and
     * stroke width.
     */
    private static Paint strokePaint;
	/**
	 * Half of the dimension resource values, set only once together with strokePaint, so every
	 * instance draws with the first instance's values.
	 */
	private static float roundness, strokeWidth;

	private List<Line> lines;
	
	public BannerCollageLayoutView(Context context) {
		super(context);	
		
		init(0);
	}
	
    public BannerCollageLayoutView(Context context, int layoutID) {
		super(context);	
		
		init(layoutID);
    }
    
    public BannerCollageLayoutView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	
        int[] attrsResourceIdArray = { R.attr.layoutID };

        /* Get the XML structure and the element */
        TypedArray t = context.obtainStyledAttributes(attrs, attrsResourceIdArray);
        int layoutID = t.getInteger( 0, 0 );
        t.recycle();
        
        init( layoutID );
    }
    
    public BannerCollageLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int[] attrsResourceIdArray = { R.attr.layoutID };

        /* Get the XML structure and the element */
        TypedArray t = context.obtainStyledAttributes(attrs, attrsResourceIdArray);
        int layoutID = t.getInteger( 0, 0 );
        t.recycle();
        
        init( layoutID );
    }
    
	private void init( int index ) {
		COLLAGE_LAYOUT_ID = index;
		backgroundColor = Color.TRANSPARENT;
		collage = CollageList.getCollage(COLLAGE_LAYOUT_ID);
		
		// init paint stuff
		if( strokePaint == null )
		{
			this.roundness = getResources().getDimension(R.dimen.collage_layout_display_view_roundness) / 2;
			this.strokeWidth = getResources().getDimension(R.dimen.collage_layout_display_view_stroke_width) / 2; // for banner collages, we want half of whatever it is in the collage_layouts picker
			
			strokePaint = new Paint();
            strokePaint.setColor(0xfff1f1f1);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
		}
		
		int num = collage.getNumber();
		lines = new ArrayList<BannerCollageLayoutView.Line>();
		Set<Line> lineHashSet = new HashSet<BannerCollageLayoutView.Line>();
		for(int i = 0; i < num; i ++) {
			CollageRect collageRect = collage.getCollageRect(i);
			// Edges at 0 or 6 form the outer border that the rounded rectangle already draws, so
			// only inner edges become lines.
			if(collageRect.left != 0) {
				Line line = new Line();
				line.x1 = collageRect.left;
				line.x2 = collageRect.left;
				line.y1 = collageRect.top;
				line.y2 = collageRect.bottom;
				// Two regions sharing an edge of the same extent produce equal lines, and the set
				// keeps only one; edges of different extent are both kept.
				lineHashSet.add(line);
			}
			if(collageRect.right != 6) {
				Line line = new Line();
				line.x1 = collageRect.right;
				line.x2 = collageRect.right;
				line.y1 = collageRect.top;
				line.y2 = collageRect.bottom;
				lineHashSet.add(line);
			}
			if(collageRect.top != 0) {
				Line line = new Line();
				line.x1 = collageRect.left;
				line.x2 = collageRect.right;
				line.y1 = collageRect.top;
				line.y2 = collageRect.top;
				lineHashSet.add(line);
			}
			if(collageRect.bottom != 6) {
				Line line = new Line();
				line.x1 = collageRect.left ;
				line.x2 = collageRect.right;
				line.y1 = collageRect.bottom;
				line.y2 = collageRect.bottom;
				lineHashSet.add(line);
			}
		}
		for(Line line : lineHashSet) {
			lines.add(line);
	    }
	}
	    
	/**
	 * Shrinks to a square whose side is the smaller measured side.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int h = getMeasuredHeight();
		int w = getMeasuredWidth();
		
		int minsize = Math.min(w, h);
		
		setMeasuredDimension(minsize, minsize);
	}
	 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(backgroundColor);
		
		// Insetting by the stroke width keeps the outline's stroke inside the view bounds.
		canvas.translate(strokeWidth, strokeWidth);
		int width = (int)(getWidth() - strokeWidth * 2);
		int height = (int)(getHeight() - strokeWidth * 2);
		canvas.drawRoundRect(new RectF(0, 0, width, height), roundness, roundness, strokePaint);
		
		for (Line line : lines) {
			// Grid units map to pixels as unit * size / 6 in integer arithmetic, so with an inner
			// width of 120, x = 3 lands at 60.
			canvas.drawLine(line.x1 * width / 6, line.y1 * height / 6, line.x2 * width / 6, line.y2 * height / 6, strokePaint);
		}
	}
	 
	private class Line {
		int x1, x2, y1, y2;
		
		@Override
		public int hashCode() {
			// Each field gets its own decimal digit, so grid values from 0 to 6 never collide. A
			// vertical line at x 3 from y 0 to 6 gives 3306.
			return x1 * 1000 + x2 * 100 + y1 * 10 + y2;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Line && ((Line) o).x1 == x1 && ((Line) o).x2 == x2 && ((Line) o).y1 == y1 && ((Line) o).y2 == y2;
		}
	}

	/**
	 * A press darkens the background, and a release or cancel clears it. The event still goes to
	 * View.onTouchEvent, so View's own click handling applies.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				backgroundColor = 0x31000000;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				backgroundColor = Color.TRANSPARENT;
				invalidate();
				break;
		}
		
		return super.onTouchEvent(event);
	}

}
