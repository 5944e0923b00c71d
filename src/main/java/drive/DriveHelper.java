package drive;

import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs Drive v3 REST calls on a background thread and hands back Tasks whose listeners run on the
 * main thread. Uploads are sent in one multipart request without gzip.
 */
public class DriveHelper {
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Lists the files whose names contain the given name, so near-duplicates are listed too.
     */
    public Task<FileList> queryFiles(String name) {
        return Tasks.call(mExecutor, () -> mDriveService.files().list()
                .setSpaces("drive")
                .setQ("name contains '" + name + "' and trashed = false")
                .setFields("files(id, name)")
                .execute());
    }

    /**
     * Lists the files with exactly this name, newest first.
     */
    public Task<FileList> searchFiles(String name) {
        return Tasks.call(mExecutor, () -> mDriveService.files().list()
                .setSpaces("drive")
                .setQ("name = '" + name + "' and trashed = false")
                .setOrderBy("modifiedTime desc")
                .setFields("files(id, name, modifiedTime)")
                .execute());
    }

    /**
     * Uploads a new file and returns its id.
     */
    public Task<String> createFile(File metadata, FileContent content) {
        return Tasks.call(mExecutor, () -> {
            Drive.Files.Create create = mDriveService.files().create(metadata, content);
            create.setFields("id");
            create.setDisableGZipContent(true);
            create.getMediaHttpUploader().setDirectUploadEnabled(true).setDisableGZipContent(true);
            return create.execute().getId();
        });
    }

    /**
     * Replaces the content (and the given metadata) of an existing file.
     */
    public Task<Void> updateFile(String fileId, File metadata, FileContent content) {
        return Tasks.call(mExecutor, () -> {
            Drive.Files.Update update = mDriveService.files().update(fileId, metadata, content);
            update.setDisableGZipContent(true);
            update.getMediaHttpUploader().setDirectUploadEnabled(true).setDisableGZipContent(true);
            update.execute();
            return null;
        });
    }

    /**
     * Returns the file's name and a stream of its content; the caller closes the stream.
     */
    public Task<Pair<String, InputStream>> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            String name = mDriveService.files().get(fileId).execute().getName();
            InputStream content = mDriveService.files().get(fileId).executeMediaAsInputStream();
            return Pair.create(name, content);
        });
    }

    public Task<Void> deleteFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            mDriveService.files().delete(fileId).execute();
            return null;
        });
    }
}
