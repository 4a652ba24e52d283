/*
 * Fills the activity's view fields from the source view and routes clicks on twelve views to the
 * activity's handler methods; unbind() undoes both. Every lookup is required, so the layout must
 * already hold each id used here with the expected type, or the constructor throws partway
 * through. Each clickable view is also kept in a private field, because unbind() needs it to
 * detach the listener. The target reference is dropped at the start of unbind(), which is how a
 * second call is detected.
 */
package com.symetia.ceibaii.real.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.view.ChannelHorizontalScrollView;

/**
 * Fills RealVideoActivityCons' view fields from its content view and wires their click handlers;
 * unbind() reverses both.
 */
public class RealVideoActivityCons_ViewBinding implements Unbinder {
  /**
   * The bound activity; it becomes null once unbind() has run, and the check in unbind() relies on
   * that.
   */
  private RealVideoActivityCons target;

  /**
   * These views got a click listener and are held only so unbind() can detach it. Two of them,
   * video_left and video_right, have no field on the activity, so this is the only reference to
   * them.
   */
  private View headerLeftIvView;
  private View headerRightIvView;
  private View videoMapIconConsView;
  private View videoOpenChannelIconConsView;
  private View videoOpenAllIconConsView;
  private View videoSnapshotIconConsView;
  private View videoMuteIconConsView;
  private View videoTalkIconConsView;
  private View videoFullscreenIconConsView;
  private View headerLeftIvLandView;
  private View videoLeftView;
  private View videoRightView;

