/*
 * Lets the signed-in user change their password. init wires the reset button and the show-password
 * checkbox. The button handler checks connectivity and runs validate on the trimmed inputs. Only
 * then does changePassword send an asynchronous request built from the stored user's email and
 * access token. A successful reply with a message shows it in a dialog whose button triggers
 * logout, which clears stored preferences and restarts at the login screen. Error replies clear
 * all three fields and show an alert, or go to a shared handler that receives this fragment as its
 * finish listener.
 */
package com.renvovo.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvovo.R;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.model.ChangePasswordResponse;
import com.renvovo.model.LoginResponse;
import com.renvovo.rest.APIClient;
import com.renvovo.rest.APIInterface;
import com.renvovo.ui.activities.SplashLoginActivity;
import com.renvovo.util.AlertUtil;
import com.renvovo.util.Constants;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.NetworkUtil;
import com.renvovo.util.ProgressBarHandler;
import com.renvovo.util.SharedPreferenceHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the finish-listener interface so the shared failure handler in changePassword can be
 * given this fragment and close the host activity through onActivityFinished.
 */
public class ChangePasswordFragment extends Fragment implements IActivityFinishListener {

    /**
     * The three password inputs: validate reads them, clearData empties them and the checkbox
     * toggles their masking together.
     */
    private EditText etOldPassword, etConfirmPassword, etNewPassword;
    private APIInterface mbrApiInterface;
    /**
     * Stored user loaded in init; its email builds the request path and its access token
     * authorizes the call.
     */
    private LoginResponse mbrLoginResponse;
    /**
     * Shown when a request starts, then hidden in the callbacks or when building the request
     * throws.
     */
    private ProgressBarHandler mbrProgressBar;
    /**
     * The host activity captured in init, used for alerts, preferences and the logout intent once
     * callbacks arrive.
     */
    private Context mbrContext;
    private RelativeLayout btnResetPassword;
    private CheckBox cbShowPassword;

