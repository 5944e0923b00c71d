/*
 * Login screen fragment. When WalletApplication remembers a user email, the email field is hidden
 * and a greeting with an optional avatar is shown instead. Tapping login validates the fields and
 * sends the email, password and first-open time through the ApiClient service. On success it
 * stores the returned account data in default SharedPreferences, opens FarmAccountActivity and
 * finishes the host activity. Server errors go to tvError, and local validation errors appear on
 * the fields themselves.
 */
package com.zallevex.farmerswallet.ui.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.sync.ApiCallback;
import app.sync.ApiClient;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.service.server_response.LoginResponse;

import com.bumptech.glide.Glide;

import java.util.Objects;

import util.AppUtils;
import util.TextChangeWatcher;

public class LoginFragment extends Fragment {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and are null before it runs.
     */
    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.password)
    EditText password;

    @BindView(R.id.tvError)
    TextView tvError;

    @BindView(R.id.tvForgot)
    TextView tvForgot;

    @BindView(R.id.tvName)
    TextView tvName;

    @BindView(R.id.tvMessage)
    TextView tvMessage;

    @BindView(R.id.belowEmail)
    View belowEmail;

    @BindView(R.id.cardImage)
    View cardImage;

    @BindView(R.id.btnLogin)
    Button login;

    @BindView(R.id.btnSignup)
    Button signup;

    @BindView(R.id.avatar)
    ImageView picture;

    @BindView(R.id.farmAccountOnly)
    TextView farmAccountOnly;

    @BindView(R.id.farmAccountOnlyLine)
    View farmAccountOnlyLine;

    private void openPasswordReset(@NonNull View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/password/reset")));
    }

    /**
     * Both validators run before the test, so each field shows its own error even when the other
     * one fails. validateEmailField returns false for a GONE field. For example, a remembered
     * email with password "  x " sends the remembered email and "x".
     */
    private void attemptLogin(String userEmail, @NonNull View view) {
        final boolean isEmailOk = validateEmailField(email);
        final boolean isPasswordOk = validateRequiredField(password);
        // A remembered email stands in for the hidden email field
        if ((isEmailOk || (userEmail != null)) && isPasswordOk) {
            // Both fields are filled in
            userEmail = userEmail == null ? getTrimmedText(email) : userEmail;
            final String userPassword = getTrimmedText(password);
            // enqueue makes the request asynchronous, so this method returns before either
            // callback below fires.
            ApiClient.getInstance().getApiService().login(userEmail, userPassword, WalletApplication.getFirstOpenTime())
                    .enqueue(new ApiCallback<LoginResponse>(getActivity(), new ProgressDialog(getActivity()), "Logging in ....") {
                        @Override
                        public void onError(String message) {
                            LoginFragment.this.showError(false, message);
                        }

                        @Override
                        public void onSuccess(LoginResponse response) {
                            // The host activity is finished after FarmAccountActivity starts, so
                            // back does not return to the login form.
                            LoginFragment.this.showError(true, "");
                            saveLoginResponse(response);
                            Intent intent = new Intent(LoginFragment.this.getActivity(), FarmAccountActivity.class);
                            LoginFragment.this.startActivity(intent);
                            LoginFragment.this.requireActivity().finish();
                        }
                    });
        } else {
            // The fields already carry their own errors, so only a summary toast is shown and no
            // request is sent.
            AppUtils.showToast(getString(R.string.title_clear_errors));
        }
    }

    /**
     * Opens SignupActivity when the web subscription flag is set, otherwise SubscriptionActivity.
     */
    private void openSignupOrSubscription(View view) {
        startActivity(WalletApplication.isSubscriptionWebActive() ? new Intent(getActivity(), SignupActivity.class) :
                new Intent(getActivity(), SubscriptionActivity.class));
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Static, so a login response can be stored without a fragment. It sets the in-memory
     * subscription flag, then writes eight values under keys taken from string resources. apply()
     * updates the preferences in memory at once and writes to disk in the background.
     */
    public static void saveLoginResponse(LoginResponse loginResponse) {
        Context context = WalletApplication.getAppContext();
        WalletApplication.setSubscriptionWebActive(loginResponse.isActive());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putString(context.getString(R.string.key_subscription_status), loginResponse.getStatus());
        editor.putString(context.getString(R.string.key_token), loginResponse.getToken());
        editor.putString(context.getString(R.string.key_farm_name), loginResponse.getFarmName());
        editor.putString(context.getString(R.string.key_user_email), loginResponse.getEmail());
        editor.putString(context.getString(R.string.key_user_role), loginResponse.getRole());
        editor.putString(context.getString(R.string.key_user_name), loginResponse.getName());
        editor.putString(context.getString(R.string.key_default_currency), loginResponse.getCurrencyCode());
        editor.putBoolean(context.getString(R.string.key_is_super_user), loginResponse.isSuperUser());

        editor.apply();

    }

    /**
     * Returns true only for a VISIBLE field whose trimmed text is non-empty. A hidden field
     * returns false with no error set. A field holding only spaces trims to an empty string and
     * gets the required message.
     */
    private boolean validateRequiredField(@NonNull EditText editText) {
        if(editText.getVisibility() == View.VISIBLE) {
            if (!isEmptyText(getTrimmedText(editText))) {
                editText.setError(null);
                return true;
            } else {
                editText.setError(getString(R.string.required_message));
            }
        }
        return false;
    }

    /**
     * Same shape as validateRequiredField, but the trimmed text is tested with isValidEmail, so
     * surrounding spaces do not fail the pattern.
     */
    private boolean validateEmailField(@NonNull EditText editText) {
        if(editText.getVisibility() == View.VISIBLE) {
            if (isValidEmail(getTrimmedText(editText))) {
                editText.setError(null);
                return true;
            } else {
                editText.setError(getString(R.string.email_address_invalid_or_empty));
            }
        }
        return false;
    }

    /**
     * The watcher re-reads and trims the field instead of using its text argument, so live errors
     * match what a submit would report.
     */
    private void addEmailWatcher(@NonNull EditText editText) {
        editText.addTextChangedListener(new TextChangeWatcher(editText) {
            @Override
            public void onTextChanged(EditText editText, String text) {
                String string = getTrimmedText(editText);
                editText.setError(isValidEmail(string) ? null : getString(R.string.email_address_invalid_or_empty));
            }
        });
    }

    private void addRequiredWatcher(@NonNull EditText editText) {
        editText.addTextChangedListener(new TextChangeWatcher(editText) {
            @Override
            public void onTextChanged(EditText editText, String text) {
                String trimmed = getTrimmedText(editText);
                editText.setError(isEmptyText(trimmed) ? getString(R.string.required_message) : null);
            }
        });
    }

    /**
     * If the host was opened with ACTION_INSERT_OR_EDIT, it returns RESULT_OK to its caller and
     * closes. Otherwise the top back stack entry of the host's fragment manager is popped.
     */
    private void goBack() {
        //GO BACK
        String action = requireActivity().getIntent().getAction();

        if(action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private String getTrimmedText(@NonNull EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar().setTitle(R.string.title_login);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);

        // Read once per view creation and captured by the login listener, so a later change is
        // only seen after the view is recreated.
        final String userEmail = WalletApplication.getUserEmail();
        final String userName = WalletApplication.getUserName();

        //Events

        tvForgot.setOnClickListener(this::openPasswordReset);
        login.setOnClickListener(v -> attemptLogin(userEmail, v));
        signup.setOnClickListener(this::openSignupOrSubscription);

        //Setup Views
        if (userEmail != null) {
            // The text is still filled in while the field is hidden, so the form shrinks to a
            // greeting and a password field.
            email.setText(userEmail);
            email.setVisibility(View.GONE);
            tvName.setVisibility(View.VISIBLE);
            cardImage.setVisibility(View.VISIBLE);
            tvName.setText(String.format("%s %s", getString(R.string.welcome), userName));
            signup.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);

            if (!AppUtils.isNullOrEmpty(WalletApplication.getUserAvatar())) {
                // The stored avatar path is appended to a fixed base address. Skipping the memory
                // cache makes a changed picture at the same path load again.
                Glide.with(this)
                        .load("https://service.example/" + WalletApplication.getUserAvatar())
                        .skipMemoryCache(true)
                        .into(picture);
            }

            farmAccountOnly.setVisibility(View.GONE);
            farmAccountOnlyLine.setVisibility(View.GONE);

        } else {
            // The live email check is wired only when the email field is shown; the password
            // watcher is added in both cases.
            addEmailWatcher(email);
        }
        addRequiredWatcher(password);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Only the toolbar home item is handled here; other items fall through to the
                // default handling.
                goBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With hide true, the error line is emptied and removed from layout. Otherwise message must
     * not be null, and each comma becomes a line break, so "Email taken,Password short" shows on
     * two lines.
     */
    public void showError(boolean hide, String message) {
        if (hide) {
            tvError.setText("");
            tvError.setVisibility(View.GONE);
        } else {
            tvError.setText("");
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(message.replaceAll(",", "\n"));
        }
    }

    public boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * isEmpty rejects both null and empty input before the Android address pattern is matched
     * against the whole string.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