  /**
   * Lookups run in the order written. Any failure throws IllegalStateException carrying the quoted
   * description, and every field after that point stays unset.
   */
  @UiThread
  public RealVideoActivityCons_ViewBinding(final RealVideoActivityCons target, View source) {
    this.target = target;

    // This variable is reused for each clickable view: the found view is cast into the activity
    // field, saved in a private field for unbind() and given its listener.
    View view;
    // findRequiredView throws if the id is absent. findRequiredViewAsType, used for views without
    // a handler, also checks the class in the same call.
    target.mContainerView = Utils.findRequiredView(source, R.id.video_container_cons, "field 'mContainerView'");
    target.mChannelCountLinearLayout = Utils.findRequiredViewAsType(source, R.id.video_channelcount_contianer, "field 'mChannelCountLinearLayout'", LinearLayout.class);
    // The description names both the field and the method, so an error message points at every
    // binding that depends on this id.
    view = Utils.findRequiredView(source, R.id.header_left_iv, "field 'mBackImageView' and method 'backPrevious'");
    // castView checks the view type here. A header_left_iv that is not an ImageView fails at bind
    // time rather than later inside the activity.
    target.mBackImageView = Utils.castView(view, R.id.header_left_iv, "field 'mBackImageView'", ImageView.class);
    headerLeftIvView = view;
    // The debouncing listener lets one click through and drops further debounced clicks until the
    // main thread has run its pending re-enable. A quick double tap therefore calls backPrevious
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed on unchanged, so the handler receives the same object that
        // was stored in mBackImageView.
        target.backPrevious(clicked);
      }
    });
    target.mProgressView = Utils.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
    view = Utils.findRequiredView(source, R.id.header_right_iv, "field 'mVideoScaleImageView' and method 'videoMore'");
    target.mVideoScaleImageView = Utils.castView(view, R.id.header_right_iv, "field 'mVideoScaleImageView'", ImageView.class);
    headerRightIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.videoMore(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_map_icon_cons, "field 'mMapControlIv' and method 'realVideoMap'");
    target.mMapControlIv = Utils.castView(view, R.id.video_map_icon_cons, "field 'mMapControlIv'", ImageView.class);
    videoMapIconConsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.realVideoMap(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_open_channel_icon_cons, "field 'mOpenChannelView' and method 'openChannel'");
    // This view is cast to CheckBox rather than ImageView. A CheckBox flips its checked state
    // before click listeners run, so openChannel sees the new state.
    target.mOpenChannelView = Utils.castView(view, R.id.video_open_channel_icon_cons, "field 'mOpenChannelView'", CheckBox.class);
    videoOpenChannelIconConsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openChannel(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_open_all_icon_cons, "field 'mOpenAllChannelsIv' and method 'openAllVideo'");
    target.mOpenAllChannelsIv = Utils.castView(view, R.id.video_open_all_icon_cons, "field 'mOpenAllChannelsIv'", ImageView.class);
    videoOpenAllIconConsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openAllVideo(clicked);
      }
    });
    // Views without a click handler are found and type-checked in one call and are not kept in a
    // private field.
    target.mVideoChannelsHsv = Utils.findRequiredViewAsType(source, R.id.video_videochannelhorizontalscrollview, "field 'mVideoChannelsHsv'", ChannelHorizontalScrollView.class);
    target.dotsRg = Utils.findRequiredViewAsType(source, R.id.rg_realvideo_tips, "field 'dotsRg'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.video_snapshot_icon_cons, "field 'mSnapshotImageView' and method 'snapShot'");
    target.mSnapshotImageView = Utils.castView(view, R.id.video_snapshot_icon_cons, "field 'mSnapshotImageView'", ImageView.class);
    videoSnapshotIconConsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.snapShot(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_mute_icon_cons, "field 'mVoiceControlIv' and method 'videoMute'");
    target.mVoiceControlIv = Utils.castView(view, R.id.video_mute_icon_cons, "field 'mVoiceControlIv'", ImageView.class);
    videoMuteIconConsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.videoMute(clicked);
      }
    });
    target.mVideoChannelView = Utils.findRequiredView(source, R.id.video_checkbox_linearlayout_cons, "field 'mVideoChannelView'");
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'mParentLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.video_talk_icon_cons, "field 'mTalkControlCb' and method 'talk'");
    // This is the second CheckBox; talk, like openChannel, runs after the box has toggled.
    target.mTalkControlCb = Utils.castView(view, R.id.video_talk_icon_cons, "field 'mTalkControlCb'", CheckBox.class);
    videoTalkIconConsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.talk(clicked);
      }
    });
    target.mTopGroupView = Utils.findRequiredView(source, R.id.group_top_view, "field 'mTopGroupView'");
    view = Utils.findRequiredView(source, R.id.video_fullscreen_icon_cons, "field 'mFullScreenIv' and method 'fullScreen'");
    target.mFullScreenIv = Utils.castView(view, R.id.video_fullscreen_icon_cons, "field 'mFullScreenIv'", ImageView.class);
    videoFullscreenIconConsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fullScreen(clicked);
      }
    });
    target.mVideoPortHeaderView = Utils.findRequiredView(source, R.id.real_video_headerview_cons, "field 'mVideoPortHeaderView'");
    view = Utils.findRequiredView(source, R.id.header_left_iv_land, "field 'mBackLandView' and method 'backPortrait'");
    target.mBackLandView = Utils.castView(view, R.id.header_left_iv_land, "field 'mBackLandView'", ImageView.class);
    headerLeftIvLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backPortrait(clicked);
      }
    });
    // Only a handler is bound here, and the activity gets no field for this view.
    view = Utils.findRequiredView(source, R.id.video_left, "method 'videoLeft'");
    videoLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.videoLeft(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_right, "method 'videoRight'");
    videoRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.videoRight(clicked);
      }
    });
  }

  /**
   * Reverses the constructor: it nulls the activity's view fields and detaches the twelve
   * listeners. It may be called once only.
   */
  @Override
  @CallSuper
  public void unbind() {
    RealVideoActivityCons target = this.target;
    // A repeated call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, so the next call fails the check above.
    this.target = null;

    // Nulling the activity's fields stops it holding views from a layout that is going away.
    // Activity code that runs after unbind() will see null in these fields.
    target.mContainerView = null;
    target.mChannelCountLinearLayout = null;
    target.mBackImageView = null;
    target.mProgressView = null;
    target.mVideoScaleImageView = null;
    target.mMapControlIv = null;
    target.mOpenChannelView = null;
    target.mOpenAllChannelsIv = null;
    target.mVideoChannelsHsv = null;
    target.dotsRg = null;
    target.mSnapshotImageView = null;
    target.mVoiceControlIv = null;
    target.mVideoChannelView = null;
    target.mParentLayout = null;
    target.mTalkControlCb = null;
    target.mTopGroupView = null;
    target.mFullScreenIv = null;
    target.mVideoPortHeaderView = null;
    target.mBackLandView = null;

    // Each listener captured target, so removing it drops the reference these views hold to the
    // activity.
    headerLeftIvView.setOnClickListener(null);
    headerLeftIvView = null;
    headerRightIvView.setOnClickListener(null);
    headerRightIvView = null;
    videoMapIconConsView.setOnClickListener(null);
    videoMapIconConsView = null;
    videoOpenChannelIconConsView.setOnClickListener(null);
    videoOpenChannelIconConsView = null;
    videoOpenAllIconConsView.setOnClickListener(null);
    videoOpenAllIconConsView = null;
    videoSnapshotIconConsView.setOnClickListener(null);
    videoSnapshotIconConsView = null;
    videoMuteIconConsView.setOnClickListener(null);
    videoMuteIconConsView = null;
    videoTalkIconConsView.setOnClickListener(null);
    videoTalkIconConsView = null;
    videoFullscreenIconConsView.setOnClickListener(null);
    videoFullscreenIconConsView = null;
    headerLeftIvLandView.setOnClickListener(null);
    headerLeftIvLandView = null;
    videoLeftView.setOnClickListener(null);
    videoLeftView = null;
    videoRightView.setOnClickListener(null);
    videoRightView = null;
  }
}
