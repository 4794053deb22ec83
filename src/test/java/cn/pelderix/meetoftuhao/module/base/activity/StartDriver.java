package cn.pelderix.meetoftuhao.module.base.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import apistandin.ApiServer;
import apistandin.Backend;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.alipay.sdk.app.PayTask;
import com.cysaro.host.utils.HostCommUtils;

import frame.analytics.config.ServerConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device for the start: the backend stand-in on this machine, the permissions a user
 * grants, the screens the app starts (created as Android would), and what each screen shows.
 */
public final class StartDriver {
    public final ApiServer server;

    private StartDriver(ApiServer server) {
        this.server = server;
    }

    /** The stand-in on free ports; the app, the SIM (one-key sign-in) and the location point at this machine. */
    public static StartDriver start() throws Exception {
        ApiServer server = new ApiServer().start(0);
        server.trustInThisJvm();
        System.setProperty("host.server", "127.0.0.1:" + server.getTlsPort());
        System.setProperty("app.server", "http://127.0.0.1:" + server.getPort() + "/");
        System.setProperty("standin.phone", "13912345678");
        System.setProperty("standin.location", "39.9243,116.4345,北京市,北京市,朝阳区");
        // The analytics collector and the time server are the stand-in too.
        System.setProperty("frame.collector", "http://127.0.0.1:" + server.getPort());
        System.setProperty("frame.timeServer", "http://127.0.0.1:" + server.getPort() + "/Interface.aspx");
        return new StartDriver(server);
    }

