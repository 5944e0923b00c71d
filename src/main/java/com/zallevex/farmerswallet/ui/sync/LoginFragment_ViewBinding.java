/*
 * Connects a LoginFragment to its inflated layout. The constructor finds thirteen views by id in
 * the given root and stores them in the fragment's fields, and unbind() clears them again. A
 * missing id or a wrong view type throws during construction, and a second unbind() throws
 * IllegalStateException.
 */
package com.zallevex.farmerswallet.ui.sync;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class LoginFragment_ViewBinding implements Unbinder {
    private LoginFragment target;

    public LoginFragment_ViewBinding(LoginFragment target, View source) {
        this.target = target;

        target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
        target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);
        target.tvForgot = Utils.findRequiredViewAsType(source, R.id.tvForgot, "field 'tvForgot'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
        // findRequiredView takes no class because these fragment fields are typed as plain View,
        // so no cast check is made.
        target.belowEmail = Utils.findRequiredView(source, R.id.belowEmail, "field 'belowEmail'");
        target.cardImage = Utils.findRequiredView(source, R.id.cardImage, "field 'cardImage'");
        // Field names differ from ids here: login from btnLogin, signup from btnSignup, picture
        // from avatar. Change these lines if a layout id is renamed.
        target.login = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'login'", Button.class);
        target.signup = Utils.findRequiredViewAsType(source, R.id.btnSignup, "field 'signup'", Button.class);
        target.picture = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'picture'", ImageView.class);
        target.farmAccountOnly = Utils.findRequiredViewAsType(source, R.id.farmAccountOnly, "field 'farmAccountOnly'", TextView.class);
        target.farmAccountOnlyLine = Utils.findRequiredView(source, R.id.farmAccountOnlyLine, "field 'farmAccountOnlyLine'");
    }

    @Override
    public void unbind() {
        LoginFragment target = this.target;
        // Nulling target right after the check makes any later unbind() fail instead of clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // This list must match the fields set in the constructor for every view reference to be
        // dropped.
        target.email = null;
        target.password = null;
        target.tvError = null;
        target.tvForgot = null;
        target.tvName = null;
        target.tvMessage = null;
        target.belowEmail = null;
        target.cardImage = null;
        target.login = null;
        target.signup = null;
        target.picture = null;
        target.farmAccountOnly = null;
        target.farmAccountOnlyLine = null;
    }
}
