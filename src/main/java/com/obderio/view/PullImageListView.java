/*
 * Extends ListView with three behaviours that share one touch path: a header background image that
 * stretches while the user drags down and snaps back on release, a pull-to-refresh trigger, and a
 * load-more footer. dispatchTouchEvent resizes bgView. On ACTION_UP it calls the refresh listener
 * and starts mScroller, and computeScroll restores the height while that scroller runs.
 * onTouchEvent, reached through the superclass dispatch, decides during ACTION_MOVE whether the
 * pull went far enough to enter REFRESHING. onScroll records list positions that
 * onScrollStateChanged uses to start loading more at the end of the list, and image loading pauses
 * during flings. The host calls onRefreshComplete and onLoadMoreComplete to return the header and
 * footer to their idle states.
 */
package com.obderio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obderio.R;

public class PullImageListView extends ListView  implements OnScrollListener{
	
	/**
	 * Divides the finger's travel before it is compared with the refresh threshold: with 3, a pull
	 * must cover 360 pixels for (tempY - startY) / RATIO to reach 120.
	 */
	private final static int RATIO = 3;
	private LayoutInflater inflater;
	int left;
	/**
	 * Header height captured at ACTION_DOWN; computeScroll sets bgView back to this height after
	 * release.
	 */
	int bgViewH;
	float startX;
	private int startY;
	float startYY;
	/**
	 * Created again on every ACTION_DOWN from bgView's right and bottom edges; its getScrollY
	 * result for the drag distance becomes the new bgView height.
	 */
	TouchTool tool;
	int rootW;
	int rootH;
	/**
	 * Bottom edge of bgView at ACTION_DOWN, used as the lower bound that the stretched height t
	 * must reach before it is applied.
	 */
	int top;
	/**
	 * True from ACTION_UP until the next ACTION_MOVE; computeScroll resizes bgView only while it
	 * is set, so a new drag stops the snap-back from overriding the finger.
	 */
	boolean scrollerType;
	/**
	 * Extra height, beyond the head view's current height, that bgView may stretch to while
	 * dragging; twice this value (400) is also the head view height that the refresh check in
	 * onTouchEvent requires.
	 */
	final static int len = 200;
	AlphaAnimation alphaAnimation = null;
	ImageView header;
	int iv1W;
	View loading;
	private Scroller mScroller;
	private ImageLoader imageLoader;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private boolean isRefreshable;
	/**
	 * Only DONE and REFRESHING are used here: onTouchEvent moves to REFRESHING and
	 * onRefreshComplete moves back.
	 */
	private int state = DONE;
	/**
	 * Stops the refresh listener from being called more than once: state stays REFRESHING until
	 * onRefreshComplete, so every later ACTION_UP would otherwise call onLvRefresh again.
	 */
	private boolean refreshStarted;
	private final static int DONE = 3;
	private final static int REFRESHING = 2;
	
	private View mEndRootView; // 结束布局根视图
	private ImageView mEndLoadProgressBar; // 进度条
	private TextView mEndLoadTipsTextView; // 提示
	
	private boolean mCanLoadMore = false; // 默认不能加载更多布局
	private boolean mIsAutoLoadMore = true; // 默认为自动加载
	
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	
	private final static int ENDINT_LOADING = 1;
	private final static int ENDINT_MANUAL_LOAD_DONE = 2;
	private final static int ENDINT_AUTO_LOAD_DONE = 3;
	/**
	 * Footer state: ENDINT_LOADING while a load-more request is outstanding, otherwise one of the
	 * two done states, chosen by mIsAutoLoadMore in addFooterView and onLoadMoreComplete.
	 */
	private int mEndState;
	
	// 加载更多时当前界面可见的最后条目编号
	private int mLastItemIndex;
	
	// 当前可显示的总的条目数
	private int mCount;
	
