/*
 * Backs up and restores the app's local SQLite database, wallet_db, through the user's Google
 * Drive. A restore tap, and a backup tap before the first backup, first show a confirmation
 * dialog; then signInAndConnect either reuses an account that already holds the Drive scope or
 * starts a sign-in whose result comes back through onActivityResult. connectDrive builds a Drive
 * client into driveHelper, and findBackupFile searches for farmers_wallet_backup.db. The mode then
 * decides whether the first match is overwritten, a new file is created, or the first match is
 * downloaded over the database. Progress and errors appear in tvDriveResult, and the account email
 * and last backup time are kept in shared preferences.
 */
package com.zallevex.farmerswallet.ui.export;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.ui.home.HomeActivity;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import drive.DriveHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import scopes.DriveSignInScopes;

import transport.TransportFactory;

import util.AppUtils;

public class DriveExportActivity extends PasscodeActivity {

  /**
   * Null until connectDrive runs, and each Drive step below does nothing while it is null. Every
   * connect replaces it with a client for the account just used.
   */
  private DriveHelper driveHelper;
  /**
   * backupMode (1) and restoreMode (2) are the codes carried through signInAndConnect,
   * connectDrive and findBackupFile. Any other value, such as 0, makes onBackupHistoryFetched only
   * report what the search found.
   */
  int backupMode = 1;
  int restoreMode = 2;
  /**
   * onActivityResult receives no mode of its own, so the mode is kept here while the sign-in or
   * consent screen is open, and then passed to connectDrive.
   */
  int pendingMode = 0; //to keep track of which action user is performing

  @BindView(R.id.button_backup)
  TextView btnBackup;
  @BindView(R.id.button_restore)
  TextView btnRestore;
  @BindView(R.id.driveMessage)
  TextView tvDriveResult;
  @BindView(R.id.driveEmail)
  TextView driveEmail;
  @BindView(R.id.lastBackup)
  TextView lastBackup;
  /**
   * Set in onCreate to the path of wallet_db. createBackup and updateBackup look the path up again
   * in their own local variables.
   */
  File dbFile;

  /**
   * Request code 0 is shared by the sign-in intent and by every consent intent that the failure
   * handlers launch. This single case therefore both completes a first sign-in and retries after
   * consent, reconnecting with pendingMode.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case 0:
        if (resultCode == Activity.RESULT_OK) {

          tvDriveResult.setText("Signed-in successfully");

          Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
          // A consent result from a recovery intent carries no account: the account already signed
          // in is used.
          GoogleSignInAccount googleSignInAccount = getAccountTask.isSuccessful()
              ? getAccountTask.getResult() : GoogleSignIn.getLastSignedInAccount(this);
          // The email is saved before driveEmail is set, so the label shows the value just stored.
          if (googleSignInAccount != null) {
            saveBackupEmail(googleSignInAccount.getEmail());
            driveEmail.setText(getBackupEmail());
            connectDrive(googleSignInAccount, pendingMode);
            tvDriveResult.setText("Signed-in successfully");
          } else {
            tvDriveResult.setText("Please try again.");
          }


        } else {
          // A cancelled or failed sign-in stops here: driveHelper keeps its previous value and no
          // Drive step runs.
          tvDriveResult.setText("Please try again.");
          return;
        }
    }
  }

  /**
   * Back opens HomeActivity and finishes, whereas the toolbar's up arrow in onOptionsItemSelected
   * only finishes with RESULT_CANCELED.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    startActivity(new Intent(this, HomeActivity.class));
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_export_to_drive);
    // Binding must come before the steps below, which use the bound TextViews; until then they are
    // null.
    butterknife.ButterKnife.bind(this);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(getString(R.string.title_export_to_drive));
    super.setSupportActionBar(toolbar);
    ActionBar actionBar = super.getSupportActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

    dbFile = getDatabasePath("wallet_db");
    // Each label shows N/A until saveBackupEmail or saveLastBackupDate has stored a value.
    driveEmail.setText(getBackupEmail() != null ? getBackupEmail() : "N/A");
    lastBackup.setText(getLastBackupDate() != null ? getLastBackupDate() : "N/A");

    btnBackup.setOnClickListener(this::onBackupClicked);
    btnRestore.setOnClickListener(this::onRestoreClicked);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        setResult(Activity.RESULT_CANCELED);
        finish();
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }


  /**
   * The credential asks only for the DRIVE_FILE scope and is tied to the chosen account. Both
   * lookups below use the new driveHelper. queryBackupFiles deletes listed files with other names,
   * and findBackupFile passes mode on to the backup or restore step.
   */
  private void connectDrive(GoogleSignInAccount account, int mode) {


    GoogleAccountCredential credential =
        GoogleAccountCredential.usingOAuth2(
            this, Collections.singleton(DriveScopes.DRIVE_FILE));
    credential.setSelectedAccount(account.getAccount());

    Drive googleDriveService =
        new Drive.Builder(
            TransportFactory.newTransport(),
            new GsonFactory(),
            credential)
            .setApplicationName("Farmer's Wallet")
            .build();

    driveHelper = new DriveHelper(googleDriveService);
    queryBackupFiles();
    findBackupFile(mode);
  }

