package scopes;

import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

/**
 * The sign-in scope for Drive backups: only files this app created.
 */
public class DriveSignInScopes {
    public static final Scope DRIVE_SCOPE = new Scope(DriveScopes.DRIVE_FILE);
}
