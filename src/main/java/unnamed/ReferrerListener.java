/*
 * Callback for the install-referrer connection that InstallReferrerCheck starts. After a
 * successful setup it reads the referrer string from the held client and passes it to
 * ImageLoader.updateInstallReferrer.
 */
package unnamed;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public final class ReferrerListener implements InstallReferrerStateListener {

    @Override
    public void onInstallReferrerSetupFinished(int i) {
        // 0 is the library's OK response code. Any other setup result is ignored, which leaves the
        // referrer unset so a later start can try again.
        if(i == 0) {
            // getInstallReferrer can throw, for instance a RemoteException, and any such failure
            // is swallowed, with the same effect as a failed setup.
            try {
                InstallReferrerClient referrerClient = client;
                ReferrerDetails details = referrerClient.getInstallReferrer();
                ImageLoader.INSTANCE.updateInstallReferrer(details.getInstallReferrer());
            }
            catch(Exception exception) {
            }
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    final InstallReferrerClient client;

    ReferrerListener(InstallReferrerClient referrerClient) {
        client = referrerClient;
    }
}