	// 当前界面是否有充足多的条目使能够在当前界面显示滚动条
	private boolean mEnoughCount;
	
	
	//下拉刷新时的变量
	private View headView;
	/**
	 * Taken from the background of loading in initAnimtion on each touch event handled with a head
	 * view; null until then, which changeHeaderViewByState checks.
	 */
	private AnimationDrawable operatingAnim;
	private AnimationDrawable operatingFooterAnim;
	public PullImageListView(Context context) {
		super(context);
		init(context);
	}

	public PullImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public View getHeadView() {
		return headView;
	}


	/**
	 * 设置头部view
	 * @param headView
	 * @param bgView
	 */
	public void setHeadView(View headView,ImageView bgView) {
		// bgView has to be non-null whenever headView is, because dispatchTouchEvent reads bgView
		// as soon as headView is set.
		this.headView = headView;
		this.bgView = bgView;
		// If the layout lacks this id, loading is null, and each use of it checks for that.
		loading = headView.findViewById(R.id.rotating_refresh);
	}

	public void init(Context context) {
		mScroller = new Scroller(context);
		setCacheColorHint(context.getResources().getColor(R.color.mytransparent));
		inflater = LayoutInflater.from(context);
		// The list is its own scroll listener, so a listener set later through setOnScrollListener
		// replaces it and switches off load-more detection and image pausing.
		setOnScrollListener(this);
		initPullImageAnimation();
	}
	
	/**
	 * 判断是否可以加载更多
	 * 
	 * @return
	 */
	public boolean isCanLoadMore() {
		return mCanLoadMore;
	}
	
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
	
	/**
	 * 设置是否可以加载更多
	 * 
	 * @param pCanLoadMore
	 */
	public void setCanLoadMore(boolean pCanLoadMore) {
		this.mCanLoadMore = pCanLoadMore;
		if (mCanLoadMore) {
			// The footer-count check keeps repeated calls from adding a second footer; passing
			// false only clears the flag, and onScrollStateChanged removes the footer later.
			if (this.getFooterViewsCount() == 0) {
				addFooterView();
			}
		}
	}
	
	private void initPullImageAnimation() {
		this.animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		this.animation.setInterpolator(new LinearInterpolator());
		this.animation.setDuration(250);
		this.animation.setFillAfter(true);

		this.reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		this.reverseAnimation.setInterpolator(new LinearInterpolator());
		this.reverseAnimation.setDuration(200);
		this.reverseAnimation.setFillAfter(true);
	}
	
