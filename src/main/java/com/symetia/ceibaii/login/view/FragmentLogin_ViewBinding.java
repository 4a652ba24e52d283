/*
 * Binds a login screen's views to the fields of a FragmentLogin instance and routes clicks on
 * seven of those views to its handler methods, using ButterKnife's lookup helpers. The constructor
 * does all lookups against one inflated view tree and keeps a reference to each clickable view.
 * unbind reverses this: it clears the fragment's view fields and detaches each stored listener.
 * Call the constructor once per inflated layout and unbind at most once afterwards.
 */
package com.symetia.ceibaii.login.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class FragmentLogin_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private FragmentLogin target;

  /**
   * Only views that get a click handler are stored here, so unbind can detach exactly those
   * listeners; views bound without a handler are held only by the target.
   */
  private View serverIndicatorView;
  private View pwdIndicatorView;
  private View serverAddressView;
  private View userIndicatorView;
  private View userNameView;
  private View loginButtonView;
  private View advanceBtnView;

  /**
   * Every required lookup throws if the id is missing under source or the view has a different
   * class, so the layout must contain all of these ids or construction fails part way through.
   */
  @UiThread
  public FragmentLogin_ViewBinding(final FragmentLogin target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the view is missing or has
    // the wrong type.
    view = Utils.findRequiredView(source, R.id.login_server_indicator, "field 'mServerIndicator' and method 'loginServerIndicatorClick'");
    target.mServerIndicator = Utils.castView(view, R.id.login_server_indicator, "field 'mServerIndicator'", CheckBox.class);
    serverIndicatorView = view;
    // The anonymous listener captures the final target, and DebouncingOnClickListener drops a
    // second click that arrives before the previous one has finished being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginServerIndicatorClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_pwd_indicator, "field 'mPwdIndicator' and method 'loginPwdIndicatorClick'");
    target.mPwdIndicator = Utils.castView(view, R.id.login_pwd_indicator, "field 'mPwdIndicator'", CheckBox.class);
    pwdIndicatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginPwdIndicatorClick(clicked);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call; it is used for views that
    // have no click handler and so need no stored reference.
    target.mServerRecordListView = Utils.findRequiredViewAsType(source, R.id.login_server_list, "field 'mServerRecordListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.login_serveraddress, "field 'mServerAddressEdit' and method 'loginServerAddress'");
    target.mServerAddressEdit = Utils.castView(view, R.id.login_serveraddress, "field 'mServerAddressEdit'", EditText.class);
    serverAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginServerAddress(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_user_indicator, "field 'mUserIndicator' and method 'loginUserIndicatorClick'");
    target.mUserIndicator = Utils.castView(view, R.id.login_user_indicator, "field 'mUserIndicator'", CheckBox.class);
    userIndicatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginUserIndicatorClick(clicked);
      }
    });
    target.mUserRecordListView = Utils.findRequiredViewAsType(source, R.id.login_user_list, "field 'mUserRecordListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.login_username, "field 'mUserNameEdit' and method 'loginServerAddress'");
    target.mUserNameEdit = Utils.castView(view, R.id.login_username, "field 'mUserNameEdit'", EditText.class);
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginServerAddress(clicked);
      }
    });
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.login_userpassword, "field 'mPasswordEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_connect, "field 'mLoginButton' and method 'login'");
    target.mLoginButton = Utils.castView(view, R.id.login_connect, "field 'mLoginButton'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.login(clicked);
      }
    });
    target.mGlobalContainerLayout = Utils.findRequiredViewAsType(source, R.id.fragment_login_container, "field 'mGlobalContainerLayout'", LinearLayout.class);
    target.mBodyLayout = Utils.findRequiredViewAsType(source, R.id.login_body_layout, "field 'mBodyLayout'", RelativeLayout.class);
    target.mLoginBtnLayout = Utils.findRequiredViewAsType(source, R.id.rl_login_layout, "field 'mLoginBtnLayout'", RelativeLayout.class);
    target.mLoginTitle1Image = Utils.findRequiredViewAsType(source, R.id.iv_login_title1, "field 'mLoginTitle1Image'", ImageView.class);
    target.mLoginTitle2Image = Utils.findRequiredViewAsType(source, R.id.iv_login_title2, "field 'mLoginTitle2Image'", ImageView.class);
    target.mIvServerIp = Utils.findRequiredViewAsType(source, R.id.iv_server_ip, "field 'mIvServerIp'", ImageView.class);
    target.mIvUserName = Utils.findRequiredViewAsType(source, R.id.iv_user_name, "field 'mIvUserName'", ImageView.class);
    target.mIvUserPwd = Utils.findRequiredViewAsType(source, R.id.iv_user_pwd, "field 'mIvUserPwd'", ImageView.class);
    // These three are bound as plain View, so no class check is applied to them.
    target.mServerIpView = Utils.findRequiredView(source, R.id.rl_server_ip, "field 'mServerIpView'");
    target.mUserNameView = Utils.findRequiredView(source, R.id.rl_user_name, "field 'mUserNameView'");
    target.mUserPwdView = Utils.findRequiredView(source, R.id.rl_user_pwd, "field 'mUserPwdView'");
    view = Utils.findRequiredView(source, R.id.btn_server_advance, "field 'mAdvanceBtn' and method 'advanceSetting'");
    target.mAdvanceBtn = Utils.castView(view, R.id.btn_server_advance, "field 'mAdvanceBtn'", Button.class);
    advanceBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.advanceSetting(clicked);
      }
    });
  }

  /**
   * CallSuper requires any overriding unbind to call this one so that fields and listeners are
   * still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is nulled, so its view fields can still be
    // cleared below while a second unbind call hits the null check and throws.
    FragmentLogin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields lets the view hierarchy be released even while the
    // fragment object lives on.
    target.mServerIndicator = null;
    target.mPwdIndicator = null;
    target.mServerRecordListView = null;
    target.mServerAddressEdit = null;
    target.mUserIndicator = null;
    target.mUserRecordListView = null;
    target.mUserNameEdit = null;
    target.mPasswordEdit = null;
    target.mLoginButton = null;
    target.mGlobalContainerLayout = null;
    target.mBodyLayout = null;
    target.mLoginBtnLayout = null;
    target.mLoginTitle1Image = null;
    target.mLoginTitle2Image = null;
    target.mIvServerIp = null;
    target.mIvUserName = null;
    target.mIvUserPwd = null;
    target.mServerIpView = null;
    target.mUserNameView = null;
    target.mUserPwdView = null;
    target.mAdvanceBtn = null;

    // Each listener holds the target, so each is removed before its view reference is dropped;
    // otherwise a view kept elsewhere would still dispatch clicks into the fragment.
    serverIndicatorView.setOnClickListener(null);
    serverIndicatorView = null;
    pwdIndicatorView.setOnClickListener(null);
    pwdIndicatorView = null;
    serverAddressView.setOnClickListener(null);
    serverAddressView = null;
    userIndicatorView.setOnClickListener(null);
    userIndicatorView = null;
    userNameView.setOnClickListener(null);
    userNameView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    advanceBtnView.setOnClickListener(null);
    advanceBtnView = null;
  }
}