  /**
   * onUpdateFailed, onQueryFailed, onHistoryFailed and onRestoreFailed follow the same pattern:
   * record the exception to Crashlytics, and for a UserRecoverableAuthIOException launch its
   * consent intent with request code 0. That lets onActivityResult reconnect with pendingMode and
   * repeat the action.
   */
  private void onBackupFailed(Exception exception) {
    tvDriveResult.setText("Failed. Please try again later.");
    FirebaseCrashlytics.getInstance().recordException(exception);

    if (exception instanceof UserRecoverableAuthIOException) {
      Intent intent = ((UserRecoverableAuthIOException) exception).getIntent();
      startActivityForResult(intent, 0);
    }
  }

  /**
   * Stamps the current local time as day/month/year with 24-hour time. It shows the stamp, stores
   * it so onCreate can display it later, and calls WalletApplication.clearFirstBackup, the
   * counterpart of the isFirstBackup check in onBackupClicked.
   */
  private void onBackupSuccess(String result) {
    Date currentTime = new Date();
    SimpleDateFormat sdf =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    String date = sdf.format(currentTime);
    lastBackup.setText(date);
    saveLastBackupDate(date);
    WalletApplication.clearFirstBackup();
    tvDriveResult.setText("Backup Successful!");
  }

  private void onUpdateFailed(Exception exception) {
    tvDriveResult.setText("Please check your internet connection.");
    FirebaseCrashlytics.getInstance().recordException(exception);

    if (exception instanceof UserRecoverableAuthIOException) {
      Intent intent = ((UserRecoverableAuthIOException) exception).getIntent();
      startActivityForResult(intent, 0);
    }
  }

  /**
   * Does the same bookkeeping as onBackupSuccess, but after the existing Drive file was
   * overwritten. The Void result carries nothing.
   */
  private void onUpdateSuccess(Void result) {
    Date currentTime = new Date();
    SimpleDateFormat sdf =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    String date = sdf.format(currentTime);
    lastBackup.setText(date);
    saveLastBackupDate(date);
    WalletApplication.clearFirstBackup();
    tvDriveResult.setText("Backup Successful!");
  }

  /**
   * Compares each listed file's name with farmers_wallet_backup.db. It deletes every file whose
   * name differs and only prints the exact matches. For example, a list holding
   * farmers_wallet_backup.db and farmers_wallet_backup.db.old loses only the second file.
   */
  private void handleFileList(FileList list) {

    for (com.google.api.services.drive.model.File file : list.getFiles()) {
      if (!file
          .getName()
          .equals("farmers_wallet_backup.db")) {
        driveHelper.deleteFile(file.getId());
      } else {
        System.out.println(
            "Found: " + file
                .getName());
      }
    }
  }

  private void onQueryFailed(Exception exception) {
    Log.e("DriveExportActivity", "Unable to query files.", exception);
    FirebaseCrashlytics.getInstance().recordException(exception);

    if (exception instanceof UserRecoverableAuthIOException) {
      Intent intent = ((UserRecoverableAuthIOException) exception).getIntent();
      startActivityForResult(intent, 0);
    }
  }

  private void queryBackupFiles() {

    if (driveHelper != null) {
      tvDriveResult.setText("Working please wait ...");
      driveHelper.queryFiles("farmers_wallet_backup.db")
          .addOnSuccessListener(this::handleFileList)
          .addOnFailureListener(this::onQueryFailed);
    }
  }

  /**
   * Before the first backup, the attention dialog lets the user choose between backing up and
   * restoring first; after that, backup starts at once.
   */
  private void onBackupClicked(View view) {
    //show information dialog for first backup
    if (WalletApplication.isFirstBackup()) {
      showBackupDialog();


    } else {

      tvDriveResult.setText("Connecting to google drive ...");
      signInAndConnect(backupMode);
      // Assigning pendingMode after the call is enough. An account that is already signed in is
      // connected with the mode argument directly, while a sign-in result only arrives later in
      // onActivityResult.
      pendingMode = backupMode;
    }

  }

