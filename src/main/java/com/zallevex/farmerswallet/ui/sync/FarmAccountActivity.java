package com.zallevex.farmerswallet.ui.sync;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.sync.ApiCallback;
import app.sync.ApiClient;
import app.sync.WalletSynchronizer;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.service.server_response.PictureResponse;
import com.zallevex.farmerswallet.service.server_response.ServerResponse;
import com.zallevex.farmerswallet.ui.home.HomeActivity;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import picker.PhotoPicker;

import util.AppUtils;

public class FarmAccountActivity extends PasscodeActivity {
	@BindView(R.id.tvName)
	TextView tvName;
	@BindView(R.id.tvRole)
	TextView tvRole;
	@BindView(R.id.emailTV)
	TextView tvEmail;
	@BindView(R.id.tvFarmName)
	TextView tvFarmName;
	@BindView(R.id.tvCountry)
	TextView tvCountry;
	@BindView(R.id.tvContact)
	TextView tvContact;
	@BindView(R.id.lastRefreshDate)
	TextView lastRefreshDate;
	@BindView(R.id.numberNotUploaded)
	TextView numberNotUploaded;
	@BindView(R.id.btnRenew)
	Button btnRenew;
	@BindView(R.id.btnGuide)
	Button btnGuide;
	@BindView(R.id.fab_create_expense_name)
	ExtendedFloatingActionButton fabSync;
	@BindView(R.id.expired_time)
	TextView expired_time;
	@BindView(R.id.expiryDate)
	TextView expiryDate;
	@BindView(R.id.subscriptionError)
	LinearLayout subscriptionError;
	@BindView(R.id.avatar)
	ImageView picture;
	@BindView(R.id.camera)
	ImageView buttonAddPicture;
	private static int REQUEST_CODE_PICK_IMAGE = 101;
	@BindView(R.id.expiredRow)
	TableRow expiredRow;
	ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_farm_account);
		ButterKnife.bind(this);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.title_farm_account));
		setSupportActionBar(toolbar);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		progressDialog = new ProgressDialog(this);

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		tvName.setText(preferences.getString(getString(R.string.key_user_name), "N/A"));
		final String role = preferences.getString(getString(R.string.key_user_role), null);
		String lastrefreshDate = WalletApplication.getLastRefreshDate();
		boolean subscriptionActive = WalletApplication.isSubscriptionWebActive();

		// Only a super user gets the renew button and the blinking error banner. Others see just
		// the active/not-active label.
		if (WalletApplication.isSuperUser()) {

			if (!subscriptionActive) {
				final Animation animBlink = AnimationUtils.loadAnimation(FarmAccountActivity.this,
						R.anim.blink);
				btnRenew.setVisibility(View.VISIBLE);
				subscriptionError.setVisibility(View.VISIBLE);
				expiryDate.setTextColor(getResources().getColor(R.color.bpRed));
				expiryDate.setText(R.string.not_active);
				subscriptionError.startAnimation(animBlink);


			} else {

				btnRenew.setVisibility(View.GONE);
				subscriptionError.setVisibility(View.GONE);
				expiryDate.setTextColor(getResources().getColor(R.color.theme_primary));
				expiryDate.setText(R.string.active);
				subscriptionError.clearAnimation();

			}
		}
		else {
			if (subscriptionActive) {
				expiryDate.setTextColor(getResources().getColor(R.color.theme_primary));
				expiryDate.setText(R.string.active);
			} else {
				expiryDate.setTextColor(getResources().getColor(R.color.bpRed));
				expiryDate.setText(R.string.not_active);
			}
		}

		String subscription = WalletApplication.getSubscriptionStatus();



		// A non-empty status must look like "X_____Y". X replaces the active/not-active label set
		// above, and Y is formatted as the remaining duration. Without the separator, subs[1]
		// throws.
		if (!AppUtils.isNullOrEmpty(subscription)) {
			String[] subs = subscription.split("_____");
			expired_time.setText(AppUtils.formatDuration(subs[1]));
			expiryDate.setText(subs[0]);


		}

		if (lastrefreshDate != null) {
			lastRefreshDate.setText(lastrefreshDate);
		} else {
			lastRefreshDate.setText("N/A");
		}

		// A null role leaves tvRole untouched. Super user wins over the stored role, and any role
		// other than "manager" shows data entrant.
		if (role != null) {
			if (WalletApplication.isSuperUser()) {
				tvRole.setText(getString(R.string.farm_owner));
			} else if (role.equals("manager")) {
				tvRole.setText(getString(R.string.role_farm_manager));
			} else {
				tvRole.setText(getString(R.string.role_data_entrant));
			}
		}

		tvEmail.setText(preferences.getString(getString(R.string.key_user_email), "N/A"));
		tvFarmName.setText(preferences.getString(getString(R.string.key_farm_name), "N/A"));
		tvCountry.setText(preferences.getString(getString(R.string.key_farm_country), "--"));
		tvContact.setText(preferences.getString(getString(R.string.key_farm_contact), "--"));
		int numberNotUploadCount = 0;
		DatabaseAdapter itemAdapter = FarmItemAdapter.getInstance();
		FarmProductAdapter farmProductAdapter = FarmProductAdapter.getInstance();
		DatabaseAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
		DatabaseAdapter subCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();
		DatabaseAdapter incomeAdapter = IncomeAdapter.getInstance();
		DatabaseAdapter expenseAdapter = ExpenseAdapter.getInstance();
		// Sum of the six tables' unsynced rows. For example, 2+0+1+0+3+0 shows "6".
		numberNotUploadCount += itemAdapter.getUnSyncedCount() +
				farmProductAdapter.getUnSyncedCount() + expenseCategoryAdapter.getUnSyncedCount() +
				subCategoryAdapter.getUnSyncedCount() + incomeAdapter.getUnSyncedCount() +
				expenseAdapter.getUnSyncedCount();
		numberNotUploaded.setText(numberNotUploadCount + "");

		btnRenew.setOnClickListener(this::openSubscriptionScreen);
		btnGuide.setOnClickListener(this::openUserGuide);
		subscriptionError.setOnClickListener(this::openSubscriptionErrorGuide);
		fabSync.setOnClickListener(this::syncData);

		// The stored avatar is a path relative to the service host. It is skipped when null or
		// empty.
		if (!AppUtils.isNullOrEmpty(WalletApplication.getUserAvatar())) {
			Glide.with(this)
					.load("https://service.example/" + WalletApplication.getUserAvatar())
					.skipMemoryCache(true)
					.into(picture);

		}
		buttonAddPicture.setOnClickListener(this::launchImagePicker);



	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more, menu);
		// Non-super users never see the cancel item. R.menu.more must contain it, or findItem
		// returns null.
		if (!WalletApplication.isSuperUser()) {
			MenuItem cancelSubscription = menu.findItem(R.id.cancel_subscription);
			cancelSubscription.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return super.onOptionsItemSelected(item);
			case R.id.logout:
				logout();
				return true;

			case R.id.cancel_subscription:
				openSubscriptionManagement();
				return true;
		}
		return false;
	}



	private void launchImagePicker(View view) {
		//Pass the required images formats in the array
		final String[] types = {"image/png", "image/jpg", "image/jpeg"};
		// Limits picks to PNG/JPEG and crops them. The result returns to onActivityResult under
		// REQUEST_CODE_PICK_IMAGE.
		PhotoPicker.with(this)
				.mimeTypes(types)
				.crop()
				.maxSize(2048)
				.maxResultSize(1080, 1080)
				.start(REQUEST_CODE_PICK_IMAGE);
	}
	/**
	 * Opens the Play subscriptions page for this package. With no handler, only a message is
	 * shown.
	 */
	private void openSubscriptionManagement() {
		try {
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/account/subscriptions?package=" +
							WalletApplication.getAppContext().getPackageName()));

			startActivity(browserIntent);
		} catch (ActivityNotFoundException anfe) {
			AppUtils.showMessage("Can't open the browser");
			anfe.printStackTrace();
		}
	}

	private String getMimeType(Context context, Uri uri) {
		String extension;
		String scheme = uri.getScheme();
		// The URI must have a scheme, or this throws. Schemes other than file and content give
		// null.
		if (scheme.equals("file")) {
			//If scheme is a File
			extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

			// Locale.US keeps lowercasing independent of the device language, e.g. the Turkish
			// dotless i.
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
		} else if (scheme.equals("content")) {
			//If scheme is a content
			return context.getContentResolver().getType(uri);
		}
		return null;
	}

	private void openSubscriptionScreen(View view) {
		Intent intent = new Intent(FarmAccountActivity.this, SubscriptionActivity.class);
		// Clears the task, so Back from the subscription screen cannot return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private void openUserGuide(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/user-guide"));
		startActivity(browserIntent);
	}

	private void openSubscriptionErrorGuide(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/user-guide#subscription-error"));
		startActivity(browserIntent);
	}

	private void syncData(View view) {
		new WalletSynchronizer(this, progressDialog, false).startSync();

	}

	public void logout() {
		// Only a successful logout or an "Unauthenticated." error clears the session. Any other
		// error just shows its message and keeps the token.
		ApiClient.getInstance().getApiService().logout(WalletApplication.getBearerToken())
				.enqueue(new ApiCallback<ServerResponse>(FarmAccountActivity.this,
				new ProgressDialog(FarmAccountActivity.this),
				"Logging you out..") {
			@Override
			public void onError(String errMsg) {
				if (errMsg.equals("Unauthenticated.")) {
					clearSession();
				}
				AppUtils.showMessage(errMsg);
			}

			@Override
			public void onSuccess(ServerResponse obj) {
				clearSession();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result shows a message, whatever the request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				Uri uri = data.getData();
				// The picked image is read as a local file path taken from the URI.
				File file = new File(uri.getPath());
				RequestBody requestFile =
						RequestBody.create(MediaType.parse(getMimeType(this, uri)), file);
				MultipartBody.Part body =
						MultipartBody.Part.createFormData("picture", file.getName(), requestFile);
				ProgressDialog pictureProgressDialog = new ProgressDialog(this);
				ApiClient.getInstance().getApiService().uploadProfilePicture(WalletApplication.getBearerToken(), body).enqueue(new ApiCallback<PictureResponse>(this, pictureProgressDialog, "Uploading picture....") {

					@Override
					public void onError(String errMsg) {

						// A connection timeout is replaced by a message saying internet is needed
						// for the upload.
						String message = getString(R.string.connection_timeout).equals(errMsg) ? getString(R.string.internet_needed_to_upload_picture) : errMsg;
						AppUtils.showMessage(message);
						if (pictureProgressDialog.isShowing())
							pictureProgressDialog.dismiss();
					}

					@Override
					public void onSuccess(PictureResponse obj) {
						// An empty name leaves the avatar unchanged. Saving it under
						// key_user_avatar lets onCreate reload it next time.
						if (!"".equals(obj.getImage())) {
							Context context = WalletApplication.getAppContext();
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
							editor.putString(context.getString(R.string.key_user_avatar), obj.getImage());
							editor.apply();
							Glide.with(FarmAccountActivity.this)
									.load("https://service.example/" + obj.getImage())
									.skipMemoryCache(true)
									.into(picture);
						}
					}
				});

			}
		} else {
			String message = resultCode == PhotoPicker.RESULT_ERROR ? PhotoPicker.getError(data) : "Cancelled";
			AppUtils.showMessage(message);
		}

	}
	@Override
	public void onBackPressed() {
		// super finishes this screen, and Home is then started explicitly instead of returning to
		// the previous one.
		super.onBackPressed();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();

	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed here and in onDestroy so the dialog never outlives the activity window.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Only the token and farm name are cleared. The other profile keys stay, and apply writes
	 * asynchronously before the login screen opens.
	 */
	public void clearSession() {
		Context context = WalletApplication.getAppContext();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(context.getString(R.string.key_token), null);
		editor.putString(context.getString(R.string.key_farm_name), null);
		editor.apply();
		Intent loginActivity = new Intent(this, LoginActivity.class);
		startActivity(loginActivity);
		finish();
	}
}
