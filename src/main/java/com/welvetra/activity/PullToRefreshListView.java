/*
 * Extends ListView with a pull-down gesture. A header, added in the constructor, shows a prompt
 * while the finger moves down from the top of the list. A release beyond a density-scaled distance
 * shows a spinner and calls the refresh listener. The list then stays refreshing, with the gesture
 * ignored, until its owner calls onRefreshComplete. Click listeners are wrapped so they never see
 * the header's position.
 */
package com.welvetra.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetra.project.R;

/**
 * Liste que l'on tire vers le bas, depuis son haut, pour la rafraîchir. Les positions données
 * aux listeners de clic sont celles de l'adapter, sans l'en-tête.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Distance à tirer, en dp, avant qu'un lâcher ne rafraîchisse */
	private static final int PULL_THRESHOLD = 60;

	private OnRefreshListener onRefreshListener;
	private View spinner;
	private TextView text;
	/** Position du doigt au début du geste, -1 si le geste n'est pas parti du haut de la liste */
	private float startY = -1;
	private boolean refreshing;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		spinner = header.findViewById(R.id.ptr_id_spinner);
		text = (TextView) header.findViewById(R.id.ptr_id_text);
		// Added as not selectable, so the header cannot be clicked. It still counts in
		// getHeaderViewsCount, which the click wrappers subtract.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Must be called once the refresh has ended, on the UI thread since it touches views; until
	 * then every touch skips the gesture code.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		spinner.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!refreshing) {
			// Computed for every event, before the action is known. Example: at density 2.0 the
			// threshold is 120 px, so a move from y 0 to y 400 is past it.
			boolean pastThreshold = event.getY() - startY > PULL_THRESHOLD
					* getResources().getDisplayMetrics().density;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a gesture that starts while the first row, the header, is visible arms the
				// pull; otherwise -1 disarms it for the rest of the gesture.
				startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY >= 0) {
					text.setVisibility(View.VISIBLE);
					text.setText(pastThreshold ? R.string.ptr_release_to_refresh
							: R.string.ptr_pull_to_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release short of the threshold, or at the end of a disarmed gesture, hides the
				// prompt through onRefreshComplete.
				if (startY >= 0 && pastThreshold) {
					refreshing = true;
					spinner.setVisibility(View.VISIBLE);
					text.setText(R.string.ptr_refreshing);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					onRefreshComplete();
				}
				// Reset so the next gesture needs its own ACTION_DOWN to arm.
				startY = -1;
				break;
			}
		}
		// Every event still goes to ListView, so scrolling and clicks keep working during and
		// after a pull.
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With one header, a tap on the first station row arrives as position 1 and is
				// passed on as 0.
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return listener.onItemLongClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}
}