  /**
   * Restore always asks for confirmation first, because a successful restore replaces the local
   * database file.
   */
  private void onRestoreClicked(View view) {

    showRestoreDialog();

  }

  /**
   * Picks the next step from mode and the search result, and only ever acts on the first match.
   * For example, mode 1 with two matches overwrites files.get(0) through updateBackup. Mode 1 with
   * an empty or null list creates a new file. Mode 2 with no match only shows a message. A null
   * list is handled like an empty one, apart from the wording of the restore message.
   */
  private void onBackupHistoryFetched(int mode, FileList result) {

    List<com.google.api.services.drive.model.File> files = result.getFiles();
    if (files != null) {

      if (files.size() > 0) {
        if (mode == restoreMode) {
          restoreFromDrive(files.get(0).getId());
        } else if (mode == backupMode) {
          updateBackup(files.get(0).getId());
        } else {
          tvDriveResult.setText("Back up history successfully fetched!");
        }
      } else {
        if (mode == backupMode) {
          createBackup();
        } else if (mode == restoreMode) {
          tvDriveResult.setText("Could not restore. Back up file not found on your Google Drive..");
        } else {
          tvDriveResult.setText("Back up file not found on your Google drive..");
        }
      }

    } else {
      if (mode == backupMode) {
        createBackup();
      } else if (mode == restoreMode) {
        tvDriveResult.setText("Could not restore. Back up file not found..");
      } else {
        tvDriveResult.setText("Back up file not found on your Google drive..");
      }
    }
  }

  /**
   * Unlike the other failure handlers, this one leaves tvDriveResult unchanged.
   */
  private void onHistoryFailed(Exception exception) {
    FirebaseCrashlytics.getInstance().recordException(exception);

    if (exception instanceof UserRecoverableAuthIOException) {

      Intent intent = ((UserRecoverableAuthIOException) exception).getIntent();
      startActivityForResult(intent, 0);
    }

  }

