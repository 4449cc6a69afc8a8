package com.welvinor.card.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
 *   static CLASS METHOD [ARGS...]     a static method (fully qualified class name; not the Play Store's)
 *   pause | resume | stop | start | destroy
 *   broadcast ACTION                  sends a broadcast with that action
 *   wait MS                           runs the main looper that long
 *   shot FILE                         a PNG of the top window (blank where native graphics are missing)
 * Arguments are ints, longs, booleans or text ("quoted" for spaces); a Context or Activity
 * parameter gets the activity. A purchase flow the app starts gets the Play Store stand-in's answer.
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
                    System.out.println("= " + result);
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            startServices(app);
            answerStore();
            idle(0);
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

    private Object command(List<String> t) throws Exception {
        GameActivity activity = controller.get();
        switch (t.get(0)) {
            case "send":
                if (t.size() > 4) {
                    activity.sendMessage(Integer.parseInt(t.get(1)), Integer.parseInt(t.get(2)), Integer.parseInt(t.get(3)), String.join(" ", t.subList(4, t.size())));
                } else {
                    activity.sendMessage(Integer.parseInt(t.get(1)), Integer.parseInt(t.get(2)), Integer.parseInt(t.get(3)));
                }
                return null;
            case "call":
                return invoke(activity.getClass(), activity, t.get(1), t.subList(2, t.size()));
            case "static":
                if (Class.forName(t.get(1)) == PlayStoreBillingService.class) {
                    // The store answers unpaid: only a test's own call may mark an item owned.
                    throw new IllegalArgumentException("the Play Store stand-in takes no calls from a run");
                }
                return invoke(Class.forName(t.get(1)), null, t.get(2), t.subList(3, t.size()));
            case "pause": controller.pause(); return null;
            case "resume": controller.resume(); return null;
            case "stop": controller.stop(); return null;
            case "start": controller.restart(); return null;
            case "destroy": controller.destroy(); return null;
            case "broadcast":
                activity.getApplicationContext().sendBroadcast(new Intent(t.get(1)));
                return null;
            case "wait":
                idle(Long.parseLong(t.get(1)));
                return null;
            case "shot":
                View root = activity.getWindow().getDecorView().getRootView();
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

    private Object invoke(Class<?> cls, Object target, String name, List<String> args) throws Exception {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.size()
                        || (target == null) != Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Object[] values = convert(m.getParameterTypes(), args);
                if (values != null) {
                    m.setAccessible(true);
                    return m.invoke(target, values);
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.size() + " arguments");
    }

    private Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String a = args.get(i);
            Class<?> type = types[i];
            try {
                if (type == int.class || type == Integer.class) values[i] = Integer.parseInt(a);
                else if (type == long.class || type == Long.class) values[i] = Long.parseLong(a);
                else if (type == boolean.class) {
                    if (!a.equals("true") && !a.equals("false")) return null;
                    values[i] = Boolean.parseBoolean(a);
                } else if (type == String.class || type == Object.class) values[i] = a;
                else if (type == Intent.class && a.equals("purchase")) values[i] = PlayStoreBillingService.lastPurchaseResult();
                else if (type.isAssignableFrom(GameActivity.class) && Context.class.isAssignableFrom(type)) values[i] = controller.get();
                else return null;
            } catch (NumberFormatException e) {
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
