package cn.pelderix.meetoftuhao.utils;

/**
 * MyApplication as the tests boot it: Robolectric leaves the native library folder unset, which
 * Fresco's loader (started by FrameApplication) needs.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
