/*
 * Extends ListView with a pull-to-refresh header that a negative top padding, equal to its
 * measured height, keeps hidden until the user pulls down from the top of the list. onScroll
 * tracks the first visible position so that onTouchEvent starts tracking a pull only at the top.
 * ACTION_MOVE steps state through DONE, PULL_To_REFRESH and RELEASE_To_REFRESH while moving the
 * header down, and ACTION_UP either hides the header or enters REFRESHING and calls the listener.
 * Pull tracking stays off until setCanRefreshAble(true) or setOnRefreshListener is called, and the
 * host ends a refresh with onRefreshComplete.
 */
package com.obderio.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.obderio.R;

public class PulldownLoadMoreListView extends ListView implements OnScrollListener{
	//实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 3;
	private LayoutInflater inflater;

	private LinearLayout headerView;
	private int startY;
	/**
	 * Starts as DONE in addHeadView; LOADING blocks pull handling the same way REFRESHING does.
	 */
	private int state;
	private boolean isRefreshable;
	
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;
	
	//是否已记录下拉的起始位置
	private boolean isRecored;
	
	/**
	 * Measured before layout in addHeadView; the header's hidden padding and both pull thresholds
	 * are derived from it.
	 */
	private int headerContentHeight;
	
	private OnRefreshListener refreshListener;
	
	//当前界面可见的第一个条目编号
	private int mFirstItemIndex;
	
	private ImageView lvHeaderProgressBar;
	private AnimationDrawable animationDrawable;
	
	public PulldownLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PulldownLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public void setCanRefreshAble(boolean isRefreshable)
	{
		this.isRefreshable = isRefreshable;
	}
	public void init(Context context)
	{
		setCacheColorHint(context.getResources().getColor(R.color.mytransparent));
		inflater = LayoutInflater.from(context);
		setOnScrollListener(this);
		addHeadView();
	}
	
	
	private void addHeadView() {
		headerView = (LinearLayout)inflater.inflate(R.layout.pull_loadmore_header, null);
		this.lvHeaderProgressBar = (ImageView) headerView.findViewById(R.id.lvHeaderProgressBar);
		// Measures the header before it is laid out, because its height is needed at once to hide
		// it with negative padding.
		measureView(headerView);
		this.animationDrawable = (AnimationDrawable) this.lvHeaderProgressBar.getBackground();
		headerContentHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1*headerContentHeight, 0, 0);
		headerView.invalidate();
		
		// Added as a non-selectable header with no data, so it takes adapter position 0, and
		// mFirstItemIndex is 0 only while the header row is at the top.
		addHeaderView(headerView,null,false);
		
		state = DONE;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(isRefreshable){
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded once per gesture and only with the list at the top;
				// ACTION_MOVE records it later if the list reaches the top during the gesture.
				if(mFirstItemIndex == 0 && isRecored == false){
					isRecored = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture hides the header without refreshing.
				if(state == PULL_To_REFRESH || state == RELEASE_To_REFRESH){
					state = DONE;
					changeHeaderViewByState();
				}
				
				isRecored = false;
				
				break;
			case MotionEvent.ACTION_UP:
				
				// Releasing in PULL_To_REFRESH hides the header; releasing in RELEASE_To_REFRESH
				// keeps it open and calls the listener. Releasing while refreshing changes
				// nothing.
				if(state != REFRESHING && state != LOADING){
					if(state == PULL_To_REFRESH){
						state = DONE;
						changeHeaderViewByState();
					}
					if(state == RELEASE_To_REFRESH){
						state = REFRESHING;
						changeHeaderViewByState();
						onLvRefresh();
					}
				}
				
				isRecored = false;
				
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				
				if(!isRecored && mFirstItemIndex == 0){
					isRecored = true;
					startY = tempY;
				}
				if(state != REFRESHING && isRecored && state != LOADING){
					
					if(state == RELEASE_To_REFRESH){
						
						// Keeps the list pinned at its top while the header is pulled.
						setSelection(0);
						
						// Falling below the full header height drops to PULL_To_REFRESH, but the
						// PULL block below can lift it back in the same event, so the release
						// threshold is headerContentHeight - 50 in both directions. Moving back to
						// or above the start point hides the header.
						if(((tempY - startY)/RATIO < headerContentHeight) && (tempY - startY) > 0){
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}else if(tempY - startY <= 0){
							state = DONE;
							changeHeaderViewByState();
						}
					}
					
					if(state == PULL_To_REFRESH){
						
						setSelection(0);
						
						// Example with a 150 pixel header: the pull needs (tempY - startY) / 3 >=
						// 100, a finger travel of 300 pixels.
						if((tempY - startY)/RATIO >= headerContentHeight - 50){
							state = RELEASE_To_REFRESH;
							changeHeaderViewByState();
						}
						else if(tempY - startY<=0){
							state = DONE;
							changeHeaderViewByState();
						}
					}
					
					if(state == DONE){
						if(tempY - startY > 0){
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					
					if(state == PULL_To_REFRESH){
						// Moves the header down by a third of the finger's travel, so it shows at
						// most up to 50 pixels short of its full height before RELEASE_To_REFRESH
						// takes over.
						headerView.setPadding(0, -1*headerContentHeight + (tempY - startY)/RATIO, 0, 0);
					}
					
					if(state == RELEASE_To_REFRESH){
						// Same formula as in PULL_To_REFRESH; with a 150 pixel header, a travel of
						// 450 gives padding 0, and a longer pull pushes the header below its
						// resting place.
						headerView.setPadding(0, (tempY - startY)/RATIO-headerContentHeight, 0, 0);
					}
				}
				
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
	
	private void changeHeaderViewByState()
	{
		switch(state){
		case RELEASE_To_REFRESH:
			if(!this.animationDrawable.isRunning())
				this.animationDrawable.start();
			this.lvHeaderProgressBar.setVisibility(View.VISIBLE);
			break;
		case PULL_To_REFRESH:
			this.animationDrawable.start();
			this.lvHeaderProgressBar.setVisibility(View.VISIBLE);
			break;
		case REFRESHING:
			// Zero padding shows the header at exactly its measured height while the refresh runs.
			headerView.setPadding(0, 0, 0, 0);
			if(!this.animationDrawable.isRunning())
				this.animationDrawable.start();
			this.lvHeaderProgressBar.setVisibility(View.VISIBLE);
			
			break;
		case DONE:
			// 完成时将头部完全隐藏
			headerView.setPadding(0, -1*headerContentHeight, 0, 0);
			this.lvHeaderProgressBar.setVisibility(View.GONE);
			this.animationDrawable.stop();
			break;
		}
	}
	
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width is measured with no parent constraint; the height is exact when the layout
		// gives a positive value and is otherwise left to the content.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}
	
	/**
	 * Returning to DONE hides the header again and stops the animation, so a later pull can start
	 * a new refresh.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}
	
	private void onLvRefresh() {
		if(refreshListener != null)
		{
			refreshListener.onRefresh();
		}
	}
	
	@Override
	public void onScroll(AbsListView arg0, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
		// Only the first visible position is kept; onTouchEvent uses it to tell whether the list
		// is at the top.
		mFirstItemIndex = pFirstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int pScrollState) {
		//暂时无用
	}
	
	public interface OnRefreshListener {
		public void onRefresh();
	}

}
