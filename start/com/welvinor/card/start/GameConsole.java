package com.welvinor.card.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.PlayStoreBillingService;
import com.welvinor.card.solitairefree.GameActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The start: runs the app in its host, Robolectric, as Android would run it (GameApplication from
 * the manifest, then GameActivity set up), and then acts as the Unity game, a console on standard
 * input. It plays Android's part too: services the app starts are created and started, and the
 * Play Store stand-in is bound for the billing intent. Every UnitySendMessage is printed by the
 * UnityPlayer stand-in. Lines:
 *   send WHAT ARG1 ARG2 [TEXT]        GameActivity.sendMessage
 *   call METHOD [ARGS...]             a method of the activity
 *   static CLASS METHOD [ARGS...]     a static method of the app's or a stand-in's class (not the Play Store's)
 *   new CLASS [ARGS...]               builds an object of the app's or a stand-in's class
 *   on METHOD [ARGS...]               a method of the last object a line returned
 *   pause | resume | stop | start | destroy | recreate
 *   broadcast ACTION                  sends a broadcast with that action
 *   wait MS                           runs the main looper that long, while background threads run
 *   shot FILE                         a PNG of the newest window (blank where native graphics are missing)
 *   tap ID_NAME                       clicks the view with that id in the newest window
 *   notification                      opens the newest notification, as a tap would
 * Arguments are ints, longs, booleans, enum constants or text ("quoted" for spaces; UTF-8 bytes for
 * a byte[]; a trailing Object... takes the rest); $ is the last object returned; a Context or
 * Activity parameter gets the activity, a View the content view. Each activity the app starts is
 * printed; GameActivity gets it as a new intent. Each toast the app shows is printed. A purchase flow the app starts gets the Play Store
 * stand-in's answer; the store's own answers (4001, 4002, 4003, 4007) are refused from a line.
 * End of input ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {

    /** Robolectric's native graphics, for real screenshots, where its library has a build for this machine. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class NativeGraphics extends GameConsole {
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String os = System.getProperty("os.name").toLowerCase().startsWith("mac") ? "mac" : "linux";
        String arch = System.getProperty("os.arch").matches("amd64|x86_64") ? "x86_64" : "aarch64";
        String lib = "native/" + os + "/" + arch + "/librobolectric-nativeruntime." + (os.equals("mac") ? "dylib" : "so");
        Class<?> console = GameConsole.class.getClassLoader().getResource(lib) != null ? NativeGraphics.class : GameConsole.class;
        Result result = new JUnitCore().run(Request.method(console, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static StandInServer server;
    private ActivityController<GameActivity> controller;
    private ShadowActivity.IntentSenderRequest lastStoreRequest;
    private int toastsPrinted;
    /** The last object a line returned, for on and $. */
    private Object last;
    /** The purchase flow's own results: only the Play Store stand-in gives them. */
    private static final Set<Integer> STORE_ANSWERS = Set.of(4001, 4002, 4003, 4007);

    /** Gives the app what a phone would: the Play Store with its billing service, and the stand-in server. */
    public static StandInServer prepare(Application app) throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        PlayStoreBillingService billing = Robolectric.setupService(PlayStoreBillingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayStoreBillingService.class.getName()), billing.onBind(bind));
        if (server == null) {
            server = StandInServer.start();
        }
        server.pointApp(app);
        return server;
    }

    /** Creates and starts each service the app has asked for, as Android would. */
    public static void startServices(Application app) throws Exception {
        idle(0); // pending broadcasts first: a receiver may start a service
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // a bind intent, served by prepare()
            }
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prepare(app);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        startServices(app);
        controller.get().launchFinish();
        idle(4000);
        printToasts(app);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                Object result = command(tokens(line));
                if (result != null) {
                    last = result;
                    System.out.println("= " + (result instanceof byte[] ? new String((byte[]) result, StandardCharsets.UTF_8) : result));
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            startServices(app);
            startActivities(app);
            answerStore();
            idle(0);
            printToasts(app);
        }
        server.stop();
    }

    /** Plays the Play Store's purchase screen: a buy flow the app launched gets the stand-in's answer. */
    private void answerStore() throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(controller.get()).getLastIntentSenderRequest();
        if (request != null && request != lastStoreRequest) {
            lastStoreRequest = request;
            invoke(GameActivity.class, controller.get(), "onActivityResult", List.of(String.valueOf(request.requestCode),
                    String.valueOf(Activity.RESULT_OK), "purchase"));
        }
    }

    /** Prints each activity the app has started; GameActivity (single task) gets the intent as a new one. */
    private void startActivities(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("startActivity " + intent.getAction() + " " + intent.getDataString() + " "
                    + (intent.getComponent() == null ? null : intent.getComponent().getClassName()));
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(GameActivity.class.getName())) {
                if (GameActivity.foreground) {
                    controller.newIntent(intent);
                } else { // brought to the front
                    controller.newIntent(intent).restart().resume();
                }
            }
        }
    }

    /** Prints each toast the app has shown since the last call, in the order shown. */
    private void printToasts(Application app) {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            System.out.println("toast " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsPrinted)), "text"));
        }
    }

    /** The newest window's root view: a mini window or a dialog while one shows, else the activity's. */
    private View newestWindow() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
        return windows.isEmpty() ? controller.get().getWindow().getDecorView().getRootView() : windows.get(windows.size() - 1);
    }

    /** A class of the app's or a stand-in's (src/main and stubs/, built into target/classes), not the Play Store's. */
    private static boolean own(Class<?> cls) {
        String root = classFile(GameActivity.class).replace(GameActivity.class.getName().replace('.', '/') + ".class", "");
        return classFile(cls).startsWith(root) && !cls.getName().startsWith("com.android.vending.");
    }

    private static String classFile(Class<?> cls) {
        java.net.URL url = GameConsole.class.getClassLoader().getResource(cls.getName().replace('.', '/') + ".class");
        return url == null ? "" : url.toString();
    }

    private static Class<?> ownClass(String name) throws ClassNotFoundException {
        Class<?> cls = Class.forName(name);
        if (!own(cls)) {
            throw new IllegalArgumentException("refused: " + name + ": only the app's and the stand-ins' classes take calls from a run, not the Play Store stand-in");
        }
        return cls;
    }

    private Object command(List<String> t) throws Exception {
        GameActivity activity = controller.get();
        switch (t.get(0)) {
            case "send":
                refuseStoreAnswer(Integer.parseInt(t.get(1)));
                if (t.size() > 4) {
                    activity.sendMessage(Integer.parseInt(t.get(1)), Integer.parseInt(t.get(2)), Integer.parseInt(t.get(3)), String.join(" ", t.subList(4, t.size())));
                } else {
                    activity.sendMessage(Integer.parseInt(t.get(1)), Integer.parseInt(t.get(2)), Integer.parseInt(t.get(3)));
                }
                return null;
            case "call":
                return invoke(activity.getClass(), activity, t.get(1), t.subList(2, t.size()));
            case "static":
                // The store answers unpaid: only a test's own call may mark an item owned.
                return invoke(ownClass(t.get(1)), null, t.get(2), t.subList(3, t.size()));
            case "new":
                return invoke(ownClass(t.get(1)), null, "<init>", t.subList(2, t.size()));
            case "on":
                if (last == null || !own(last.getClass())) {
                    throw new IllegalArgumentException("refused: on takes the last object of the app's or a stand-in's class, not " + last);
                }
                return invoke(last.getClass(), last, t.get(1), t.subList(2, t.size()));
            case "pause": controller.pause(); return null;
            case "resume": controller.resume(); return null;
            case "stop": controller.stop(); return null;
            case "start": controller.restart(); return null;
            case "destroy": controller.destroy(); return null;
            case "recreate": controller.recreate(); return null;
            case "broadcast":
                activity.getApplicationContext().sendBroadcast(new Intent(t.get(1)));
                return null;
            case "wait":
                // Its first second in real time too, so that background threads (requests, downloads) answer.
                long ms = Long.parseLong(t.get(1)), done = 0;
                for (; done + 20 <= Math.min(ms, 1000); done += 20) {
                    Thread.sleep(20);
                    idle(20);
                }
                idle(ms - done);
                return null;
            case "tap":
                View root = newestWindow();
                int id = activity.getResources().getIdentifier(t.get(1), "id", activity.getPackageName());
                View view = root.findViewById(id != 0 ? id : activity.getResources().getIdentifier(t.get(1), "id", "android"));
                if (view == null) {
                    throw new IllegalArgumentException("no view " + t.get(1) + " in the newest window");
                }
                view.performClick();
                return null;
            case "notification":
                StatusBarNotification newest = null;
                for (StatusBarNotification n : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
                    newest = newest == null || n.getPostTime() >= newest.getPostTime() ? n : newest;
                }
                if (newest == null) {
                    throw new IllegalStateException("no notification");
                }
                newest.getNotification().contentIntent.send();
                return newest.getId();
            case "shot":
                root = newestWindow();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(t.get(1))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return t.get(1);
            default:
                throw new IllegalArgumentException("unknown command " + t.get(0));
        }
    }

    private static void refuseStoreAnswer(Object what) {
        if (STORE_ANSWERS.contains(what)) {
            throw new IllegalArgumentException("refused: " + what + " is the Play Store's answer to a purchase, which only the store gives");
        }
    }

    /** Calls the method (or, named <init>, the constructor) whose parameters the arguments convert to. */
    private Object invoke(Class<?> cls, Object target, String name, List<String> args) throws Exception {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            List<Executable> candidates = new ArrayList<>(Arrays.asList(c.getDeclaredMethods()));
            candidates.addAll(c == cls ? Arrays.asList(c.getDeclaredConstructors()) : List.of());
            for (Executable m : candidates) {
                boolean constructor = m instanceof Constructor;
                int n = m.getParameterCount();
                if (!(constructor ? "<init>" : m.getName()).equals(name) || (m.isVarArgs() ? args.size() < n - 1 : n != args.size())
                        || !constructor && (target == null) != Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Object[] values = convert(m.getParameterTypes(), m.isVarArgs(), args);
                if (values != null) {
                    if (n > 0) {
                        refuseStoreAnswer(values[0]);
                    }
                    m.setAccessible(true);
                    return constructor ? ((Constructor<?>) m).newInstance(values) : ((Method) m).invoke(target, values);
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.size() + " arguments");
    }

    private Object[] convert(Class<?>[] types, boolean varArgs, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (varArgs && i == types.length - 1) {
                if (type != Object[].class) return null;
                values[i] = args.subList(i, args.size()).toArray(new Object[0]);
                break;
            }
            String a = args.get(i);
            try {
                if (a.equals("$") && type.isInstance(last)) values[i] = last;
                else if (type == int.class || type == Integer.class) values[i] = Integer.parseInt(a);
                else if (type == long.class || type == Long.class) values[i] = Long.parseLong(a);
                else if (type == boolean.class) {
                    if (!a.equals("true") && !a.equals("false")) return null;
                    values[i] = Boolean.parseBoolean(a);
                } else if (type == String.class || type == Object.class) values[i] = a;
                else if (type == byte[].class) values[i] = a.getBytes(StandardCharsets.UTF_8);
                else if (type.isEnum()) values[i] = Enum.valueOf(type.asSubclass(Enum.class), a);
                else if (type == View.class) values[i] = controller.get().findViewById(android.R.id.content);
                else if (type == Intent.class && a.equals("purchase")) values[i] = PlayStoreBillingService.lastPurchaseResult();
                else if (type.isAssignableFrom(GameActivity.class) && Context.class.isAssignableFrom(type)) values[i] = controller.get();
                else return null;
            } catch (IllegalArgumentException e) { // NumberFormatException too
                return null;
            }
        }
        return values;
    }

    private static List<String> tokens(String line) {
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            list.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return list;
    }
}
