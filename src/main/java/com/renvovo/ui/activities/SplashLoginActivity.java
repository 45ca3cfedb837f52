/*
 * Runs a splash animation that turns into a login form, then sends the user to a one-time-password
 * screen or straight to the dashboard. onCreate may leave at once from stored preferences;
 * otherwise it binds views, wires listeners and starts a chain of layout callbacks, delayed
 * handlers and animators that shrinks an overlay, slides a logo in and fades the form up.
 * Submitting validates both fields, checks the network, then calls login or authenticate depending
 * on whether the stored preferences mark the typed email as a trusted device. Both network paths
 * share the progress bar, clearData and the same error handling, and hand off through Intents.
 */
package com.renvovo.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.model.AuthorizeResponse;
import com.renvovo.model.Credentials;
import com.renvovo.model.LoginResponse;
import com.renvovo.rest.APIClient;
import com.renvovo.rest.APIInterface;
import com.renvovo.util.AlertUtil;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.NetworkUtil;
import com.renvovo.util.ProgressBarHandler;
import com.renvovo.util.SharedPreferenceHelper;
import com.renvovo.util.ValidationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the finish listener handed to the common-utilities failure handler in both
 * network callbacks, so that helper can end this screen through onActivityFinished.
 */
public class SplashLoginActivity extends AppCompatActivity implements IActivityFinishListener {

    /**
     * Set to this in onCreate; the onFailure callbacks cast it back to Activity to check
     * isFinishing.
     */
    private Context mbrContext;
    /**
     * Retrofit proxy built once in onCreate; both isAuth and login requests go through it.
     */
    private APIInterface mApiInterface;

    private final String TAG = SplashLoginActivity.class.getSimpleName();


    private RelativeLayout rlLogin;
    private ImageView ivMainBackground;
    private RelativeLayout mbrLoginForm;
    private TextView tvVersion;
    private TextInputLayout textInputLayoutEmail, textInputLayoutPassword;
    private EditText editTextEmail, editTextPassword;
    private TextView textViewForgotPassword, textTermsConditions;
    private CheckBox checkBoxKeepMeLogin;
    private Button buttonLogIn;
    private ProgressBarHandler mbrProgressBar;
    private ValidationHelper validation;

