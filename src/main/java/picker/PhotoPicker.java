package picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image and hands it back as a file:// Uri of a copy in the cache folder. Started through
 * the builder (PhotoPicker.with(activity)...start(requestCode)); the caller gets RESULT_OK with
 * the Uri as data, RESULT_CANCELED, or RESULT_ERROR with a message for getError(Intent).
 * The picked image is copied as it is: crop and the size limits are accepted but not applied.
 */
public class PhotoPicker extends Activity {
    public static final int RESULT_ERROR = 64;
    private static final String EXTRA_MIME_TYPES = "picker.extra.MIME_TYPES";
    private static final String EXTRA_ERROR = "picker.extra.ERROR";
    private static final int REQUEST_GET_CONTENT = 1;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static String getError(Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        return error != null ? error : "Unknown Error!";
    }

    public static class Builder {
        private final Activity mActivity;
        private String[] mMimeTypes = {"image/*"};

        Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder mimeTypes(String[] mimeTypes) {
            mMimeTypes = mimeTypes;
            return this;
        }

        public Builder crop() {
            return this;
        }

        public Builder maxSize(int kiloBytes) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(mActivity, PhotoPicker.class);
            intent.putExtra(EXTRA_MIME_TYPES, mMimeTypes);
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, getIntent().getStringArrayExtra(EXTRA_MIME_TYPES));
            startActivityForResult(intent, REQUEST_GET_CONTENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(copyToCache(data.getData()))));
            } catch (IOException e) {
                setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_ERROR, e.getMessage()));
            }
        }
        finish();
    }

    /**
     * The copy's extension follows the picked content's type, so callers can read the type back
     * from the file name.
     */
    private File copyToCache(Uri uri) throws IOException {
        String extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(getContentResolver().getType(uri));
        File file = new File(getCacheDir(),
                "picked_" + System.currentTimeMillis() + "." + (extension != null ? extension : "jpg"));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Could not open the picked image");
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }
}
