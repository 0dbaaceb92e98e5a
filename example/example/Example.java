// The start: plays the APICloud engine's and the page's part under Robolectric (Android's host here), no more.
// Args: WIDGET_DIR MODULE_NAME METHOD JSON_ARGS [METHOD JSON_ARGS ...]
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs as a Robolectric test so Android classes work on the host; native graphics mode lets
 * bitmaps really be drawn and decoded. main hands its arguments over through a system property,
 * because JUnit gives the test method no parameters.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    public static void main(String[] args) {
        // The arguments are joined with line breaks here and split again in run, so no single
        // argument may itself contain a line break.
        System.setProperty("example.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exits with status 0 only when the one test passed; each failure's stack trace goes to
        // standard error first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Opens one page, requires one module and runs each method in turn, then closes the page so
     * the module's cleanup runs after the last call.
     */
    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example.args").split("\n");
        UZWebView page = openPage(args[0]);
        UZModule module = require(page, args[1]);
        // Arguments after the first two are read as method/JSON pairs, and a trailing method
        // without JSON is skipped; e.g. with five arguments the loop runs only for i = 2, because
        // 5 < 5 fails at i = 4.
        for (int i = 2; i + 1 < args.length; i += 2) {
            String method = args[i];
            call(module, method, args[i + 1], (ret, err) ->
                    System.out.println(method + " answers ret " + ret + (err == null ? "" : " err " + err)));
            // Checked after every call, so an activity the module launches is built and shown
            // before the next method runs; only the next queued start is taken each time.
            Started started = startNext(page, module);
            if (started != null) {
                System.out.println("started " + started.activity.getClass().getName() + " " + started.activity.getIntent().getExtras());
                // Its boolean result is ignored: an activity that is still open at this point
                // sends the module nothing.
                started.answer();
            }
        }
        closePage(module);
    }

    /** A page of the widget in that folder: its activity and its window. */
    public static UZWebView openPage(String widgetDir) {
        // setup() drives the activity through create, start and resume before the page gets it.
        return new UZWebView(Robolectric.buildActivity(Activity.class).setup().get(), widgetDir);
    }

    /** api.require(name): the module's class from module.json, made with the page. */
    public static UZModule require(UZWebView page, String name) throws Exception {
        // module.json is read from the working directory on every call; the first entry whose name
        // matches wins, and its class needs a public constructor that takes the page.
        JSONArray modules = new JSONArray(new String(Files.readAllBytes(Paths.get("module.json")), "UTF-8"));
        for (int i = 0; i < modules.length(); i++) {
            if (name.equals(modules.getJSONObject(i).getString("name"))) {
                return (UZModule) Class.forName(modules.getJSONObject(i).getString("class"))
                        .getConstructor(UZWebView.class).newInstance(page);
            }
        }
        throw new IllegalArgumentException("no module " + name + " in module.json");
    }

    /** api.require(...).METHOD(args, callback) */
    public static void call(UZModule module, String method, String args, UZModuleContext.Callback callback) throws Exception {
        // getMethod finds only public methods; an exception thrown inside the module arrives
        // wrapped in InvocationTargetException.
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, new UZModuleContext(args, callback));
    }

    /** The page closes: the engine cleans its modules up. */
    public static void closePage(UZModule module) throws Exception {
        // Looked up on UZModule itself, but invoke still dispatches to the module's own override
        // if it has one.
        Method onClean = UZModule.class.getDeclaredMethod("onClean");
        onClean.setAccessible(true);
        onClean.invoke(module);
    }

    /** Starts the activity that the module asked for last, if any. */
    public static Started startNext(UZWebView page, UZModule module) throws Exception {
        // Takes the entry off the shadow's queue of intents started for a result, so each start is
        // handled once; the intent must name its component class.
        ShadowActivity.IntentForResult next = shadowOf(page.activity).getNextStartedActivityForResult();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
        return new Started(Robolectric.buildActivity(type, next.intent).setup().get(), next.requestCode, module);
    }

    /** An activity that a module started. */
    public static class Started {
        public final Activity activity;
        /**
         * Kept so the result is handed back under the same code the module used when starting the
         * activity.
         */
        private final int requestCode;
        private final UZModule module;

        Started(Activity activity, int requestCode, UZModule module) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.module = module;
        }

        /** Once the activity has finished, its result reaches the module that started it. */
        public boolean answer() {
            if (!activity.isFinishing()) {
                return false;
            }
            module.onActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            return true;
        }
    }
}
