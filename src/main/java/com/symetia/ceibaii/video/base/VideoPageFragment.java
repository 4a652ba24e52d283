/*
 * One page of the video pager, which binds up to four tile views from its layout to the channel
 * numbers in its arguments. newInstance stores the channels and a click flag. onViewCreated wires
 * each used tile's surface to its channel, hides tiles beyond the channel count and asks the
 * parent VideoFragment to reapply its aspect ratio. The parent reaches tiles through getTile and
 * the array getters, which return null once the view is destroyed, and each created surface is
 * announced as a SurfaceCreated event.
 */
package com.symetia.ceibaii.video.base;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.rmsurface.OnMySurfaceHolderCallback;
import com.symetia.rmsurface.RmSurfaceView;
import com.symetia.rmsurface.VideoSurfaceView;

/**
 * 视频的一页: 若干画面(video_tile_0..), 每个显示一个通道; 没有通道的画面不显示.
 * 画面建好时发 MsgEvent.SurfaceCreated, 点击交给上层 VideoFragment.
 */
public abstract class VideoPageFragment extends Fragment implements OnMySurfaceHolderCallback {
    /**
     * Tile slots are looked up in this order; a layout may hold fewer of them.
     */
    private static final int[] TILE_IDS = {R.id.video_tile_0, R.id.video_tile_1, R.id.video_tile_2, R.id.video_tile_3};
    private RmSurfaceView[] mTiles;

    /**
     * Generic, so each caller gets back its own subclass type; only arguments are set, and Android
     * restores those when it recreates the fragment.
     */
    static <T extends VideoPageFragment> T newInstance(T page, int[] channels, boolean isClickVideo) {
        Bundle args = new Bundle();
        args.putIntArray("channels", channels);
        args.putBoolean("isClickVideo", isClickVideo);
        page.setArguments(args);
        return page;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int[] channels = requireArguments().getIntArray("channels");
        // The page must be a child of a VideoFragment, or this cast fails.
        VideoFragment videoFragment = (VideoFragment) requireParentFragment();
        // Sized to the channel count, so a slot with no tile view stays null.
        mTiles = new RmSurfaceView[channels.length];
        for (int slot = 0; slot < TILE_IDS.length; slot++) {
            RmSurfaceView tile = view.findViewById(TILE_IDS[slot]);
            // The scan ends at the first id the layout lacks.
            if (tile == null) {
                break;
            }
            if (slot >= channels.length) {
                // Example: channels {4, 5} on a four-tile layout leave slots 2 and 3 invisible
                // while they still take up their space.
                tile.setVisibility(View.INVISIBLE);
                continue;
            }
            mTiles[slot] = tile;
            VideoSurfaceView surfaceView = tile.getVideoSurfaceView();
            surfaceView.setChannel(channels[slot]);
            surfaceView.setOnMySurfaceHolderCallback(this);
            // Without the click flag, taps are not passed on and the parent never switches layout
            // or focus from this page.
            if (requireArguments().getBoolean("isClickVideo")) {
                surfaceView.setOnMyVideoDoubleTapListener(videoFragment);
                surfaceView.setOnMyVideoSingleTapListener(videoFragment);
            }
        }
        // Runs after each view creation, because rebuilt pages start without the chosen ratio.
        videoFragment.applyVideoScale();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the array makes the getters return null instead of handing out views of a
        // destroyed page.
        mTiles = null;
    }

    /**
     * @return 第 slot 个画面, 视图未建或没有时 null
     */
    RmSurfaceView getTile(int slot) {
        // Read once into a local, so a concurrent onDestroyView cannot null the field between the
        // check and the index.
        RmSurfaceView[] tiles = mTiles;
        return tiles != null && slot >= 0 && slot < tiles.length ? tiles[slot] : null;
    }

    /**
     * @return 各画面的视频, 视图未建时 null
     */
    VideoSurfaceView[] getSurfaceViews() {
        RmSurfaceView[] tiles = mTiles;
        if (tiles == null) {
            return null;
        }
        VideoSurfaceView[] surfaceViews = new VideoSurfaceView[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            surfaceViews[i] = tiles[i].getVideoSurfaceView();
        }
        return surfaceViews;
    }

    /**
     * @return 各画面的通道名, 视图未建时 null
     */
    TextView[] getChannelTextViews() {
        RmSurfaceView[] tiles = mTiles;
        if (tiles == null) {
            return null;
        }
        TextView[] textViews = new TextView[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            textViews[i] = tiles[i].getChannelTextView();
        }
        return textViews;
    }

    @Override
    public void mySurfaceCreated(int position, @NonNull SurfaceHolder holder) {
        // The parent subscribes to this event; the position is the one given by the surface
        // callback.
        EventBusUtils.INSTANCE.eventBusPost(new MsgEvent.SurfaceCreated(position));
    }

    @Override
    public void mySurfaceChanged(int position, @NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void mySurfaceDestroyed(int position, @NonNull SurfaceHolder holder) {
    }
}
