package transport;

import androidx.preference.PreferenceManager;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.zallevex.farmerswallet.app.WalletApplication;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds the HTTP transport for the Drive client. When a "drive_root_url" system property or
 * default-preference is set, requests for https://www.googleapis.com/ go to that root instead
 * (e.g. a local stand-in server).
 */
public class TransportFactory {
    private static final String GOOGLE_ROOT = "https://www.googleapis.com/";

    public static HttpTransport newTransport() {
        String root = System.getProperty("drive_root_url");
        if (root == null && WalletApplication.getAppContext() != null) {
            root = PreferenceManager.getDefaultSharedPreferences(WalletApplication.getAppContext())
                    .getString("drive_root_url", null);
        }
        if (root == null || root.isEmpty()) {
            return new NetHttpTransport();
        }
        final String newRoot = root.endsWith("/") ? root : root + "/";
        return new NetHttpTransport.Builder()
                .setConnectionFactory(url -> (HttpURLConnection)
                        new URL(url.toString().replace(GOOGLE_ROOT, newRoot)).openConnection())
                .build();
    }
}
