package net.brarofen.lib.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** ListView whose rows are reordered by long press and drag. */
public class SortableListView extends ListView {
	private DragListener dragListener;
	private Bitmap dragBitmap; // null unless dragging
	private int startPosition;
	private int dragPosition;
	private int touchY;

	public interface DragListener {
		int onStartDrag(int position);
		int onDuringDrag(int positionFrom, int positionTo);
		boolean onStopDrag(int positionFrom, int positionTo);
	}

	public static class SimpleDragListener implements DragListener {
		public int onStartDrag(int position) { return position; }
		public int onDuringDrag(int positionFrom, int positionTo) { return positionTo; }
		public boolean onStopDrag(int positionFrom, int positionTo) { return true; }
	}

	public SortableListView(Context context) {
		super(context);
	}

	public SortableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setSortable(boolean sortable) {
		setOnItemLongClickListener(sortable ? (parent, view, position, id) -> {
			dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(dragBitmap));
			startPosition = position;
			dragPosition = dragListener.onStartDrag(position);
			invalidate();
			return true;
		} : null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchY = (int) event.getY();
		if (dragBitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) event.getX(), touchY);
			if (position != INVALID_POSITION) {
				dragPosition = dragListener.onDuringDrag(dragPosition, position);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragListener.onStopDrag(startPosition, dragPosition);
			dragBitmap = null;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, 0, touchY - dragBitmap.getHeight() / 2, null);
		}
	}
}
