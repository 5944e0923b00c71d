/*
 * Signup screen fragment. Five text fields are checked live as the user types and again when
 * signup is tapped. Only when all five pass are they sent through the ApiClient service, together
 * with the default currency, subscription flag and token held by WalletApplication. A successful
 * reply is stored in default SharedPreferences, FarmAccountActivity opens and the host activity
 * finishes. A server error appears in tvError.
 */
package com.zallevex.farmerswallet.ui.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.zallevex.farmerswallet.service.server_response.SignupResponse;

import java.util.Objects;

import util.AppUtils;
import util.TextChangeWatcher;

public class SignupFragment extends Fragment {

    @BindView(R.id.name)
    EditText name;

    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.farmName)
    EditText farmName;

    @BindView(R.id.password)
    EditText password;

    @BindView(R.id.tvError)
    TextView tvError;

    @BindView(R.id.confirmPassword)
    EditText confirmPassword;

    @BindView(R.id.btnLogin)
    Button login;

    @BindView(R.id.btnSignup)
    Button signup;

    /**
     * Starts LoginActivity on top; the signup host stays open underneath.
     */
    private void openLogin(View view) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Every validator runs before the combined test, so all failing fields are marked at once.
     * Chaining the calls with && would stop at the first failure and leave later fields unmarked.
     * The progress dialog is the one created in onCreateView.
     */
    private void attemptSignup(ProgressDialog progressDialog, @NonNull View view) {
        final boolean isNameOk = validateRequiredField(name);
        final boolean isEmailOk = validateEmailField(email);
        final boolean isFarmOk = validateRequiredField(farmName);
        final boolean isPasswordOk = validateRequiredField(password);
        final boolean isConfirmPasswordOk = validateRequiredField(confirmPassword);

        if (isNameOk && isEmailOk && isFarmOk && isPasswordOk && isConfirmPasswordOk) {
            // All fields are filled in
            final String usersName = getTrimmedText(name);
            final String usersEmail = getTrimmedText(email);
            final String farmsName = getTrimmedText(farmName);
            final String userPassword = getTrimmedText(password);
            // The confirmation is checked here only for being filled in and is sent as typed.
            final String confPassword = getTrimmedText(confirmPassword);

            // These values come from application-wide state, not the form, and are read at the
            // moment of tapping.
            final String currencyCode = WalletApplication.getDefaultCurrency();
            final boolean isActive = WalletApplication.isSubscriptionWebActive();
            final String token = WalletApplication.getSubscriptionToken();

            ApiClient.getInstance().getApiService().signup(
                    usersName, usersEmail, farmsName, userPassword, confPassword, currencyCode, isActive, token)
                    .enqueue(new ApiCallback<SignupResponse>(getActivity(), progressDialog, "Creating your farm account..") {
                        @Override
                        public void onError(String message) {
                            SignupFragment.this.showError(false, message);
                        }

                        @Override
                        public void onSuccess(SignupResponse response) {
                            SignupFragment.this.showError(true, "");
                            // requireNonNull makes a null reply fail right here rather than inside
                            // saveSignupResponse. Finishing the host after starting
                            // FarmAccountActivity keeps back from returning to the form.
                            SignupFragment.saveSignupResponse(Objects.requireNonNull(response));
                            Intent intent = new Intent(SignupFragment.this.getActivity(), FarmAccountActivity.class);
                            SignupFragment.this.startActivity(intent);
                            SignupFragment.this.requireActivity().finish();
                        }
                    });
        } else {
            AppUtils.showToast(getString(R.string.title_clear_errors));
        }
    }

    public static SignupFragment newInstance() {
        return new SignupFragment();
    }

    /**
     * Writes six values. Unlike saveLoginResponse, it stores no subscription status or default
     * currency, so those keys keep any earlier value. apply() updates memory at once and writes to
     * disk later.
     */
    public static void saveSignupResponse(SignupResponse response) {
        Context context = WalletApplication.getAppContext();
        WalletApplication.setSubscriptionWebActive(response.isActive());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putString(context.getString(R.string.key_token), response.getToken());
        editor.putString(context.getString(R.string.key_farm_name), response.getFarmName());
        editor.putString(context.getString(R.string.key_user_email), response.getEmail());
        editor.putString(context.getString(R.string.key_user_role), response.getRole());
        editor.putString(context.getString(R.string.key_user_name), response.getName());
        editor.putBoolean(context.getString(R.string.key_is_super_user), response.isSuperUser());
        editor.apply();
    }

    /**
     * A field that is not VISIBLE returns false without an error. Because all five fields are
     * validated, hiding any of them blocks signup with no visible cause.
     */
    private boolean validateRequiredField(@NonNull EditText editText) {
        if (editText.getVisibility() == View.VISIBLE) {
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
     * Trimming first means spaces around an address do not fail the pattern.
     */
    private boolean validateEmailField(@NonNull EditText editText) {
        if (editText.getVisibility() == View.VISIBLE) {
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
     * The watcher ignores its text argument and re-reads the trimmed field, so live errors agree
     * with submit-time validation.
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
     * With ACTION_INSERT_OR_EDIT as the host intent's action, the host returns RESULT_OK and
     * closes. Otherwise the top back stack entry of the host's fragment manager is popped.
     */
    private void goBack() {
        //GO BACK
        String action = requireActivity().getIntent().getAction();

        if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private String getTrimmedText(@NonNull EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * isEmpty rejects both null and empty input before the whole string is matched against the
     * Android address pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar().setTitle(R.string.title_signup);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        ButterKnife.bind(this, view);

        // One dialog per created view, shared by every signup attempt made from that view.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());

        //Events
        login.setOnClickListener(this::openLogin);
        signup.setOnClickListener(v -> attemptSignup(progressDialog, v));

        //AutoChecks
        addRequiredWatcher(name);
        // The email field gets the address check, and the other four fields only the non-empty
        // check.
        addEmailWatcher(email);
        addRequiredWatcher(farmName);
        addRequiredWatcher(password);
        addRequiredWatcher(confirmPassword);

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
                goBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With hide false, message must not be null. Each comma becomes a line break, so "Name
     * taken,Farm exists" shows as two lines.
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
}
