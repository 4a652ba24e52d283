/*
 * Login form that collects the server address, user name and password and hands them to
 * LoginActivity. When its view is created, it binds the widgets, applies the current version's
 * styling, and then fills the server and user fields from stored login history, each with a
 * drop-down of earlier entries. Only one drop-down is open at a time: opening one closes the
 * other, and tapping either input field or any record closes them. Connect validates the input and
 * splits the address at its last colon into host and port.
 */
package com.symetia.ceibaii.login.view;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.ToastUtils;
import com.symetia.ceibaii.version.IVersion;
import com.symetia.ceibaii.version.VersionHolder;

import java.util.List;

/**
 * 登录输入: server address (ip or domain, ":" and port), user name and password, with the lists
 * of earlier logins' servers and users under their indicators.
 */
public class FragmentLogin extends Fragment {

    /**
     * The three indicators are checkboxes; their checked state mirrors whether the matching list,
     * or the plain-text password, is shown.
     */
    @BindView(R.id.login_server_indicator) CheckBox mServerIndicator;
    @BindView(R.id.login_pwd_indicator) CheckBox mPwdIndicator;
    @BindView(R.id.login_server_list) ListView mServerRecordListView;
    @BindView(R.id.login_serveraddress) EditText mServerAddressEdit;
    @BindView(R.id.login_user_indicator) CheckBox mUserIndicator;
    @BindView(R.id.login_user_list) ListView mUserRecordListView;
    @BindView(R.id.login_username) EditText mUserNameEdit;
    @BindView(R.id.login_userpassword) EditText mPasswordEdit;
    @BindView(R.id.login_connect) Button mLoginButton;
    @BindView(R.id.fragment_login_container) LinearLayout mGlobalContainerLayout;
    @BindView(R.id.login_body_layout) RelativeLayout mBodyLayout;
    @BindView(R.id.rl_login_layout) RelativeLayout mLoginBtnLayout;
    @BindView(R.id.iv_login_title1) ImageView mLoginTitle1Image;
    @BindView(R.id.iv_login_title2) ImageView mLoginTitle2Image;
    @BindView(R.id.iv_server_ip) ImageView mIvServerIp;
    @BindView(R.id.iv_user_name) ImageView mIvUserName;
    @BindView(R.id.iv_user_pwd) ImageView mIvUserPwd;
    @BindView(R.id.rl_server_ip) View mServerIpView;
    @BindView(R.id.rl_user_name) View mUserNameView;
    @BindView(R.id.rl_user_pwd) View mUserPwdView;
    @BindView(R.id.btn_server_advance) Button mAdvanceBtn;

    /**
     * Kept from bind until onDestroyView, so the bound views are released when the view is torn
     * down while the fragment itself may remain.
     */
    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        initStyle();
        initRecordList(mServerRecordListView, mServerAddressEdit, mServerIndicator, SharedPreferencesUtil.SERVER_RECORDS);
        initRecordList(mUserRecordListView, mUserNameEdit, mUserIndicator, SharedPreferencesUtil.USER_RECORDS);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    /**
     * 按版本设置登录页样式
     */
    private void initStyle() {
        IVersion.ILogin login = VersionHolder.INSTANCE.getLogin();
        boolean titleText = login.showLoginTitleText();
        // A title image shows only when the version has a title icon: the first image when there
        // is no title text, the second when there is.
        mLoginTitle1Image.setVisibility(login.showLoginTitleIcon() && !titleText ? View.VISIBLE : View.GONE);
        mLoginTitle2Image.setVisibility(login.showLoginTitleIcon() && titleText ? View.VISIBLE : View.GONE);
        // The test is inverted: a version whose showPwdIcon is true hides the show-password
        // toggle.
        mPwdIndicator.setVisibility(login.showPwdIcon() ? View.GONE : View.VISIBLE);
        mAdvanceBtn.setVisibility(login.showAdvanceSetting() ? View.VISIBLE : View.GONE);
        // These steps only add changes; a false flag leaves the gravity, background or text
        // colours as inflated.
        if (login.showBottomStyle()) {
            mGlobalContainerLayout.setGravity(Gravity.BOTTOM);
        }
        if (login.resetLoginStyle()) {
            mBodyLayout.setBackgroundResource(R.drawable.login_body_reset_bg);
        }
        if (login.resetLoginTextColor()) {
            int color = getResources().getColor(R.color.login_text_reset, null);
            mServerAddressEdit.setTextColor(color);
            mUserNameEdit.setTextColor(color);
            mPasswordEdit.setTextColor(color);
        }
    }

