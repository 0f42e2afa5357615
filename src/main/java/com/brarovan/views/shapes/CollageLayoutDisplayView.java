/*
 * Draws a collage layout as a rounded outline with its inner dividing lines on a 6x6 grid. The
 * stroke is white normally and HIGHLIGHTED_COLOR while the view is selected or pressed. A layout
 * id of -1 means no layout: only the background is drawn and touches are not consumed. Click
 * listeners are kept by this view and called from onTouchEvent on release, not through View's
 * click handling. Each instance owns its paint, but roundness and strokeWidth are static, so every
 * init overwrites them for all instances.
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

public class CollageLayoutDisplayView extends View {
	public int COLLAGE_LAYOUT_ID;
	private int backgroundColor;
	private Collage collage;
    private Paint strokePaint;
	private static float roundness, strokeWidth;

    /**
     * Stroke colour while the view is selected or a press is in progress.
     */
    private int HIGHLIGHTED_COLOR = 0xffeb6625;
    private boolean mSelected = false;

    private List<Line> lines;

    // on touch stuff
    private boolean mShouldCallListener = false;
    /**
     * Set through setOnClickListener and called only from onTouchEvent.
     */
    private OnClickListener mCollageLayoutClickListener = null;
	
	public CollageLayoutDisplayView(Context context) {
		super(context);	
		
		init(0);
	}
	
    public CollageLayoutDisplayView(Context context, int layoutID) {
		super(context);	
		
		init(layoutID);
    }
    
    public CollageLayoutDisplayView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	
        int[] attrsResourceIdArray = { R.attr.layoutID };

        /* Get the XML structure and the element */
        TypedArray t = context.obtainStyledAttributes(attrs, attrsResourceIdArray);
        int layoutID = t.getInteger( 0, 0 );
        t.recycle();
        
        init( layoutID );
    }
    
    public CollageLayoutDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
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

		// With -1, no collage is looked up and strokePaint and lines stay null. onDraw and
		// onTouchEvent check the id before using them.
		if(index != -1) {
			collage = CollageList.getCollage(COLLAGE_LAYOUT_ID);
			
			// init paint stuff
			roundness = getResources().getDimension(R.dimen.collage_layout_display_view_roundness);
			strokeWidth = getResources().getDimension(R.dimen.collage_layout_display_view_stroke_width);
			
			strokePaint = new Paint();
	        strokePaint.setColor(0xffffffff);
	        strokePaint.setAntiAlias(true);
	        strokePaint.setStyle(Paint.Style.STROKE);
	        strokePaint.setStrokeWidth(strokeWidth);
	        strokePaint.setStrokeJoin(Paint.Join.ROUND);
			
			int num = collage.getNumber();
			lines = new ArrayList<Line>();
			Set<Line> lineHashSet = new HashSet<Line>();
			for(int i = 0; i < num; i ++) {
				CollageRect collageRect = collage.getCollageRect(i);
				// Only inner edges become lines, because 0 and 6 are the border the rounded
				// rectangle draws. Equal lines from neighbouring regions merge in the set.
				if(collageRect.left != 0) {
					Line line = new Line();
					line.x1 = collageRect.left;
					line.x2 = collageRect.left;
					line.y1 = collageRect.top;
					line.y2 = collageRect.bottom;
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

            // mSelected is always false when the constructors reach init, so this picks the white
            // stroke.
            if (mSelected) {
                strokePaint.setColor(HIGHLIGHTED_COLOR);
            } else {
                strokePaint.setColor(0xffffffff);
            }
		}
	}
	    
	/**
	 * Forces a square whose side is the smaller measured side.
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

		// With no layout, there is no paint or line list to draw with.
		if(COLLAGE_LAYOUT_ID != -1) {
			canvas.translate(strokeWidth, strokeWidth);
			int width = (int)(getWidth() - strokeWidth * 2);
			int height = (int)(getHeight() - strokeWidth * 2);
			canvas.drawRoundRect(new RectF(0, 0, width, height), roundness, roundness, strokePaint);
			
			for (Line line : lines) {
				// Grid units scale by size / 6 in integer arithmetic, so with an inner height of
				// 90, y = 2 maps to 30.
				canvas.drawLine(line.x1 * width / 6, line.y1 * height / 6, line.x2 * width / 6, line.y2 * height / 6, strokePaint);
			}
		}
	}

    /**
     * Changes only the stroke colour and does not request a redraw, so onTouchEvent follows each
     * call with invalidate. With no layout (id -1) only the flag is stored.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;

        if (strokePaint != null) {
            if (mSelected) {
                strokePaint.setColor(HIGHLIGHTED_COLOR);
            } else {
                strokePaint.setColor(0xffffffff);
            }
        }
    }

    /**
     * The listener stays here instead of going to View, so View's click handling never calls it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mCollageLayoutClickListener = l;
    }

	private class Line {
		int x1, x2, y1, y2;
		
		@Override
		public int hashCode() {
			// Each field gets its own decimal digit, so grid values from 0 to 6 never collide. A
			// horizontal line at y 4 from x 0 to 6 gives 600 + 40 + 4 = 644.
			return x1 * 1000 + x2 * 100 + y1 * 10 + y2;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Line && ((Line) o).x1 == x1 && ((Line) o).x2 == x2 && ((Line) o).y1 == y1 && ((Line) o).y2 == y2;
		}
	}

	/**
	 * A down highlights the stroke and returns true, so the rest of the gesture arrives here. On
	 * up, wherever the finger is, the listener runs first and the colour is restored from
	 * mSelected afterwards, so a listener that calls setSelected decides the final colour. Cancel
	 * restores the colour without calling the listener. Every event is consumed while a layout is
	 * set, and none is consumed when the id is -1.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(COLLAGE_LAYOUT_ID != -1) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
                    strokePaint.setColor(HIGHLIGHTED_COLOR);
					invalidate();
                    mShouldCallListener = true;
					return true;
				case MotionEvent.ACTION_UP:
                    if (mCollageLayoutClickListener != null) {
                        mCollageLayoutClickListener.onClick(this);
                    }
                    setSelected(mSelected);
					invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
                    setSelected(mSelected);
					invalidate();
					break;
				default:
					break;
			}
            mShouldCallListener = false;
			return true;
		}
		
		return false;
	}

}
