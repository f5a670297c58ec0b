/*
 * Drives the profile editor through the screens and checks both where the app goes next and the
 * user record held by RecipesServer. Each test calls profile() to sign in and open the editor,
 * changes fields and submits with button15. It then reads RecipesServer.running.users. Because
 * find returns the stored map itself, a test can keep it and poll until an asynchronous save has
 * written into it.
 */
package fensavio.niuniagotuje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** Editing the profile: data, password and photo; then the user signs in again. */
public class ProfileTest extends AppTest {

    @Test
    public void changedDataIsSavedAndTheUserIsSignedOut() {
        PageUser edit = profile("kasia", "kasia2024");
        type(edit, R.id.editText3, "Katarzyna");
        click(edit, R.id.button15);
        PageSG sg = follow(edit, PageSG.class);
        assertEquals(sg.getString(R.string.Sg_mess_chan_user), message());
        Map<String, String> u = RecipesServer.find(RecipesServer.running.users, "login", "kasia");
        waitFor("the saved data", () -> u.get("firstname").equals("Katarzyna"));
        // The server rebuilds photo as timest + fil on every edit, so this name stays the same
        // only if the app resent the old pieces when no new picture was picked.
        assertEquals("20240105120000kasiaavatar.png", u.get("photo"));
        assertEquals("19920312", u.get("age"));
        assertEquals("2", u.get("permision"));
        // MemoryUser's id is back to 0 after the edit, which is what the test name calls signed
        // out.
        assertEquals(0, new MemoryUser(sg).getId());
    }

    @Test
    public void newPasswordAndPhotoAreSavedTogether() throws Exception {
        PageUser edit = profile("tomek", "tomek2024");
        byte[] before = RecipesServer.running.images.get("20240106120000tomekavatar.png");
        type(edit, R.id.editText12, "tomek2024");
        type(edit, R.id.editText13, "nowehaslo1");
        pick(edit, R.id.button18);
        click(edit, R.id.button15);
        follow(edit, PageSG.class);
        Map<String, String> u = RecipesServer.find(RecipesServer.running.users, "login", "tomek");
        assertEquals("nowehaslo1", u.get("password"));
        // The picked picture went through UploadFile, so the bytes under the user's current photo
        // name differ from those read before, whether the name changed or the old entry was
        // overwritten.
        assertFalse(Arrays.equals(before, RecipesServer.running.images.get(u.get("photo"))));
    }

    @Test
    public void shortFirstNameIsRefused() {
        PageUser edit = profile("niunia", "gotuje123");
        type(edit, R.id.editText3, "An");
        click(edit, R.id.button15);
        assertEquals(edit.getString(R.string.wrong_firstName_leght), message());
        // A refused form only shows the message and starts no activity, so the editor stays open.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    private static PageUser profile(String login, String password) {
        PageSG sg = signIn(home(), login, password);
        sg.runUser(null);
        click(dialog(), R.id.button3);
        return follow(sg, PageUser.class);
    }
}
