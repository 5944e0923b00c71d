/*
 * Adapts Retrofit's callback to a two-method contract: subclasses implement onSuccess for an HTTP
 * 200 body and onError for the other outcomes, which receive a user-facing message. Network
 * failures reach onFailure, which maps the exception type to a localized string. HTTP replies
 * reach onResponse, which splits on status code and, for 401, reads the server's JSON error text.
 * Both paths first dismiss the optional progress dialog that a constructor showed, and both may
 * show a toast. The Context must be an Activity for onResponse to run, because it is cast to one
 * to check whether the screen is finishing.
 */
package app.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zallevex.farmerswallet.R;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {

    private Context context;
    private ProgressDialog progressDialog;
    /**
     * enabled starts true; when false, onFailure returns before logging, dismissing the dialog,
     * calling onError or showing a toast.
     */
    private boolean enabled = true, showToast = true/*Controls whether a failure message is shown as a toast*/;

    public ApiCallback(Context context) {
        this.context = context;
    }

    /**
     * The dialog is shown at once, indeterminate and not closed by an outside tap, so it stays up
     * for the whole call; this callback then dismisses it on either outcome.
     */
    public ApiCallback(Context context, ProgressDialog progressDialog, String message) {
        this.progressDialog = progressDialog;
        this.context = context;
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public ApiCallback(Context context, boolean showToast) {
        this.context = context;
        this.showToast = showToast;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!enabled) {
            return;
        }
        t.printStackTrace();
        String errorMsg;
        // Order matters: SocketTimeoutException, UnknownHostException and ConnectException are all
        // IOException subclasses, so testing IOException first would hide their specific messages.
        if (t instanceof SocketTimeoutException) {
            errorMsg = context.getString(R.string.connection_timeout);
        } else if (t instanceof UnknownHostException) {
            errorMsg = context.getString(R.string.nointernet);
        } else if (t instanceof ConnectException) {
            errorMsg = context.getString(R.string.server_not_responding);
        } else if (t instanceof JSONException || t instanceof JsonSyntaxException) {
            errorMsg = context.getString(R.string.parse_error);
        } else if (t instanceof IOException) {
            // Any other IOException passes its own message through, which may be null.
            errorMsg = t.getMessage();
        } else {
            t.printStackTrace();
            errorMsg = context.getString(R.string.something_wrong);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // onError runs before the toast, and a JSONException thrown by a subclass is logged
        // without stopping the toast.
        try {
            onError(errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (showToast) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!((Activity) context).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        // Only exactly 200 counts as success: a 201 or 204 reply takes the final branch and
        // reaches onError with the generic message.
        if (response.code() == 200) {
            onSuccess(response.body());
        } else if (response.code() == 401) {
            // A body that is not JSON or has neither field still ends the call through onError.
            String message = context.getString(R.string.something_wrong);
            try {
                JSONObject object = new JSONObject(response.errorBody().string());
                // Use the "message" field, falling back to "error" when it is null or missing
                message = object.getString(object.isNull("message") ? "error" : "message");

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                onError(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Other 2xx replies have no error body.
                Log.d("RetrofitCallback", "onResponse:   " + response.code() + "    , error: " + (response.errorBody() == null ? "" : response.errorBody().string()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This toast ignores showToast. onError gets the same text, so callers close their dialogs.
            Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            try {
                onError(context.getString(R.string.something_wrong));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onSuccess(T body);

    public abstract void onError(String message) throws JSONException;
}
