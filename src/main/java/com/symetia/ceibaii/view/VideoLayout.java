/*
 * Lays out a page of video cells, placing VideoSurfaceLayout children in a grid whose side is the
 * square root of mode. onLayout gives each cell up to the visible count a channel (page × mode +
 * index) and places it through setNormalChannels. That method picks a one-cell, two-cell or grid
 * layout from the visible count. doubleMax and doubleMin switch between one enlarged channel and
 * all children. Horizontal flings over 120 px go to the slide listener, while double taps and
 * surface callbacks are passed on to listeners set by the owner and dropped when none is set.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.listener.OnSlideListener;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.rmsurface.OnMySurfaceHolderCallback;
import com.symetia.rmsurface.VideoSurfaceView;

public class VideoLayout extends RelativeLayout implements GestureDetector.OnGestureListener, VideoSurfaceView.OnVideoFrameDoubleTapListener, OnMySurfaceHolderCallback {
    private static final String TAG = VideoLayout.class.getSimpleName();
    /**
     * Cell heights are width / ratio; for example, 540 px wide gives about 303 px tall.
     */
    protected final float ratio = (float) ((16 * 1.0) / (9 * 1.0));//每个item的长宽比
    private GestureDetector mGestureDetector;
    /**
     * Cells per page; onLayout uses its square root as the row and column count, so 4 gives a 2 ×
     * 2 grid.
     */
    protected int mode = 4;
    protected int mPage;
    /**
     * How many cells from the start of the page are laid out; doubleMax sets it to 1 and doubleMin
     * sets it back to 4.
     */
    protected int mVisibleChannelCountOfCurrentPage = 4;
    protected int mVideoLayoutWidth;
    protected int mVideoLayoutHeight;
    private int mChannelHeaderHeight = 0;
    private OnSlideListener onSlideListener;
    private VideoSurfaceView.OnVideoFrameDoubleTapListener onVideoFrameDoubleTapListener;
    private OnMySurfaceHolderCallback onMySurfaceHolderCallback;

    public VideoLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Fed from dispatchTouchEvent, so it sees touches even when the children consume them.
        mGestureDetector = new GestureDetector(this);
        mChannelHeaderHeight = context.getResources().getDimensionPixelOffset(R.dimen.seeker_thumb_height);
    }

    /**
     * Zero or negative counts are ignored, keeping the previous value.
     */
    public void setVisibleChannelCountOfCurrentPage(int count) {
        if (count > 0) {
            mVisibleChannelCountOfCurrentPage = count;
        }
    }

    /**
     * Used in onLayout, where page 1 with mode 4 starts at channel 4.
     */
    public void setPage(int page) {
        mPage = page;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cell size is the view size divided by the grid side; for example, 1080 × 720 with mode 4
        // gives 540 × 360 cells.
        int nums = (int) Math.sqrt(mode);
        mVideoLayoutWidth = getWidth() / nums;
        mVideoLayoutHeight = getHeight() / nums;
        VideoSurfaceLayout videoLayout;
        VideoSurfaceView videoSurfaceView;
        int videoLayoutIndex;


        int channel;
        for (int i = 0; i < nums; i++) {
            for (int j = 0; j < nums; j++) {
                videoLayoutIndex = i * nums + j;
                videoLayout = (VideoSurfaceLayout) getChildAt(videoLayoutIndex);
                // Ends the row once the visible count is reached. With a count of 2, indices 0 and
                // 1 are laid out and row 1 stops at its first cell.
                if (videoLayoutIndex + 1 > mVisibleChannelCountOfCurrentPage) {
                    break;
                }
                channel = mPage * mode + videoLayoutIndex;
                videoSurfaceView = videoLayout.getVideoSurfaceView();
                videoLayout.setChannel(channel);//设置channel
                videoSurfaceView.setOnVideoFrameDoubleTapListener(this);
                setNormalChannels(videoLayout, videoSurfaceView, i, j);
            }
        }
    }

    /**
     * For EXACTLY and AT_MOST it takes the size the parent offers; for UNSPECIFIED it keeps what
     * RelativeLayout measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        widthMeasureSpec = widthMode == MeasureSpec.UNSPECIFIED ? getMeasuredWidth()
                : widthSize;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        heightMeasureSpec = heightMode == MeasureSpec.UNSPECIFIED ? getMeasuredHeight()
                : heightSize;
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Picks the layout from the visible count, not from the mode, so doubleMax can reuse it for a
     * single enlarged cell.
     */
    protected void setNormalChannels(View videoLayout, VideoSurfaceView videoSurfaceView, int i, int j) {

        int l, t, r, b;
        switch (mVisibleChannelCountOfCurrentPage) {
            case 1: {
                l = getPaddingLeft();
                t = getPaddingTop();
                r = getPaddingLeft() + mVideoLayoutWidth * 2;
                // One cell spans two cell widths at 16:9 from the top; with 540 px cells it is
                // 1080 × 607.
                b = (int) (getPaddingTop() + mVideoLayoutWidth * 2 / ratio);
                videoLayout.layout(l, t, r, b);
            }
            break;
            case 2: {
                l = getPaddingLeft() + mVideoLayoutWidth * j;
                // Two 16:9 cells side by side around the vertical middle. With 540 × 360 cells and
                // no padding, top = 360 - 151.875, which gives 208, and bottom gives 511.
                t = (int) (getPaddingTop() + mVideoLayoutHeight - mVideoLayoutWidth / ratio / 2);
                r = getPaddingRight() + mVideoLayoutWidth * (j + 1);
                b = (int) (getPaddingBottom() + mVideoLayoutHeight - mVideoLayoutWidth / ratio / 2 + mVideoLayoutWidth / ratio);
                videoLayout.layout(l, t, r, b);
            }
            break;
            default: {
                // Cell at row i, column j, with one pixel added per index. With i = j = 1, 540 ×
                // 360 cells and no padding, it spans 541, 361 to 1079, 719.
                l = getPaddingLeft() + mVideoLayoutWidth * j + j;
                t = getPaddingTop() + mVideoLayoutHeight * i + i;
                r = mVideoLayoutWidth + mVideoLayoutWidth * j - j;
                b = mVideoLayoutHeight + mVideoLayoutHeight * i - i;
                videoLayout.layout(l, t, r, b);
            }
            break;
        }
    }

    private void setSurfaceViewSize(VideoSurfaceView videoSurfaceView, int width, int height) {
        // The width is 4 px under the given width, and the height is that given width over ratio,
        // minus 4.
        ViewGroup.LayoutParams lp = videoSurfaceView.getLayoutParams();
        lp.width = width - 4;
        lp.height = (int) (width / ratio - 4);
        videoSurfaceView.setLayoutParams(lp);
    }

    /**
     * Shows only the child whose surface reports this channel and places it with the single-cell
     * layout; every other child goes GONE.
     */
    public void doubleMax(int channel) {
        VideoSurfaceLayout videoLayout;
        VideoSurfaceView videoSurfaceView;
        int count = this.getChildCount();
        int currentChannel;
        for (int i = 0; i < count; i++) {
            videoLayout = (VideoSurfaceLayout) this.getChildAt(i);
            videoSurfaceView = videoLayout.getVideoSurfaceView();
            currentChannel = videoSurfaceView.getChannel();
            if (channel != currentChannel) {
                videoLayout.setVisibility(GONE);
            } else {
                videoLayout.setVisibility(VISIBLE);
                mVisibleChannelCountOfCurrentPage = 1;
                setNormalChannels(videoLayout, videoSurfaceView, 0, 0);
            }
        }
    }

    /**
     * Makes every child visible again and restores the count of 4; positions come from onLayout,
     * not from here.
     */
    public void doubleMin() {
        VideoSurfaceLayout videoLayout;
        int count = this.getChildCount();
        mVisibleChannelCountOfCurrentPage = 4;
        for (int i = 0; i < count; i++) {
            videoLayout = (VideoSurfaceLayout) this.getChildAt(i);
            videoLayout.getVideoSurfaceView();
            videoLayout.setVisibility(VISIBLE);
        }
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        if (onSlideListener == null) {
            return false;
        }
        // Start x minus end x over 120 is a left fling, reported as true; under -120 is a right
        // fling, reported as false. For example, 400 to 200 is a 200 px left fling.
        if ((e1.getX() - e2.getX()) > 120) {
            LogUtils.INSTANCE.d("VideoLinearLayout", "------>向左滑动");
            onSlideListener.onSlideListener(true);
            return true;
        } else if ((e1.getX() - e2.getX()) < -120) {
            LogUtils.INSTANCE.d("VideoLinearLayout", "------>向右滑动");
            onSlideListener.onSlideListener(false);
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored and normal dispatch still runs, so children get every
        // touch.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    /**
     * Child surfaces call this because onLayout registers this layout with each one; it forwards
     * the channel to the owner's listener if one is set.
     */
    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (onVideoFrameDoubleTapListener == null) {
            return;
        }
        onVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(channel);
    }

    public void setOnVideoFrameDoubleTapListener(VideoSurfaceView.OnVideoFrameDoubleTapListener listener) {
        onVideoFrameDoubleTapListener = listener;
    }

    @Override
    public void mySurfaceCreated(int position, SurfaceHolder holder) {
        // Surface events are only passed on when an owner callback is set.
        if (onMySurfaceHolderCallback == null) {
            return;
        }
        onMySurfaceHolderCallback.mySurfaceCreated(position, holder);
    }

    @Override
    public void mySurfaceChanged(int position, SurfaceHolder holder, int format, int width, int height) {
        if (onMySurfaceHolderCallback == null) {
            return;
        }
        onMySurfaceHolderCallback.mySurfaceChanged(position, holder, format, width, height);
    }

    @Override
    public void mySurfaceDestroyed(int position, SurfaceHolder holder) {
        if (onMySurfaceHolderCallback == null) {
            return;
        }
        onMySurfaceHolderCallback.mySurfaceDestroyed(position, holder);
    }


    public void setOnMySurfaceHolderCallback(OnMySurfaceHolderCallback listener) {
        onMySurfaceHolderCallback = listener;
    }
}
