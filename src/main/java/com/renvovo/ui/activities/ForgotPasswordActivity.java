/*
 * Password-reset screen that sends a typed email to a "user/forgetpassword" endpoint and shows the
 * server's reply in an alert. A button tap runs email validation, then a connectivity check, then
 * forgotPassword, whose Retrofit callback hides the progress bar and picks an alert; on a failed
 * response, a network failure or an exception the email field is cleared. The action bar shows a
 * tinted back arrow that acts as back, and the finish-listener callback lets the shared failure
 * handling close the activity.
 */
package com.renvovo.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.model.ChangePasswordResponse;
import com.renvovo.rest.APIClient;
import com.renvovo.rest.APIInterface;
import com.renvovo.util.AlertUtil;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.NetworkUtil;
import com.renvovo.util.ProgressBarHandler;
import com.renvovo.util.ValidationHelper;

import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity implements IActivityFinishListener {

    private EditText editTextEmail;
    private TextInputLayout textInputLayoutEmail;
    private TextView tvMsg;
    private TextView tvLable;
    private Button buttonResetPassword;

    private ValidationHelper validation;
    private APIInterface mApiInterface;
    private Context mbrContext = null;
    private ProgressBarHandler mbrProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as window features require.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // Removes the action bar shadow and hides its title text.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setContentView(R.layout.activity_forgot_password);

        mbrContext = this;
        mApiInterface = APIClient.getClient().create(APIInterface.class);
        mbrProgressBar = new ProgressBarHandler(mbrContext);

        validation = new ValidationHelper(this);

        enableActionBarHomeButton(this, R.color.colorPrimaryDark);

        //Initializing views and objects
        initViews();
        initListeners();
    }

    /**
     * Tints the AppCompat back arrow with the given color resource and turns on home-as-up; taps
     * on it arrive in onOptionsItemSelected as android.R.id.home.
     */
    public void enableActionBarHomeButton(AppCompatActivity activity, int colorResID) {
        Drawable upArrow = ContextCompat.getDrawable(activity, R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(ContextCompat.getColor(activity, colorResID), PorterDuff.Mode.SRC_ATOP);
        ActionBar mActionBar = activity.getSupportActionBar();
        mActionBar.setHomeAsUpIndicator(upArrow);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sets the window flag.
     *
     * @param activity the activity
     * @param bits     the flag check on window
     * @param on       set this flag on or not
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            // ORs the bits in to set them or ANDs with their complement to clear them, e.g. flags
            // 0b0110 with bits 0b0010 cleared gives 0b0100.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The edited attributes take effect only once written back to the window.
        win.setAttributes(winParams);
    }

    /**
     * This method initializes all the views in forgot_password
     */
    private void initViews() {
        // One font is loaded once and applied to all five views.
        Typeface mbrTypeFace = ResourcesCompat.getFont(mbrContext, R.font.sf_ui_display_regular);

        textInputLayoutEmail = findViewById(R.id.text_input_layout_fp_email);
        textInputLayoutEmail.setTypeface(mbrTypeFace);


        editTextEmail = findViewById(R.id.edit_text_fp_email);
        editTextEmail.setTypeface(mbrTypeFace);

        buttonResetPassword = findViewById(R.id.button_reset_password);
        buttonResetPassword.setTypeface(mbrTypeFace);

        tvLable = findViewById(R.id.tv_label);
        tvLable.setTypeface(mbrTypeFace);

        tvMsg = findViewById(R.id.tv_msg);
        tvMsg.setTypeface(mbrTypeFace);
    }

    /**
     * This method contains listeners of controls
     */
    private void initListeners() {
        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the email check passes and a network is available.
                if (checkEmailValidation()) {
                    if (NetworkUtil.isNetworkAvailable(mbrContext)) {
                        forgotPassword();
                    } else {
                        // The click already runs on the UI thread, so this runs at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertUtil.messageAlert(mbrContext, getString(R.string.msg_no_internet));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * This method is to validate the input text fields.
     */
    private boolean checkEmailValidation() {
        // Both checks report their error through textInputLayoutEmail with the same message.
        validation.isEditTextFilled(editTextEmail, textInputLayoutEmail, getString(R.string.error_message_email));
        return validation.isEditTextEmail(editTextEmail, textInputLayoutEmail, getString(R.string.error_message_email));
    }

    /**
     * This method is to get the ChangePasswordResponse Model from json response
     */
    private void forgotPassword() {
        try {
            mbrProgressBar.show();


            String url = "user/forgetpassword" +
                    "?email=" + URLEncoder.encode(editTextEmail.getText().toString().trim(), "utf-8");


            mApiInterface.forgotPassword(url).enqueue(new Callback<ChangePasswordResponse>() {
                @Override
                public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                    mbrProgressBar.hide();
                    if (response.isSuccessful()) {

                        // TextUtils.isEmpty covers both null and "", which show the unknown-error
                        // alert instead of the server message.
                        if (TextUtils.isEmpty(response.body().getMessage())) {
                            AlertUtil.messageAlert(mbrContext, getString(R.string.error_unknown));
                        } else {
                            AlertUtil.messageAlert(mbrContext, response.body().getMessage());
                        }
                    } else {
                        // On a non-success status the field is cleared before the error is
                        // reported.
                        clearData();
                        try {
                            RenvovoCommonUtilities commonUtilities = RenvovoCommonUtilities.getInstance(mbrContext);
                            if (response != null && response.errorBody() != null) {
                                if (response.code() != -1) {
                                    editTextEmail.requestFocus();
                                }
                                // The parsed error body is passed with the status code to
                                // checkFailureResponse, with this activity as finish listener.
                                String error = commonUtilities.getErrorMessage(response.errorBody().string());
                                RenvovoCommonUtilities.getInstance(mbrContext).checkFailureResponse(response.code(), error,
                                        ForgotPasswordActivity.this, true);
                            } else {
                                AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                            }

                        } catch (Exception e) {
                            AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                        }

                    }
                }

                @Override
                public void onFailure(Call<ChangePasswordResponse> call, Throwable throwable) {
                    // Focus, progress bar and alert are handled on the UI thread, then the call is
                    // cancelled and the field cleared.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editTextEmail.requestFocus();
                            mbrProgressBar.hide();
                            AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                        }
                    });
                    call.cancel();
                    clearData();
                }

            });
        } catch (Exception ex) {
            // Covers failures before the call is queued, such as encoding, and hides the progress
            // bar shown earlier.
            clearData();
            mbrProgressBar.hide();
            ex.printStackTrace();
        }
    }

    private void clearData() {
        editTextEmail.setText("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {// handle arrow click here
        // Only the home arrow triggers back, but true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onActivityFinished() {
        // Lets the shared failure handling close this screen.
        finish();
    }

}
