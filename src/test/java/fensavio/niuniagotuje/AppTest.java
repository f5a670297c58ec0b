package fensavio.niuniagotuje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as Android would under Robolectric: the server stand-in, waiting on the app's
 * threads with the main looper idled, following the intents it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        RecipesServer.ensureStarted();
    }

    static void waitFor(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited for " + what, ok);
    }

    /** The next activity the app starts from the given one, started as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor("an intent from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The home screen as the launcher reaches it: Mine_Ads, then PageSG. */
    static PageSG home() {
        Mine_Ads ads = Robolectric.buildActivity(Mine_Ads.class).setup().get();
        return follow(ads, PageSG.class);
    }

    static void homeLoaded(PageSG sg) {
        waitFor("18 suggested recipes", () -> sg.findViewById(R.id.frameLayout17).getVisibility() == View.VISIBLE);
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    /** The text of the latest message dialog (Navigation.vievMessage). */
    static String message() {
        waitFor("a message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView40) != null);
        return ((TextView) dialog().findViewById(R.id.textView40)).getText().toString();
    }

    static void type(Object from, int id, String text) {
        View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
        ((EditText) v).setText(text);
    }

    static void click(Object from, int id) {
        click(from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id));
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the gallery's picture through the button that opens the picker. */
    static void pick(Activity on, int button) throws Exception {
        Gallery.picture();
        Robolectric.setupContentProvider(Gallery.class, "media");
        click(on, button);
        Intent picker = shadowOf(on).getNextStartedActivityForResult().intent;
        shadowOf(on).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(on).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the account button of the home screen; returns the home screen it leads to. */
    static PageSG signIn(PageSG on, String login, String password) {
        on.runUser(null);
        Dialog d = dialog();
        type(d, R.id.editText6, login);
        type(d, R.id.editText4, password);
        click(d, R.id.button7);
        return follow(on, PageSG.class);
    }
}