    ObjectAnimator x;
    ObjectAnimator y;
    /**
     * Its first global layout starts the animation chain; later it is moved to a point derived
     * from the overlay's size and raised to the front.
     */
    private RelativeLayout rlDummyLayout;
    FrameLayout frame_splash;
    private ImageView iv_overlay;
    int width;
    int height;
    Display display;
    Point size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the early return because an Activity must call through even
        // when it is about to finish.
        super.onCreate(savedInstanceState);
        // "Keep me logged in" with a stored user skips the form.
        if (SharedPreferenceHelper.getSharedPreferenceBoolean(this, "keep_me_login", false)
                && SharedPreferenceHelper.getSharedPreferenceUser(this, "userdetail", null) != null) {
            // navigationToDashboard finishes this activity, and the return skips setContentView,
            // so on this path every view field stays null and no other method here may touch them.
            navigationToDashboard();
            return;
        }
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_animation);
        rlLogin = findViewById(R.id.rl_login);
        rlDummyLayout = findViewById(R.id.rl_dummy_layout);
        ivMainBackground = findViewById(R.id.iv_main_background);


        mbrContext = this;
        frame_splash = findViewById(R.id.frame_splash);

        display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        iv_overlay = findViewById(R.id.iv_overlay);

        // Creates the API proxy before initListeners, because the click and editor listeners can
        // start a request that uses it.
        mApiInterface = APIClient.getClient().create(APIInterface.class);
        mbrProgressBar = new ProgressBarHandler(mbrContext);
        validation = new ValidationHelper(this);
        // initViews must run before initListeners, since the listeners are attached to the fields
        // initViews fills; the other order throws NullPointerException.
        initViews();
        initListeners();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Only registers a layout listener here; the real animation work starts once rlDummyLayout
        // has been laid out.
        animateDiagonalPan(iv_overlay);
    }

    /**
     * Drives the splash timeline from rlDummyLayout's first layout: wait 1200 ms, move and halve
     * the overlay over 1200 ms, then add the logo and slide it in over 1200 ms, and after a
     * further 1200 ms fade the form and background in over 500 ms, so the form is fully shown
     * about 4.1 s after first layout.
     */
    private void animateDiagonalPan(final View v) {

        rlDummyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every later layout pass as well, so without removing the
                // listener the chain would restart and add another logo each time.
                rlDummyLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The no-argument Handler binds to the current thread's looper, here the main
                // thread, because layout callbacks run on it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Integer division truncates before negation. Because scaling pivots on
                        // the view's centre by default, the half-size image's visible top-left
                        // lands near the screen corner: for a 1080x1920 overlay, x = -275 and y =
                        // -480, so the visible left is -275 + 270 = -5 and the top is -480 + 480 =
                        // 0.
                        float xAxis = -(v.getWidth() / 4) -5;
                        float yAxis = -(v.getHeight() / 4);

                        Log.d(TAG, "xAxis - " + xAxis);
                        Log.d(TAG, "YAxis - " + yAxis);

                        v.animate().x(xAxis).y(yAxis)
                                .scaleX(0.5f).scaleY(0.5f).setDuration(1200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Built in code after the overlay move finishes, so the logo does
                                // not exist during the first 2.4 s of the sequence.
                                final ImageView splashImageView = new ImageView(getBaseContext());
                                splashImageView.setImageResource(R.drawable.mniscient);
                                splashImageView.setLayoutParams(new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));

                                frame_splash.addView(splashImageView);


                                // The logo's width is known only after it has been measured, so
                                // positioning and the slide distance are computed in the first
                                // pre-draw; the listener removes itself first so this runs once.
                                splashImageView.getViewTreeObserver().addOnPreDrawListener(
                                        new ViewTreeObserver.OnPreDrawListener() {
                                            @Override
                                            public boolean onPreDraw() {
                                                splashImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                                                // getWidth and getHeight return the overlay's layout
                                                // size, unaffected by the 0.5 scale; for 1080x1920
                                                // this gives dummyX = 540 * 0.8 = 432 and dummyY =
                                                // 960 * 0.55 = 528.
                                                float dummyX = (float) ((iv_overlay.getWidth()/2)*0.8);
                                                float dummyY = (float) ((iv_overlay.getHeight()/2)*0.55);

                                                rlDummyLayout.setX(dummyX);
                                                rlDummyLayout.setY(dummyY);

                                                // Only X is set on the logo, so it shares the dummy
                                                // layout's left edge while its Y keeps the frame's
                                                // layout position.
                                                splashImageView.setX(dummyX);


                                                // With a 300 px wide logo at X 432, the slide starts
                                                // drawing it at 132 and ends at 432;
                                                // TranslateAnimation shifts only the drawing, not
                                                // the view's real position.
                                                float deltaX = splashImageView.getWidth();
                                                Log.d(TAG, "from_deltaX "+deltaX);

                                                // Slide the logo in from its own width to the left
                                                android.view.animation.TranslateAnimation animation =
                                                        new android.view.animation.TranslateAnimation(
                                                                -deltaX,
                                                                0,
                                                                0,
                                                                0);
                                                animation.setDuration(1200);
                                                // Fill-after keeps the final frame, which is offset
                                                // zero, so the logo rests exactly at its set X.
                                                animation.setFillAfter(true);
                                                splashImageView.startAnimation(animation);


                                                // Both fades start at 0.3 alpha; the start listener
                                                // below makes the views VISIBLE just as the fade
                                                // begins, so they appear already partly opaque.
                                                ObjectAnimator rl_login_fade = ObjectAnimator.ofFloat(rlLogin, "alpha", 0.3f, 1f);
                                                ObjectAnimator iv_main_background_fade = ObjectAnimator.ofFloat(ivMainBackground, "alpha", 0.3f, 1f);

                                                rl_login_fade.setDuration(500);
                                                iv_main_background_fade.setDuration(500);
                                                final AnimatorSet mAnimationSet = new AnimatorSet();

                                                // Two separate play calls with no before, after or
                                                // with ordering make the two fades run together.
                                                mAnimationSet.play(rl_login_fade);
                                                mAnimationSet.play(iv_main_background_fade);

                                                mAnimationSet.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                    }

                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        super.onAnimationStart(animation);
                                                        rlLogin.setVisibility(View.VISIBLE);
                                                        ivMainBackground.setVisibility(View.VISIBLE);
                                                    }
                                                });

                                                // This 1200 ms delay matches the logo slide's
                                                // duration, so the form begins fading in as the logo
                                                // arrives.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mAnimationSet.start();
                                                    }
                                                }, 1200);

                                                // Returning true lets this first frame draw.
                                                return true;
                                            }
                                        });

                                // Runs right after the logo is added and before its pre-draw
                                // callback; each call raises the view to the top of its own
                                // parent's drawing order.
                                iv_overlay.bringToFront();
                                rlDummyLayout.bringToFront();
                            }
                        });

                    }
                }, 1200);
            }
        });

    }


    /**
     * Loads the font once and applies it to every text-bearing view; the version label is a string
     * resource followed by a fixed number.
     */
    private void initViews() {

        Typeface font = ResourcesCompat.getFont(mbrContext, R.font.sf_ui_display_regular);
        mbrLoginForm = findViewById(R.id.sv_login);
        tvVersion = findViewById(R.id.tv_version);

        tvVersion.setText(getString(R.string.txt_login_version_lbl) + " 1.0");
        textInputLayoutEmail = findViewById(R.id.text_input_layout_email);
        textInputLayoutEmail.setTypeface(font);
        textInputLayoutPassword = findViewById(R.id.text_input_layout_password);
        textInputLayoutPassword.setTypeface(font);
        editTextEmail = findViewById(R.id.edit_text_email);
        editTextEmail.setTypeface(font);
        editTextPassword = findViewById(R.id.edit_text_password);
        editTextPassword.setTypeface(font);
        textViewForgotPassword = findViewById(R.id.text_view_forgot_password);
        textViewForgotPassword.setTypeface(font);
        textTermsConditions = findViewById(R.id.tv_terms);
        textTermsConditions.setTypeface(font);
        checkBoxKeepMeLogin = findViewById(R.id.check_box_keep_me_login);
        checkBoxKeepMeLogin.setTypeface(font);
        buttonLogIn = findViewById(R.id.button_log_in);
        buttonLogIn.setTypeface(font);
    }

    private void initListeners() {

        // Each touch listener hides the keyboard but returns false, leaving the touch unconsumed
        // so the view still handles it normally.
        mbrLoginForm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });
        editTextEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });
        editTextPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });
        buttonLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginBtnClick();
            }
        });
        checkBoxKeepMeLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on each toggle rather than at login; onCreate's skip needs this flag plus
                // a stored user, which only a successful login() writes.
                SharedPreferenceHelper.setSharedPreferenceBoolean(mbrContext, "keep_me_login", isChecked);
            }
        });
        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword();
            }
        });
        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires for a hardware Enter key or the keyboard's Done action; event is null for
                // pure IME actions, hence the null check. Returning false keeps the default editor
                // handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    loginBtnClick();
                }
                return false;
            }
        });
    }

    /**
     * The && short-circuits, so the password is validated only after the email passes. The
     * trusted-device lookup uses the trimmed email: a trusted device logs in directly, any other
     * goes through authenticate and the OTP screen.
     */
    private void loginBtnClick() {
        if (checkEmailValidation() && checkPasswordValidation()) {
            if (NetworkUtil.isNetworkAvailable(mbrContext)) {
                if (SharedPreferenceHelper.isTrustedDevice(this, editTextEmail.getText().toString().trim(), false))
                    login();
                else
                    authenticate();
            } else {
                // Reached from click or editor listeners on the main thread, so the runnable runs
                // at once.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AlertUtil.messageAlert(mbrContext, getString(R.string.msg_no_internet));
                    }
                });
            }
        }
    }

    /**
     * The result is the email-format check's; the fill check is called first with the same layout
     * and error text.
     */
    private boolean checkEmailValidation() {
        validation.isEditTextFilled(editTextEmail, textInputLayoutEmail, getString(R.string.error_message_email));
        return validation.isEditTextEmail(editTextEmail, textInputLayoutEmail, getString(R.string.error_message_email));
    }

    /**
     * Fails only when the fill check rejects the password; no other password rule is applied here.
     */
    private boolean checkPasswordValidation() {
        boolean ret = true;
        if (!validation.isEditTextFilled(editTextPassword, textInputLayoutPassword, getString(R.string.error_message_password))) {
            ret = false;
        }
        return ret;
    }

    /**
     * Sends form-type credentials to the authorisation endpoint and, on a success with a body,
     * opens the OTP screen. The progress bar is shown before enqueueing and hidden in each
     * callback branch and in the catch.
     */
    private void authenticate() {
        try {
            mbrProgressBar.show();
            Credentials credentials = new Credentials();
            credentials.setUsername(editTextEmail.getText().toString().trim());
            credentials.setPassword(editTextPassword.getText().toString().trim());
            // Differs from login(), which sends a password grant type and a mobile flag instead of
            // an authentication type.
            credentials.setAuthenticationType("form");
            mApiInterface.isAuth(credentials).enqueue(new Callback<AuthorizeResponse>() {
                @Override
                public void onResponse(Call<AuthorizeResponse> call, final Response<AuthorizeResponse> response) {
                    // Retrofit on Android delivers callbacks on the main thread, so views and
                    // dialogs are touched directly here.
                    mbrProgressBar.hide();
                    if (response == null) {
                        AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                        return;
                    }
                    // clearData must stay after this return, because navigationToOTP reads the
                    // email field's text.
                    if (response.isSuccessful() && response.body() != null) {
                        navigationToOTP(response.body());
                        return;
                    }
                    // Any response that is not a success with a body empties both fields before an
                    // error is shown.
                    clearData();
                    try {
                        RenvovoCommonUtilities renvovoCommonUtilities = RenvovoCommonUtilities.getInstance(mbrContext);
                        if (response != null && response.errorBody() != null) {
                            // Email gets focus for any status other than -1.
                            if (response.code() != -1)
                                editTextEmail.requestFocus();

                            // errorBody().string() consumes the body stream once and can throw an
                            // IOException; that lands in the catch below, which shows the generic
                            // message.
                            String errorMessage = renvovoCommonUtilities.getErrorMessage(response.errorBody().string());
                            if (TextUtils.isEmpty(errorMessage))
                                AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                            else
                                renvovoCommonUtilities.checkFailureResponse(response.code(), errorMessage, SplashLoginActivity.this, true);
                        } else
                            AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                    } catch (Exception e) {
                        AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                    }
                }

                @Override
                public void onFailure(Call<AuthorizeResponse> call, Throwable t) {
                    // Checks isFinishing so focus and the alert are skipped once this activity is
                    // being closed.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!((Activity) mbrContext).isFinishing()) {
                                editTextEmail.requestFocus();
                                mbrProgressBar.hide();
                                AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                            }
                        }
                    });
                    // After the runnable, the call is cancelled and both fields are emptied, as on
                    // the error-response path.
                    call.cancel();
                    clearData();
                }
            });
        } catch (Exception e) {
            // Catches failures thrown while building or enqueueing the request; the fields are
            // cleared and progress hidden, but no alert is shown.
            clearData();
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }


    /**
     * Used only for trusted devices. A successful body is stored as the user record, which
     * together with keep_me_login lets onCreate skip this form on the next launch; error handling
     * matches authenticate.
     */
    private void login() {
        try {
            mbrProgressBar.show();
            Credentials credentials = new Credentials();
            credentials.setUsername(editTextEmail.getText().toString().trim());
            credentials.setPassword(editTextPassword.getText().toString().trim());
            credentials.setGrantType("password");
            credentials.setMobile(true);
            mApiInterface.login(credentials).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, final Response<LoginResponse> response) {
                    mbrProgressBar.hide();
                    if (response == null) {
                        AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        // Stored before navigationToDashboard, which finishes this activity.
                        SharedPreferenceHelper.setSharedPreferenceUser(mbrContext, "userdetail", response.body());
                        navigationToDashboard();
                        return;
                    }
                    clearData();
                    try {
                        RenvovoCommonUtilities renvovoCommonUtilities = RenvovoCommonUtilities.getInstance(mbrContext);
                        if (response != null && response.errorBody() != null) {
                            if (response.code() != -1)
                                editTextEmail.requestFocus();

                            String errorMessage = renvovoCommonUtilities.getErrorMessage(response.errorBody().string());
                            if (TextUtils.isEmpty(errorMessage))
                                AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                            else
                                renvovoCommonUtilities.checkFailureResponse(response.code(), errorMessage, SplashLoginActivity.this, true);
                        } else
                            AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                    } catch (Exception e) {
                        AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!((Activity) mbrContext).isFinishing()) {
                                editTextEmail.requestFocus();
                                mbrProgressBar.hide();
                                AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                            }
                        }
                    });
                    call.cancel();
                    clearData();
                }
            });
        } catch (Exception e) {
            clearData();
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Starts the forgot-password screen on top of this one, so back returns here.
     */
    public void forgotPassword() {
        Intent intent = new Intent(SplashLoginActivity.this, ForgotPasswordActivity.class);
        startActivity(intent);
    }
    /**
     * Empties both fields; called on every failure path of both requests.
     */
    private void clearData(){
        editTextEmail.setText("");
        editTextPassword.setText("");
    }
    /**
     * The response goes in as a Serializable under the auth_key string, and the email as typed,
     * untrimmed, under email_key. This screen is not finished, so back returns to it.
     */
    private void navigationToOTP(AuthorizeResponse response) {
        Intent intent = new Intent(SplashLoginActivity.this, OTPActivity.class);
        Bundle args = new Bundle();
        args.putSerializable(mbrContext.getString(R.string.auth_key), response);
        intent.putExtras(args);
        intent.putExtra(getString(R.string.email_key), editTextEmail.getText().toString());
        startActivity(intent);
    }

    /**
     * CLEAR_TASK, which Android applies only together with NEW_TASK, clears the existing task so
     * the dashboard becomes its root; back therefore cannot return here, and finish ends this
     * instance as well.
     */
    private void navigationToDashboard() {
        Intent intent = new Intent(SplashLoginActivity.this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the given view's window token; any view attached to this window works.
     */
    public void hideKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    /**
     * Callback from the finish-listener interface; it simply closes this screen.
     */
    @Override
    public void onActivityFinished() {
        finish();
    }
}
