package net.cynelin.pagetoflip;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;

import net.cynelin.distserver.DistServer;

import org.robolectric.shadows.ShadowBuild;

/**
 * The app as tests and the start run it: the distribution-server stand-in on 127.0.0.1 is reached
 * through the JVM's proxy settings, the manifest's server entry points at the dev server (index 2)
 * and the device reports the emulator, so nothing pings.
 */
public class TestApplication extends Application {
    static DistServer sServer;

    @Override
    public void onCreate() {
        try {
            // The field is static, so each later onCreate in the same JVM reuses the running
            // server.
            if (sServer == null) sServer = DistServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(sServer.getPort()));
        }
        ShadowBuild.setHardware("goldfish");
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                .applicationInfo.metaData.putInt("net.cynelin.pagetoflip.SERVER", 2);
        // All of this is set before super.onCreate, so the app's own start already sees the proxy,
        // the server index and the hardware.
        super.onCreate();
    }
}