    /** A device with a card mounted and the start's permissions granted, talking to the stand-in; its player plays each sound for a second. */
    public void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        HostCommUtils.getInstance().initServerInfo("127.0.0.1:" + server.getTlsPort(), "1.0", "yuehui");
        // The analytics collector, read again from its setting as the app reads it at its start.
        ServerConfig.baseUrl = ServerConfig.resolveBaseUrl();
        ServerConfig.instance = new ServerConfig();
    }

    public void stop() {
        server.stop();
    }

    /** Another member who signed up by phone and published a dynamic; returns the member's session. */
    public String addMember(String phone, String password, String nickname, String dynamic) {
        String token = String.valueOf(signUp(phone, password, nickname, 0).get("token"));
        if (dynamic != null) {
            call("dynamic/publish.do", token, "content", dynamic, "type", 2);
        }
        return token;
    }

    /** A member who signed up by phone with the code the server sent; the server's answer (token, rctoken, the user). */
    public Map<String, Object> signUp(String phone, String password, String nickname, int sex) {
        call("user/sendVerifyCode.do", null, "phone", phone);
        return call("user/phoneRegister.do", null, "phone", phone, "password", password,
                "verify_code", server.backend.verifyCodeOf(phone), "nickname", nickname, "sex", sex,
                "birthday", "1996-05-01");
    }

    /** The member of a sign-up or log-in answer signed in on this device, as log-in leaves it. */
    public static User signIn(Map<String, Object> answer) {
        JSONObject reply = new JSONObject(answer);
        User user = ResponseParser.parseUser(reply);
        user.setToken(reply.optString("token"));
        user.setRcToken(reply.optString("rctoken"));
        MyApplication.user = user;
        return user;
    }

    public Map<String, Object> call(String path, String token, Object... params) {
        Backend.Req req = new Backend.Req();
        req.path = path;
        if (token != null) {
            req.params.put("token", token);
        }
        for (int i = 0; i < params.length; i += 2) {
            req.params.put((String) params[i], params[i + 1]);
        }
        return server.backend.handle(req);
    }

    /**
     * Pays on this pay page with Alipay (the one way offered on a device without WeChat), the
     * payment made paid by the test's own call: Alipay answers 9000 and the provider's notice
     * reaches the server before the app reads Alipay's answer.
     */
    public void payPaidWithAlipay(PayActivity1 pay) throws InterruptedException {
        PayTask.answerForTests("9000");
        ListView ways = pay.findViewById(R.id.yh_pay_main_yypay_lv);
        ways.performItemClick(new View(pay), ways.getHeaderViewsCount(), 0);
        long userId = MyApplication.user.getUserId();
        long end = System.currentTimeMillis() + 10000;
        while (server.backend.ordersOf(userId).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // one main-thread task at a time
            Thread.sleep(20);
        }
        server.backend.markPaid(server.backend.ordersOf(userId).get(0));
    }

    /**
     * A new install, as a user starts it: the launcher screen, one-key sign-in with this device's
     * number, the age asked and confirmed. Returns the screen the app then opens; each screen is
     * printed to log when log is given.
     */
    public static Activity registerThroughLoading(PrintStream log) throws Exception {
        // A new install has fetched no operators' config yet (the app keeps it in a static field).
        MyApplication.dataConfig = new UserDataConfig();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoadingActivity loading = launch(LoadingActivity.class, launcher);
        print(log, loading);
        // The server's switch turns on one-key sign-in; its answer asks for the age.
        if (!waitUntil(() -> ageConfirmButton() != null, 20000)) {
            throw new AssertionError("no age question on " + screen(loading));
        }
        print(log, loading);
        ageConfirmButton().performClick();
        if (!waitUntil(() -> loading.isFinishing(), 20000)) {
            throw new AssertionError("not registered: " + screen(loading));
        }
        Activity next = follow(loading);
        print(log, next);
        return next;
    }

    /**
     * From the first screen a new install lands on to the feed, as a user goes: the operators'
     * config that sign-up asked for (fetched by the services it started, run as Android would),
     * then the bottom bar's 动态 tab. Returns Home, printed to log when log is given.
     */
    public static HomeActivity openFeed(Activity first, PrintStream log) throws Exception {
        awaitDataConfig();
        first.findViewById(R.id.main_bottom_dynamic_btn).performClick();
        HomeActivity home = follow(first, HomeActivity.class);
        print(log, home);
        return home;
    }

    /** The operators' config as the app fetches it on log-in (Receiver's startDataConfigService, NewsService). */
    public static void fetchDataConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, Receiver.class).setAction("startDataConfigService"));
        shadowOf(Looper.getMainLooper()).idle();
        awaitDataConfig();
    }

    /** Runs the services the app started (one fetches the config) and waits for the config the stand-in sends. */
    private static void awaitDataConfig() throws Exception {
        UserDataConfig before = MyApplication.dataConfig;
        runStartedServices();
        if (!waitUntil(() -> MyApplication.dataConfig != before, 10000)) {
            throw new AssertionError("no config fetched");
        }
        shadowOf(Looper.getMainLooper()).idle(); // the screens hear that the config came
    }

    private static View ageConfirmButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return dialog.findViewById(R.id.yh_user_age_picker_confirm);
    }

    static void print(PrintStream log, Activity activity) {
        if (log != null && activity != null) {
            log.println(screen(activity));
        }
    }

    /** Runs the main thread, letting its clock move on, until done holds (replies come from other threads). */
    public static boolean waitUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public static boolean waitUntil(BooleanSupplier done) {
        return waitUntil(done, 15000);
    }

    /** Runs, as Android would, the services the app asked to start since the last call; returns their classes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Class<?>> runStartedServices() throws ClassNotFoundException {
        List<Class<?>> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type, intent).create().handleIntent();
            } else {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
            ran.add(type);
        }
        return ran;
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the app started (from this screen or from the application), shown as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }

    /** The screen this one started (after its handlers and replies ran), which must be a type, shown as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        if (!waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000)) {
            throw new AssertionError("no screen started from " + screen(from));
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError(type.getName() + " expected, " + next.getComponent().getClassName() + " started");
        }
        return launch(type, next);
    }

    /** A finger on the middle of a control that the screen shows (scrolled into view first, as a user scrolls to it). */
    public static void touch(View control) {
        touch(control, control.getWidth() / 2f, control.getHeight() / 2f);
    }

    /**
     * A finger at (x, y) of a control: down and up dispatched to its window at that place on the
     * screen, so whatever lies on top there takes the touch; then the main thread runs the click.
     */
    public static void touch(View control, float x, float y) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out as drawn
        if (!control.isShown()) {
            throw new AssertionError("not shown: " + control);
        }
        control.requestRectangleOnScreen(new Rect((int) x, (int) y, (int) x + 1, (int) y + 1), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int[] at = new int[2];
        control.getLocationInWindow(at);
        View window = control.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // a list's row clicks once its pressed look ends
    }

    /** The publish screen's + tile, the last of its picture grid. */
    public static View addTile(Activity publish) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView grid = (GridView) publish.findViewById(R.id.dynamic_publish_pic_gv);
        return grid.getChildAt(grid.getChildCount() - 1);
    }

    /**
     * 相册 tapped on the publish screen's source dialog: the photo picker opens, and the user picks
     * one photo on the device (named name, as a camera wrote it), which the picker hands back.
     */
    public static void pickFromAlbum(Activity publish, Dialog source, String name) throws Exception {
        touch(source.findViewById(R.id.personaldetail_editor_headdialog_album_rl));
        Intent pick = shadowOf(publish).getNextStartedActivity();
        if (!PhotoSelectorActivity.class.getName().equals(pick.getComponent().getClassName())) {
            throw new AssertionError("the photo picker expected, " + pick.getComponent().getClassName() + " started");
        }
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pathList", new ArrayList<>(Arrays.asList(photo(name).getPath()))));
    }

    /** A small photo on the device, as a camera writes it. */
    public static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The screen's class and the texts a user sees on it, and on a dialog above it. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(": ");
        sb.append(String.join(" | ", texts(activity.getWindow().getDecorView())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            sb.append("\n  dialog: ").append(String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
        return sb.toString();
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A job test on a device that talks to the stand-in: one stand-in for the test class, the device prepared before each test. */
    public abstract static class OnDevice {
        protected static StartDriver driver;

        @BeforeClass
        public static void startServer() throws Exception {
            driver = start();
        }

        @AfterClass
        public static void stopServer() {
            driver.stop();
        }

        @Before
        public void device() {
            driver.prepareDevice();
        }
    }
}