    /**
     * Takes no arguments, because the fragment reads what it needs from stored preferences and its
     * own views.
     */
    public static ChangePasswordFragment createInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // init runs on every view creation, so all view references and listeners are rebound to
        // the newly inflated layout.
        init(view);
        return view;
    }

    private void init(View view) {
        mbrContext = getActivity();
        mbrLoginResponse = SharedPreferenceHelper.getSharedPreferenceUser(getContext(), "userdetail", "");
        mbrApiInterface = APIClient.getClient().create(APIInterface.class);
        mbrProgressBar = new ProgressBarHandler(mbrContext);
        etConfirmPassword = view.findViewById(R.id.et_confirm_password);
        etOldPassword = view.findViewById(R.id.et_old_password);
        etNewPassword = view.findViewById(R.id.et_new_password);
        cbShowPassword = view.findViewById(R.id.cb_show_pass);

        btnResetPassword = view.findViewById(R.id.rl_reset_password);
        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked before any input is read, so an offline tap only shows
                // the no-internet alert and leaves the fields as typed.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {

                    // Inputs are trimmed, so leading or trailing spaces are not sent, and a field
                    // holding only spaces counts as empty.
                    String oldPass = etOldPassword.getText().toString().trim();
                    String newPass = etNewPassword.getText().toString().trim();
                    String confirmPass = etConfirmPassword.getText().toString().trim();

                    if (validate(oldPass, newPass, confirmPass)) {
                        changePassword(oldPass, newPass);
                    }

                } else {
                    AlertUtil.messageAlert(getActivity(), getString(R.string.msg_no_internet));
                }

            }
        });

        cbShowPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches set all three fields so they stay in the same state;
                // PasswordTransformationMethod masks the characters and
                // HideReturnsTransformationMethod shows plain text.
                if (!isChecked){
                    // hide password
                    etOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    // show password
                    etOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing one alert. Emptiness
     * comes first, reporting the first empty field in old, new, confirm order. Then the password
     * pattern is checked on new and confirm, then new equal to old, then new differing from
     * confirm. Any exception shows a short toast and returns false.
     */
    private boolean validate(String oldPass, String newPass, String confirmPass) {
        try {
            if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass) || TextUtils.isEmpty(confirmPass)) {
                if (TextUtils.isEmpty(oldPass)) {
                    AlertUtil.messageAlert(mbrContext, getString(R.string.empty_old_pass_error));
                } else if (TextUtils.isEmpty(newPass)) {
                    AlertUtil.messageAlert(mbrContext, getString(R.string.empty_new_pass_error));
                } else if (TextUtils.isEmpty(confirmPass)) {
                    AlertUtil.messageAlert(mbrContext, getString(R.string.empty_confirm_pass_error));
                }
                return false;
            } else if (!RenvovoCommonUtilities.isValidPassword(newPass) || !RenvovoCommonUtilities.isValidPassword(confirmPass)) {
                AlertUtil.messageAlert(mbrContext, getString(R.string.password_pattern_error));
                return false;
            } else if (oldPass.equals(newPass)) {
                AlertUtil.messageAlert(mbrContext, getString(R.string.new_pass_equals_old_error));
                return false;
            } else if (newPass.length() != confirmPass.length() || !newPass.equals(confirmPass)) {
                AlertUtil.messageAlert(mbrContext, getString(R.string.pass_match_error));
                return false;
            } else {
                return true;
            }
        } catch (Exception exception) {
            Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the host activity's title each time the view is created.
        getActivity().setTitle(getString(R.string.change_password));
    }

    private void changePassword(String oldPass, String newPass) {
        try {
            mbrProgressBar.show();

            String parameter = Constants.CHANGE_PASSWORD + URLEncoder.encode(mbrLoginResponse.getEmail(), "utf-8");
            // The passwords go in the request body, where proxies and server logs do not record them.
            Map<String, String> passwords = new HashMap<>();
            passwords.put(Constants.OLD_PASS, oldPass);
            passwords.put(Constants.NEW_PASS, newPass);
            // The call is enqueued asynchronously, so this method returns before either callback
            // runs; the access token is sent with a "bearer " prefix.
            mbrApiInterface.changePassword("bearer " + mbrLoginResponse.getAccess_token() , parameter, passwords).enqueue(new Callback<ChangePasswordResponse>() {
                @Override
                public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                    // hide runs before the attachment check, so it happens even when the fragment
                    // has left its activity.
                    mbrProgressBar.hide();
                    // Stops here if the fragment is detached, since getString and the alerts below
                    // need an activity.
                    if (getActivity() == null)
                        return;
                    // A successful status with a null body shows nothing. An empty message shows
                    // the unknown-error alert and keeps the user signed in. Only a non-empty
                    // message leads to logout, and only after the dialog button is pressed.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (TextUtils.isEmpty(response.body().getMessage())) {
                                AlertUtil.messageAlert(mbrContext, getString(R.string.error_unknown));
                            } else {
                                AlertUtil.messageAlert(mbrContext, response.body().getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        logout();
                                    }
                                });
                            }

                        }

                    } else {
                        // On an error status the fields are cleared first, so the user retypes all
                        // three passwords whatever the error.
                        clearData();
                        try {
                            RenvovoCommonUtilities commonUtilities = RenvovoCommonUtilities.getInstance(mbrContext);
                            if (response.code() != -1) {
                                etOldPassword.requestFocus();
                            }
                            if (response != null && response.errorBody() != null) {
                                // Reading the error body can throw; that and any parsing failure
                                // fall to the catch below, which shows the generic error alert.
                                String errorMsg = commonUtilities.getErrorMessage(response.errorBody().string());
                                // The status code and parsed message go to the shared handler with
                                // this fragment as the finish listener, so it can close the host
                                // activity through onActivityFinished.
                                RenvovoCommonUtilities.getInstance(mbrContext).checkFailureResponse(response.code(), errorMsg, ChangePasswordFragment.this, true);
                            } else {
                                AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                            }
                        } catch (Exception e) {
                            AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                    // Skips all UI work if the fragment was detached before the failure arrived.
                    if (getActivity() == null)
                        return;
                    // The UI updates are posted through runOnUiThread; focus returns to the
                    // old-password field so the user can retype.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            etOldPassword.requestFocus();
                            mbrProgressBar.hide();
                            AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                        }
                    });
                    call.cancel();
                    clearData();
                }
            });
        } catch (Exception e) {
            // Reached if building the request throws, for example while encoding the email; the
            // fields are cleared and the progress bar shown above is hidden.
            clearData();
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Empties all three inputs; called on each error path so no typed password stays on screen.
     */
    private void clearData() {
        etOldPassword.setText("");
        etNewPassword.setText("");
        etConfirmPassword.setText("");

    }

    /**
     * Clears stored preferences through the helper, then opens the login screen. The three flags
     * start a new task and clear the old one, so back navigation cannot return here. The current
     * activity is then finished.
     */
    private void logout() {
        SharedPreferenceHelper.clearSharedPreferences(mbrContext);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mbrContext, SplashLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityFinished() {
        if (getActivity() != null) {
            getActivity().finish();
        }

    }
}
