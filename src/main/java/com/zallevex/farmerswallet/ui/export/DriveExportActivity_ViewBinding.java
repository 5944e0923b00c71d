/*
 * Connects the views of DriveExportActivity to its fields. The constructor looks up the status
 * text, account email, last backup time and the backup and restore buttons by id under the given
 * root view, throwing if one is missing or of another type. Some field names differ from their
 * ids; for example, driveMessage fills tvDriveResult. unbind sets all five fields back to null.
 */
package com.zallevex.farmerswallet.ui.export;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class DriveExportActivity_ViewBinding implements Unbinder {
  private DriveExportActivity target;

  public DriveExportActivity_ViewBinding(DriveExportActivity target, View source) {
    this.target = target;

    target.tvDriveResult =
        Utils.findRequiredViewAsType(source, R.id.driveMessage, "field 'tvDriveResult'",
            TextView.class);
    target.driveEmail =
        Utils.findRequiredViewAsType(source, R.id.driveEmail, "field 'driveEmail'", TextView.class);
    target.lastBackup =
        Utils.findRequiredViewAsType(source, R.id.lastBackup, "field 'lastBackup'", TextView.class);
    target.btnBackup =
        Utils.findRequiredViewAsType(source, R.id.button_backup, "field 'btnBackup'",
            TextView.class);
    target.btnRestore =
        Utils.findRequiredViewAsType(source, R.id.button_restore, "field 'btnRestore'",
            TextView.class);
  }

  /**
   * Clearing target first makes a repeated unbind throw IllegalStateException.
   */
  @Override
  public void unbind() {
    DriveExportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDriveResult = null;
    target.driveEmail = null;
    target.lastBackup = null;
    target.btnBackup = null;
    target.btnRestore = null;
  }
}
