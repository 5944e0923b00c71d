/*
 * Connects a SignupFragment to its inflated layout. The constructor stores eight required views,
 * found by id in the given root, into the fragment's fields, and unbind() clears them. A missing
 * id or a wrong view type throws during construction, and a second unbind() throws
 * IllegalStateException.
 */
package com.zallevex.farmerswallet.ui.sync;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class SignupFragment_ViewBinding implements Unbinder {
    private SignupFragment target;

    public SignupFragment_ViewBinding(SignupFragment target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
        target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
        target.farmName = Utils.findRequiredViewAsType(source, R.id.farmName, "field 'farmName'", EditText.class);
        target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);
        target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirmPassword, "field 'confirmPassword'", EditText.class);
        // login and signup come from ids btnLogin and btnSignup, the same ids the login binding
        // uses for its buttons.
        target.login = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'login'", Button.class);
        target.signup = Utils.findRequiredViewAsType(source, R.id.btnSignup, "field 'signup'", Button.class);
    }

    @Override
    public void unbind() {
        SignupFragment target = this.target;
        // Nulling target after the check makes any later unbind() fail rather than clear again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Must list the same fields as the constructor so no view reference survives unbinding.
        target.name = null;
        target.email = null;
        target.farmName = null;
        target.password = null;
        target.tvError = null;
        target.confirmPassword = null;
        target.login = null;
        target.signup = null;
    }
}