    /**
     * The newest record fills the field; a tapped record replaces it and closes the list.
     */
    private void initRecordList(ListView listView, EditText edit, CheckBox indicator, String name) {
        // The first record fills the field; an empty list leaves the field as inflated and gives
        // an empty drop-down.
        List<String> records = SharedPreferencesUtil.getInstance().getLoginRecords(name);
        if (!records.isEmpty()) {
            edit.setText(records.get(0));
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.item_login_record, records));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            edit.setText(records.get(position));
            showList(listView, indicator, false);
        });
    }

    /**
     * Keeps an indicator's checked state and its list's visibility in step; every list open or
     * close in this class goes through here.
     */
    private void showList(ListView listView, CheckBox indicator, boolean show) {
        indicator.setChecked(show);
        listView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The checkbox has already toggled by the time the click arrives, so its new state decides
     * whether the server list opens. The user list is closed first, so at most one list is open.
     */
    @OnClick(R.id.login_server_indicator)
    void loginServerIndicatorClick(View view) {
        showList(mUserRecordListView, mUserIndicator, false);
        showList(mServerRecordListView, mServerIndicator, mServerIndicator.isChecked());
    }

    @OnClick(R.id.login_user_indicator)
    void loginUserIndicatorClick(View view) {
        showList(mServerRecordListView, mServerIndicator, false);
        showList(mUserRecordListView, mUserIndicator, mUserIndicator.isChecked());
    }

    /**
     * Checked shows the password as plain text and unchecked masks it; the selection is then set
     * to the end, so typing continues after the last character.
     */
    @OnClick(R.id.login_pwd_indicator)
    void loginPwdIndicatorClick(View view) {
        mPasswordEdit.setTransformationMethod(mPwdIndicator.isChecked()
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        mPasswordEdit.setSelection(mPasswordEdit.length());
    }

    /**
     * 点击输入框: closes the record lists
     */
    @OnClick({R.id.login_serveraddress, R.id.login_username})
    void loginServerAddress(View view) {
        showList(mServerRecordListView, mServerIndicator, false);
        showList(mUserRecordListView, mUserIndicator, false);
    }

    /**
     * The host activity is cast to LoginActivity, so a valid submit from any other host throws
     * ClassCastException.
     */
    @OnClick(R.id.login_connect)
    void login(View view) {
        // Address and user name are trimmed but the password is not, so spaces in a password stay
        // part of it.
        String address = mServerAddressEdit.getText().toString().trim();
        String userName = mUserNameEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString();
        int portIndex = address.lastIndexOf(':');
        // Checks run in the order server, user, password, and only the first failing one shows its
        // toast.
        if (portIndex <= 0 || portIndex == address.length() - 1) {
            showToast(R.string.login_server_empty);
        } else if (userName.isEmpty()) {
            showToast(R.string.login_user_empty);
        } else if (password.isEmpty()) {
            showToast(R.string.login_password_empty);
        } else {
            ((LoginActivity) requireActivity()).login(new LoginUserEntity(address.substring(0, portIndex),
                    address.substring(portIndex + 1), userName, password));
        }
    }

    @OnClick(R.id.btn_server_advance)
    void advanceSetting(View view) {
        // 高级设置: the button shows only in versions with showAdvanceSetting(), and none here has one
    }

    /**
     * Looks up the text by resource id and shows it through the shared toast helper;
     * requireContext throws if the fragment is detached.
     */
    private void showToast(int resId) {
        ToastUtils.getInstance().showToast(requireContext(), getString(resId));
    }
}
