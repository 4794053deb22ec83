package frame.base;

/**
 * The framework's Application for tests: Robolectric leaves the native library folder unset,
 * which Fresco's loader needs.
 */
public class FrameTestApplication extends FrameApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
