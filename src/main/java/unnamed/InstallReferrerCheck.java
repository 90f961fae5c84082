/*
 * Fetches the install referrer once. start returns early when ImageLoader already holds a
 * referrer. Otherwise it runs registerReferrer on a pool thread, which connects an
 * InstallReferrerClient whose ReferrerListener later hands the result back to ImageLoader.
 */
package unnamed;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.mivelor.zodiac.ZodiacApp;

import java.util.concurrent.Executors;

public final class InstallReferrerCheck {
    /**
     * Static bridge that lets the anonymous Runnable reach the private registerReferrer.
     */
    public static final void performCheck(InstallReferrerCheck installreferrercheck) {
        installreferrercheck.registerReferrer();
    }

    public final void start() {
        boolean flag;
        if(ImageLoader.INSTANCE.getInstallReferrer() != null)
            flag = true;
        else
            flag = false;
        if(flag)
            return;
        // Connecting runs off the calling thread, and any exception during setup is swallowed. A
        // failed attempt therefore leaves the referrer null, and a later start goes through again.
        Executors.newCachedThreadPool().execute(((Runnable) (new Runnable() {
            @Override
            public final void run()  {
                try {
                    performCheck(InstallReferrerCheck.this);
                    return;
                }
                catch(Exception exception) {
                    return;
                }
            }

        })));
    }

    private final void registerReferrer() {
        android.content.Context context = ZodiacApp.Companion.getInstance().getApplicationContext();
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        // The listener keeps the client so its callback can read the details. That callback fires
        // asynchronously, after this method has returned.
        referrerClient.startConnection(((InstallReferrerStateListener) (new ReferrerListener(referrerClient))));
    }

}
