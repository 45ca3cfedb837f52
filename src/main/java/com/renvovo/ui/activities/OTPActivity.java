/*
 * Runs the code-entry screen of a two-step sign-in. The e-mail and the server's message arrive in
 * the starting intent. The Verify button validates the code field, checks the network and calls
 * verify; the resend link checks the network and calls resendOTP. Both requests share
 * mApiInterface, mbrProgressBar and mbrEmail; each shows the spinner before sending, and each
 * callback hides it first. A failed response goes to showError, which shows a generic alert or
 * hands the parsed message to RenvovoCommonUtilities, with this activity as the finish listener.
 */
package com.renvovo.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.model.AuthorizeResponse;
import com.renvovo.model.Credentials;
import com.renvovo.model.LoginResponse;
import com.renvovo.rest.APIClient;
import com.renvovo.rest.APIInterface;
import com.renvovo.util.AlertUtil;
import com.renvovo.util.Constants;
import com.renvovo.util.NetworkUtil;
import com.renvovo.util.ProgressBarHandler;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.SharedPreferenceHelper;
import com.renvovo.util.ValidationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Second sign-in step for a device that is not trusted yet. Shows the server's message, takes the
 * verification code and signs in with the e-mail and that code. Success stores the user, marks
 * the device trusted for the trimmed e-mail (as SplashLoginActivity reads it) and opens the
 * dashboard.
 */
public class OTPActivity extends AppCompatActivity implements IActivityFinishListener {

    private Context mbrContext;
    private APIInterface mApiInterface;
    private ProgressBarHandler mbrProgressBar;
    private ValidationHelper validation;

    private TextView tvOtpMessage, textViewResendOtp;
    private TextInputLayout textInputLayoutOtp;
    private EditText editTextOtp;
    private Button buttonVerify;
    private String mbrEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        mbrContext = this;
        // One Retrofit service instance, reused by verify and resendOTP.
        mApiInterface = APIClient.getClient().create(APIInterface.class);
        mbrProgressBar = new ProgressBarHandler(mbrContext);
        validation = new ValidationHelper(this);

        // SplashLoginActivity passes the e-mail as typed; it is trimmed here as it is everywhere
        // else it is sent or used as the trusted-device key.
        mbrEmail = getIntent().getStringExtra(getString(R.string.email_key)).trim();
        // May be absent; then the message view is left unchanged.
        AuthorizeResponse authorizeResponse = (AuthorizeResponse) getIntent().getSerializableExtra(getString(R.string.auth_key));

        tvOtpMessage = findViewById(R.id.tv_otp_message);
        textInputLayoutOtp = findViewById(R.id.text_input_layout_otp);
        editTextOtp = findViewById(R.id.edit_text_otp);
        buttonVerify = findViewById(R.id.button_verify);
        textViewResendOtp = findViewById(R.id.text_view_resend_otp);
        if (authorizeResponse != null)
            tvOtpMessage.setText(authorizeResponse.getMessage());

        buttonVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a field that isEditTextFilled accepts leads to the network check and the
                // request.
                if (validation.isEditTextFilled(editTextOtp, textInputLayoutOtp, getString(R.string.error_message_otp))) {
                    if (NetworkUtil.isNetworkAvailable(mbrContext))
                        verify();
                    else
                        AlertUtil.messageAlert(mbrContext, getString(R.string.msg_no_internet));
                }
            }
        });
        textViewResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A resend takes no input, so only the network is checked.
                if (NetworkUtil.isNetworkAvailable(mbrContext))
                    resendOTP();
                else
                    AlertUtil.messageAlert(mbrContext, getString(R.string.msg_no_internet));
            }
        });
    }

    /**
     * Signs in through the token endpoint with the e-mail as user name and the code as password.
     */
    private void verify() {
        mbrProgressBar.show();
        Credentials credentials = new Credentials();
        credentials.setUsername(mbrEmail);
        // The code is trimmed like the e-mail, so spaces typed around it are not sent.
        credentials.setPassword(editTextOtp.getText().toString().trim());
        credentials.setGrantType(Constants.GRANT_TYPE);
        credentials.setAuthenticationType(Constants.AUTH_TYPE_2FA);
        credentials.setMobile(true);
        mApiInterface.login(credentials).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                mbrProgressBar.hide();
                // Success needs both a 2xx status and a body; a 2xx reply with an empty body falls
                // through to the error path.
                if (response.isSuccessful() && response.body() != null) {
                    // The user is stored before navigating, so it can be read under
                    // KEY_USER_DETAIL afterwards. The trusted flag is keyed by the same trimmed
                    // e-mail that was sent.
                    SharedPreferenceHelper.setSharedPreferenceUser(mbrContext, Constants.KEY_USER_DETAIL, response.body());
                    SharedPreferenceHelper.setTrustedDevice(mbrContext, mbrEmail, true);
                    navigationToDashboard();
                    return;
                }
                // Clears the rejected code so a new one must be typed; showError then reports the
                // server's reason.
                editTextOtp.setText("");
                showError(response);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                mbrProgressBar.hide();
                // A transport or parsing failure has no response to inspect, so only the generic
                // message is shown.
                AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
            }
        });
    }

    /**
     * Asks the server for a new code and shows its message.
     */
    private void resendOTP() {
        mbrProgressBar.show();
        // Only user name and authentication type are set. Password and grant type stay null and
        // are left out of the JSON, while mobile goes out as false.
        Credentials credentials = new Credentials();
        credentials.setUsername(mbrEmail);
        credentials.setAuthenticationType(Constants.AUTH_TYPE_2FA);
        mApiInterface.resendOTP(credentials).enqueue(new Callback<AuthorizeResponse>() {
            @Override
            public void onResponse(Call<AuthorizeResponse> call, Response<AuthorizeResponse> response) {
                mbrProgressBar.hide();
                if (response.isSuccessful() && response.body() != null) {
                    // The new message replaces the sign-in message on screen and is also shown as
                    // an alert.
                    tvOtpMessage.setText(response.body().getMessage());
                    AlertUtil.messageAlert(mbrContext, response.body().getMessage());
                    return;
                }
                showError(response);
            }

            @Override
            public void onFailure(Call<AuthorizeResponse> call, Throwable t) {
                mbrProgressBar.hide();
                AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
            }
        });
    }

    /**
     * Reads errorBody().string() once, because a response body stream can be read only one time. A
     * null body, or an empty result from getErrorMessage, gives the generic alert.
     */
    private void showError(Response<?> response) {
        try {
            RenvovoCommonUtilities renvovoCommonUtilities = RenvovoCommonUtilities.getInstance(mbrContext);
            String errorMessage = response.errorBody() == null ? null : renvovoCommonUtilities.getErrorMessage(response.errorBody().string());
            // A non-empty message goes to checkFailureResponse with the status code. This activity
            // is passed as the IActivityFinishListener, so that helper can close it through
            // onActivityFinished.
            if (TextUtils.isEmpty(errorMessage))
                AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
            else
                renvovoCommonUtilities.checkFailureResponse(response.code(), errorMessage, OTPActivity.this, true);
        } catch (Exception e) {
            // Catches an IOException from string() and anything thrown while the message is parsed
            // or handled, and shows the same generic alert.
            AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
        }
    }

    private void navigationToDashboard() {
        Intent intent = new Intent(OTPActivity.this, DashboardActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the dashboard cannot
        // return to the sign-in screens. finish() closes this screen at once.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityFinished() {
        // Lets the failure handler given this activity in showError close the screen.
        finish();
    }
}