	private void addFooterView() {
		mEndRootView = inflater.inflate(R.layout.listfooter_more, null);
		mEndRootView.setVisibility(View.VISIBLE);
		mEndLoadProgressBar = (ImageView) mEndRootView.findViewById(R.id.pull_to_refresh_progress);
		mEndLoadTipsTextView = (TextView) mEndRootView.findViewById(R.id.load_more);
		
		// The progress image's background has to be an AnimationDrawable or this cast throws;
		// changeEndViewByState and onLoadingMore start and stop it.
		operatingFooterAnim = (AnimationDrawable) mEndLoadProgressBar.getBackground();
		mEndRootView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCanLoadMore) {
					// With pull-to-refresh enabled, a click cannot start loading more while a
					// refresh is running; in both branches a click during an outstanding load is
					// ignored.
					if (isRefreshable) {
						// 判断是否允许上拉加载
						if (mEndState != ENDINT_LOADING && state != REFRESHING) {
							mEndState = ENDINT_LOADING;
							onLoadingMore();
						}
					} else {
						if (mEndState != ENDINT_LOADING) {
							mEndState = ENDINT_LOADING;
							onLoadingMore();
						}
					}
				}
			}
		});
		
		addFooterView(mEndRootView);
		
		if (mIsAutoLoadMore) {
			// ListView滑动到底部后自动加载，而不需要用户去点击加载
			mEndState = ENDINT_AUTO_LOAD_DONE;
		} else {
			mEndState = ENDINT_MANUAL_LOAD_DONE;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 判断是否允许下拉刷新，若允许，执行方法
		if (this.isRefreshable) {
			// 判断是否允许加载更多，并且当先页脚布局状态为加载中，若允许则直接返回
			if (mCanLoadMore && mEndState == ENDINT_LOADING) {
				// While a footer load is in progress, pull tracking is skipped, so a pull cannot
				// start a refresh at the same time.
				return super.onTouchEvent(ev);
			}

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				// Enters REFRESHING only from DONE, when the pull divided by RATIO reaches 120 and
				// the head view is taller than 400 pixels (len * 2). Example: startY 100 and tempY
				// 470 give 370 / 3 = 123, enough; tempY 450 gives 116, not enough. The listener
				// itself is called on ACTION_UP in dispatchTouchEvent.
				if (state == DONE && headView != null && (tempY - startY) / RATIO >= 120 && headView.getHeight() > (len*2)) {
					state = REFRESHING;
					if(loading != null){
						loading.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * REFRESHING starts the indicator's animation; DONE stops it and hides the indicator.
	 */
	private void changeHeaderViewByState() {
		switch (state) {

		case REFRESHING:
			if(operatingAnim != null)
				operatingAnim.start();
			break;
		case DONE:
			if(operatingAnim != null)
				operatingAnim.stop();
			if(loading != null)
				loading.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 根据滑动过程判断ListView上拉刷新状态，进行FooterView的处理
	 */
	public void changeEndViewByState() {
		// Uses the footer views, which exist only after addFooterView has run. LOADING and
		// AUTO_LOAD_DONE return at once, so only MANUAL_LOAD_DONE falls through to the check that
		// hides the footer when all rows fit on screen.
		if (mCanLoadMore) {
			switch (mEndState) {
			case ENDINT_LOADING:
				mEndLoadProgressBar.setVisibility(View.VISIBLE);
				operatingFooterAnim.start();
				return;
			case ENDINT_AUTO_LOAD_DONE:
				mEndLoadProgressBar.setVisibility(View.GONE);
				operatingFooterAnim.stop();
				mEndRootView.setVisibility(View.VISIBLE);
				return;
			case ENDINT_MANUAL_LOAD_DONE:
				// 点击加载后
				mEndLoadProgressBar.setVisibility(View.GONE);
				mEndRootView.setVisibility(View.VISIBLE);
				operatingFooterAnim.stop();
				break;
			}
			
			if (mEnoughCount) {
				mEndRootView.setVisibility(View.VISIBLE);
			}else{
				mEndRootView.setVisibility(View.GONE);
			}
		}else{
			// When nothing more can be loaded, the footer stays visible with the end-of-list text
			// and the spinner hidden.
			mEndLoadTipsTextView.setText("没有更多了");
			mEndLoadTipsTextView.setVisibility(View.VISIBLE);
			mEndLoadProgressBar.setVisibility(View.GONE);
			operatingFooterAnim.stop();
			mEndRootView.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * 
	 * 下拉刷新事件
	 * 
	 * @param refreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Registering a listener turns on the pull tracking in onTouchEvent and the refresh checks
		// that block loading more.
		this.isRefreshable = true;
	}
	
	/**
	 * 
	 * 加载更多事件
	 * 
	 * @param pLoadMoreListener
	 */
	public void setOnLoadListener(OnLoadMoreListener pLoadMoreListener) {
		// A null listener is ignored; otherwise loading more is enabled and a footer is added
		// unless one already exists.
		if (pLoadMoreListener != null) {
			mLoadMoreListener = pLoadMoreListener;
			mCanLoadMore = true;
			if (mCanLoadMore) {
				if (this.getFooterViewsCount() == 0) {
					addFooterView();
				}
			}
		}
	}
	
	/**
	 * 下拉刷新数据回调
	 * 
	 */
	public void onRefreshComplete() {
		// Resetting refreshStarted lets the next pull call the listener again.
		state = DONE;
		refreshStarted = false;
		changeHeaderViewByState();
	}

	private void onLvRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 上拉刷新及滑动监听
	 * 
	 * @param view
	 * @param pFirstVisibleItem
	 * @param pVisibleItemCount
	 * @param pTotalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
		// 计算总的条目数，总条目数 = 总可显示的Item + 当前点击事件所占用的Item（头部和底部）
		mCount = (pTotalItemCount - 2);
		// Both values subtract 2, so mLastItemIndex equals mCount exactly when first + visible
		// equals total, that is, when the last row is on screen. Example: total 22, first 15 and
		// visible 7 give 20 and 20.
		mLastItemIndex = pFirstVisibleItem + pVisibleItemCount - 2;
		// True when not every row fits on screen at once; otherwise changeEndViewByState hides the
		// manual footer.
		if (pTotalItemCount > pVisibleItemCount) {
			mEnoughCount = true;
		} else {
			mEnoughCount = false;
		}
		
	}
	/**
	 * Estimates the scroll offset from the first child's top and position, assuming every row is
	 * as tall as the first child. Example: position 3, height 100 and top -40 give 40 + 300 = 340.
	 * With no children it returns 0.
	 */
	public int getScrollYY(AbsListView view)
	{
		View c = view.getChildAt(0); // 这是获得第一项
		if(null == c)
			return 0; // 如果没有子项目，则返回 0
		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight(); // 返回滚动距离
	}

	/**
	 * 上拉刷新及滑动监听
	 * 
	 * @param view
	 * @param pScrollState:
	 *            滑动状态
	 */
	@Override
	@SuppressLint("NewApi")
	public void onScrollStateChanged(AbsListView view, int pScrollState) {
		// imageLoader 在快速滑动时暂停图片加载，其余状态恢复加载
		if (this.imageLoader != null) {
			// Image loading pauses only during a fling and resumes in every other scroll state.
			switch (pScrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
				this.imageLoader.resume();
				break;
			}
			case OnScrollListener.SCROLL_STATE_FLING: {
				this.imageLoader.pause();
				break;
			}
			default:
				this.imageLoader.resume();
				break;
			}
		}
		
		// 判断是否可以加载更多
		if (mCanLoadMore) {
			// Loading more starts only when scrolling stops with the last row visible and no load
			// running; with auto load off, reaching the end only shows the manual footer.
			if (mLastItemIndex == mCount && pScrollState == SCROLL_STATE_IDLE) {
				// 如果拉到最后一条并且没有加载过更多
				if (mEndState != ENDINT_LOADING) {
					if (mIsAutoLoadMore) {

						if (isRefreshable) {
							if (state != REFRESHING) {
								mEndState = ENDINT_LOADING;
								onLoadingMore();
								changeEndViewByState(); // 更改状态
							}
						} else {
							mEndState = ENDINT_LOADING;
							onLoadingMore();
							changeEndViewByState(); // 更改状态
						}
					} else {
						mEndState = ENDINT_MANUAL_LOAD_DONE; // 设置状态为没有加载
						changeEndViewByState(); // 更改状态
					}
				}
			}
		} else {
			// Once loading more is turned off, the visible footer is hidden and removed; the
			// visibility check stops this from repeating on later scroll changes.
			if (mEndRootView != null && mEndRootView.getVisibility() == View.VISIBLE) {
				//状态改为不加载任何内容
				mEndRootView.setVisibility(View.GONE);
				removeFooterView(mEndRootView);
			}
		}
	
	}
	private void initAnimtion() {
		if(loading != null)
    		operatingAnim = (AnimationDrawable) loading.getBackground();  
	}
	View bgView ;// 要进行伸缩的View
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean  boo;
		float x = ev.getX();
		float y = ev.getY();
		int action = ev.getAction();
		//当进行伸缩的时候执行以下语句块，当不进行伸缩的时候直接交给ListView执行任务
		if(!mScroller.isFinished())
		{
			// While the snap-back scroller runs, events go straight to the list's own onTouchEvent
			// without reaching child views, so touches during those 200 ms do not start a new
			// stretch.
			boo = super.onTouchEvent(ev);
		}else if(headView == null)
		{
			boo = super.dispatchTouchEvent(ev);
		}else{
			// The indicator's AnimationDrawable is fetched again on every event, so a head view
			// replaced through setHeadView is picked up.
			initAnimtion();
			switch (action) {
			case MotionEvent.ACTION_DOWN:  
				// ACTION_DOWN records the geometry that the later MOVE and UP events compare
				// against.
				this.left = this.bgView.getLeft();   //获取原来bg的左边距离
				this.top = this.bgView.getBottom();
				this.rootW = this.getWidth();   //获取bg所在的ViewGroup的宽度
				this.rootH = this.getHeight();
				this.bgViewH = headView.getHeight();   //获取原来bg的高度
				this.startX = x;     //记录按下的位置
				this.startYY = y;     //记录按下的位置
				this.tool = new TouchTool(this.bgView.getRight(),this.bgView.getBottom()); //判断是否手指是否碰到底部的类
				break;
			case MotionEvent.ACTION_MOVE:
				if (headView.isShown() && headView.getHeight() >= 0) {
					int t ;
					if(this.tool != null)
					{
						t = this.tool.getScrollY(y-this.startYY);
						// The new height is applied only between top and the head view height plus
						// len; values outside that range leave bgView unchanged rather than
						// clamping it.
						if(t >= this.top && t <= (headView.getHeight() + (len))){   //下拉时只进行上下
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.bgView.getWidth(), t);
							this.bgView.setLayoutParams(layoutParams);
						}
					}
					this.scrollerType = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				this.scrollerType = true;
				// onTouchEvent has already run for the earlier MOVE events, so state shows whether
				// the pull passed the threshold; the listener is called before the superclass sees
				// the up event.
				if (state == REFRESHING) {
					if (!refreshStarted) {
						refreshStarted = true;
						onLvRefresh();
					}
					changeHeaderViewByState();
				}else if(loading != null){
					loading.setVisibility(View.GONE);
				}
				// The 200 ms scroll serves only as a timer: computeScroll restores bgViewH on each
				// frame while it runs, and dispatchTouchEvent diverts events until it finishes.
				this.mScroller.startScroll(0, 0, this.bgView.getWidth(), this.bgViewH,200);    //手动松开后回弹的时间常量
				this.invalidate();
			}
			boo = super.dispatchTouchEvent(ev);                                                   //执行ListView中的dispatchTouchEvent任务
			
		}
		return boo;
	}
	
	//滚动时修改bg的尺寸
	@Override
	public void computeScroll() {
		if(this.mScroller.computeScrollOffset())
		{
			//在拖动后松开手回弹时被执行
			if(!this.mScroller.isFinished()  && scrollerType == true)
			{
				// Applies the height recorded at ACTION_DOWN rather than an interpolated value, so
				// the image returns in one step.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.bgView.getWidth(), this.bgViewH);
				this.bgView.setLayoutParams(layoutParams);
			}
		}
	}
	 /**
     * 加载更多
     */
    private void onLoadingMore() {
    	// Shows the tip and the spinner and starts the footer animation before calling the
    	// listener; the footer stays in the loading state until onLoadMoreComplete is called.
    	if (mLoadMoreListener != null) {
    		mEndLoadTipsTextView.setVisibility(View.VISIBLE);
    		mEndLoadProgressBar.setVisibility(View.VISIBLE);
			operatingFooterAnim.start();
			mLoadMoreListener.onLoadMore();
		}
    	
    }
    
    /**
     * 上拉加载更多完成回调
     */
    public void onLoadMoreComplete() {
		if (mIsAutoLoadMore) {
			mEndState = ENDINT_AUTO_LOAD_DONE;
		} else {
			mEndState = ENDINT_MANUAL_LOAD_DONE;
		}
		changeEndViewByState(); // 更改状态
    }
	/**
	 * 
	 * 下拉刷新接口定义
	 * 
	 */
	public interface OnRefreshListener {
		/**
		 * Called once per refresh on release; the host answers with onRefreshComplete.
		 */
		public void onRefresh();
	}

	/**
	 * 
	 * 加载更多接口定义
	 * 
	 */
	public interface OnLoadMoreListener {
		/**
		 * Called when loading more starts; the host answers with onLoadMoreComplete.
		 */
		public void onLoadMore();
	}

}