  /**
   * Copies the downloaded stream into wallet_db.download in 4096-byte chunks. For example, a
   * 10,000-byte file is written as 4096 + 4096 + 1808 bytes. The loop stops when read returns -1
   * at the end of the stream. Only a complete copy then replaces the database file; both streams
   * are closed either way.
   */
  private void onRestoreDownloaded(FileOutputStream fileOutputStream, Pair<String, InputStream> pair) {
    InputStream inputStream = pair.second;
    try (inputStream; fileOutputStream) {
      int len = 0;

      byte[] buffer = new byte[4096];
      while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) {
        fileOutputStream.write(buffer, 0, len);
      }
      // The output is flushed and closed before the rename, so the renamed file holds every
      // written byte. The later close by try-with-resources then has no effect.
      fileOutputStream.flush();
      fileOutputStream.close();
      // The completed download replaces wallet_db by a rename within the same database directory.
      getDatabasePath("wallet_db.download").renameTo(getDatabasePath("wallet_db"));
      tvDriveResult.setText("App data successfully restored");
      WalletApplication.clearFirstBackup();
      // The restart dialog that follows cannot be cancelled, and its only button ends the process.
      showRestartDialog();
    } catch (Exception e) {
      e.printStackTrace();
      tvDriveResult.setText("Failed. Please try again later.");
    }
  }

  private void onRestoreFailed(Exception exception) {

    Log.e("DriveExportActivity", "Couldn't read file.", exception);
    FirebaseCrashlytics.getInstance().recordException(exception);

    if (exception instanceof UserRecoverableAuthIOException) {
      Intent intent = ((UserRecoverableAuthIOException) exception).getIntent();
      startActivityForResult(intent, 0);
    }
  }

  /**
   * Positive button of the first-backup dialog; it starts the same backup that a later tap would
   * start directly.
   */
  private void onBackupConfirmed(DialogInterface dialog, int which) {

    dialog.cancel();
    tvDriveResult.setText("Connecting to google drive ...");
    signInAndConnect(backupMode);
    pendingMode = backupMode;
  }

  /**
   * Negative button of the first-backup dialog; it restores from Drive instead of backing up.
   */
  private void onRestoreFirstClicked(DialogInterface dialog, int which) {

    dialog.cancel();
    tvDriveResult.setText("Connecting to google drive ...");
    signInAndConnect(restoreMode);
    pendingMode = restoreMode;
  }

  /**
   * This runs as the show listener because the dialog's buttons are styled only once the dialog is
   * showing. The margins are raw pixels, not dp, and only negativeButton receives them.
   */
  private void styleBackupDialog(DialogInterface dialog) {

    AlertDialog d = (AlertDialog) dialog;

    Button negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
    Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);

    negativeButton.setBackgroundColor(getResources().getColor(R.color.theme_accent));
    positiveButton.setBackgroundColor(getResources().getColor(R.color.theme_primary));
    negativeButton.setTextColor(getResources().getColor(R.color.bpWhite));
    positiveButton.setTextColor(getResources().getColor(R.color.bpWhite));

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    layoutParams.setMargins(20, 0, 20, 0);
    negativeButton.setLayoutParams(layoutParams);
  }

  /**
   * Schedules HomeActivity 100 ms ahead through AlarmManager and then ends the process with
   * System.exit. The app therefore comes back in a new process that opens the restored database
   * file. FLAG_CANCEL_CURRENT replaces any pending intent still held under id 123456.
   */
  private void onRestartConfirmed(DialogInterface dialog, int which) {
    dialog.cancel();
    int pendingIntentId = 123456;
    PendingIntent pendingIntent = PendingIntent.getActivity(this, pendingIntentId,
        new Intent(this, HomeActivity.class),
        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
    System.exit(0);
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  /**
   * Styles the dialog like styleBackupDialog, except that the confirm button is bpRed.
   */
  private void styleRestoreDialog(DialogInterface dialog) {

    AlertDialog d = (AlertDialog) dialog;

    Button negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
    Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);

    negativeButton.setBackgroundColor(getResources().getColor(R.color.theme_accent));
    positiveButton.setBackgroundColor(getResources().getColor(R.color.bpRed));
    negativeButton.setTextColor(getResources().getColor(R.color.bpWhite));
    positiveButton.setTextColor(getResources().getColor(R.color.bpWhite));

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    layoutParams.setMargins(20, 0, 20, 0);
    negativeButton.setLayoutParams(layoutParams);
  }

  /**
   * Positive button of the restore dialog.
   */
  private void onRestoreConfirmed(DialogInterface dialog, int which) {
    dialog.cancel();
    tvDriveResult.setText("Connecting to google drive ...");
    signInAndConnect(restoreMode);
    pendingMode = restoreMode;
  }

  /**
   * Uploads wallet_db as a new Drive file named farmers_wallet_backup.db, the name that later
   * searches look for. If the local database does not exist, it returns and the status keeps the
   * creating message.
   */
  private void createBackup() {
    tvDriveResult.setText("Creating Drive back-up file...");
    File dbFile = getDatabasePath("wallet_db");

    if (!dbFile.exists()) {
      return;
    }

    if (driveHelper != null) {

      /* Create a File containing any metadata changes. */
      com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                                      .setMimeType("application/x-sqlite3")
                                      .setName("farmers_wallet_backup.db");

      /* Convert content to an AbstractInputStreamContent instance. */
      FileContent backupContent = new FileContent("application/x-sqlite3", dbFile);


      driveHelper.createFile(metadata, backupContent)
          .addOnFailureListener(this::onBackupFailed).
              addOnSuccessListener(this::onBackupSuccess);

    }
  }

  /**
   * The lambda captures mode for this search, so the result is paired with the mode of this
   * request rather than with a later value of pendingMode.
   */
  private void findBackupFile(int mode) {

    if (driveHelper != null) {

      tvDriveResult.setText("Preparing backup ...");
      driveHelper.searchFiles("farmers_wallet_backup.db")
          .addOnSuccessListener(result -> onBackupHistoryFetched(mode, result))
          .addOnFailureListener(this::onHistoryFailed);
    }

  }

  /**
   * Overwrites the content of Drive file backupId with the local database. The metadata carries
   * only the MIME type, so the name on Drive stays the same and later searches still find the
   * file.
   */
  private void updateBackup(String backupId) {
    File dbFile = getDatabasePath("wallet_db");

    if (!dbFile.exists()) {
      return;
    }

    tvDriveResult.setText("Updating your backup file ...");

    if (driveHelper != null) {
      /* Create a File containing any metadata changes. */
      com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                                      .setMimeType("application/x-sqlite3");

      /* Convert content to an AbstractInputStreamContent instance. */
      FileContent backupContent = new FileContent("application/x-sqlite3", dbFile);
      driveHelper.updateFile(backupId, metadata, backupContent)
          .addOnFailureListener(this::onUpdateFailed)
          .addOnSuccessListener(this::onUpdateSuccess);

    }
  }

  /**
   * The download goes to wallet_db.download beside the database, so the local database stays as
   * it is until the download is complete. The open stream is handed to onRestoreDownloaded, which
   * writes and closes it, or closed here if the download fails.
   */
  private void restoreFromDrive(String backupId) {

    tvDriveResult.setText("Restoring from backup ...");
    File dbFile = getDatabasePath("wallet_db.download");

    if (dbFile.exists()) {
      dbFile.delete();
    }
    dbFile = getDatabasePath("wallet_db.download");

    FileOutputStream fileOutputStream;
    try {
      // The stream is opened before the request, so a bad local path is reported without
      // contacting Drive.
      fileOutputStream = new FileOutputStream(dbFile);
    } catch (FileNotFoundException e) {
      tvDriveResult.setText("Could not read app data.");
      return;
    }

    if (driveHelper != null) {
      Log.d("DriveExportActivity", "Reading file " + backupId);
      // On success the stream is written and closed by onRestoreDownloaded; on failure the lambda
      // closes it before reporting.
      driveHelper.readFile(backupId)
          .addOnSuccessListener(pair -> onRestoreDownloaded(fileOutputStream, pair))
          .addOnFailureListener(exception -> {
            try {
              fileOutputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
            onRestoreFailed(exception);
          });
    }
  }

  /**
   * Returns null until saveBackupEmail has run; onCreate shows N/A in that case.
   */
  private String getBackupEmail() {
    return androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
        .getString(getString(R.string.key_backup_email), null);
  }

  /**
   * Returns null until the first successful backup has stored a date.
   */
  private String getLastBackupDate() {
    return androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
        .getString(getString(R.string.key_last_backup_date), null);
  }

  /**
   * apply updates the in-memory preferences before the disk write finishes, so the getBackupEmail
   * call right after the caller saves already sees the new email.
   */
  private void saveBackupEmail(String email) {
    //Save user's last back up email to shared preferences
    SharedPreferences.Editor editor = PreferenceManager
        .getDefaultSharedPreferences(this).edit();
    editor.putString(getString(R.string.key_backup_email), email);
    editor.apply();
  }

  private void saveLastBackupDate(String date) {
    //Save user's last back up date to shared preferences
    SharedPreferences.Editor editor = PreferenceManager
        .getDefaultSharedPreferences(this).edit();
    editor.putString(getString(R.string.key_last_backup_date), date);
    editor.apply();
  }

  /**
   * Shown only before the first backup. The positive button backs up, and the negative button
   * restores first.
   */
  private void showBackupDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.title_attention));
    builder.setMessage(AppUtils.formatText(getString(R.string.message_attention_backup)));
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.confirm_backup, this::onBackupConfirmed);
    builder.setNegativeButton(R.string.restore_first, this::onRestoreFirstClicked);
    Dialog decision = builder.create();
    decision.setOnShowListener(this::styleBackupDialog);
    decision.show();
  }

  /**
   * Not cancellable, so the user can leave only through the exit button, which restarts the app.
   */
  private void showRestartDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.title_restart));
    builder.setMessage(AppUtils.formatText(getString(R.string.message_restart)));
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.confirm_exit_app, this::onRestartConfirmed);
    builder.create().show();
  }


  /**
   * The confirm button reuses the confirm_backup label but starts a restore; the negative button
   * only dismisses the dialog.
   */
  private void showRestoreDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.title_attention_restore));
    builder.setMessage(AppUtils.formatText(getString(R.string.message_attention_restore)));
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.confirm_backup, this::onRestoreConfirmed);
    builder.setNegativeButton(R.string.cancel_add, DriveExportActivity::dismissDialog);
    Dialog decision = builder.create();
    decision.setOnShowListener(this::styleRestoreDialog);
    decision.show();

  }

  /**
   * Reuses the last signed-in account when its granted scopes include DRIVE_SCOPE, and connects at
   * once with mode. Otherwise it launches sign-in with request code 0, asking for that scope and
   * the email. In that case mode reaches connectDrive only through pendingMode in
   * onActivityResult.
   */
  private void signInAndConnect(int mode) {
    Set<Scope> requiredScopes =
        new HashSet<>(2);
    requiredScopes.add(DriveSignInScopes.DRIVE_SCOPE);

    GoogleSignInAccount signInAccount =
        GoogleSignIn
            .getLastSignedInAccount(this);
    if (signInAccount != null &&
        signInAccount.getGrantedScopes()
            .containsAll(requiredScopes)) {
      saveBackupEmail(signInAccount.getEmail());
      driveEmail.setText(getBackupEmail());
      connectDrive(signInAccount, mode);

    } else {

      GoogleSignInOptions signInOptions =
          new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestScopes(DriveSignInScopes.DRIVE_SCOPE)
              .requestEmail()
              .build();
      GoogleSignInClient client = GoogleSignIn
          .getClient(this, signInOptions);
      startActivityForResult(client.getSignInIntent(), 0);
    }
  }
}
