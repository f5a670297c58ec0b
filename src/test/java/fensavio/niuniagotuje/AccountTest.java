/*
 * Tests sign-in and the account dialogs end to end from the home screen, using the test server.
 * Assertions cover the text of the message dialog, the profile stored in MemoryUser, and the mail
 * that the server records in its outbox. Every refused sign-in checks both the message and that
 * the stored id stays 0.
 */
package fensavio.niuniagotuje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

/** Sign-in, the password reminder, the help message, the account panel and sign-out. */
public class AccountTest extends AppTest {

    @Test
    public void signInWelcomesTheUserAndRemembersThem() {
        PageSG sg = signIn(home(), "niunia", "gotuje123");
        // A successful sign-in reopens home with command 2 and saves the server's id, avatar file
        // name and age.
        assertEquals(2, sg.getIntent().getIntExtra("command", 0));
        assertEquals(sg.getString(R.string.Sg_mess_welcome) + " niunia!", message());
        MemoryUser user = new MemoryUser(sg);
        assertEquals(1, user.getId());
        assertEquals("20240101120000niuniaavatar.png", user.getNamePhoto());
        assertEquals(19900415, user.getAge());
    }

    @Test
    public void refusedSignInsSayWhyAndKeepTheUserSignedOut() {
        // Each row holds a login, a password, and the name of the string resource the message must
        // match.
        String[][] cases = {{"niunia", "zle-haslo", "Sg_mess_wrong_password"},
                {"nowa", "nowa2024", "Sg_mess_no_end_registery"},
                {"usuniety", "usuniety1", "Sg_mess_account_delete"}};
        for (String[] c : cases) {
            PageSG sg = signIn(home(), c[0], c[1]);
            // The resource is looked up by name, so the cases can stay plain strings.
            int id = sg.getResources().getIdentifier(c[2], "string", sg.getPackageName());
            assertEquals(sg.getString(id), message());
            assertEquals(0, new MemoryUser(sg).getId());
        }
    }

    @Test
    public void signInWhoseAvatarCannotBeHadEndsSignedOut() {
        // Without the avatar on the server, sign-in reports a wrong password and saves no id.
        byte[] avatar = RecipesServer.running.images.remove("20240105120000kasiaavatar.png");
        try {
            PageSG sg = signIn(home(), "kasia", "kasia2024");
            assertEquals(sg.getString(R.string.Sg_mess_wrong_password), message());
            assertEquals(0, new MemoryUser(sg).getId());
        } finally {
            // Puts the image back even if an assertion failed, so later tests still find the
            // avatar.
            RecipesServer.running.images.put("20240105120000kasiaavatar.png", avatar);
        }
    }

    @Test
    public void passwordReminderMailsThePasswordForAValidAddressOnly() {
        PageSG sg = home();
        // An address without a domain is refused before anything is sent.
        remind(sg, "niunia@");
        assertEquals(sg.getString(R.string.Navi_send_mess_wrong), message());
        remind(sg, "niunia@recipes.example");
        assertEquals(sg.getString(R.string.Navi_send_mess_ok), message());
        // The mail is sent from a background thread, so the test polls the outbox instead of
        // checking it once.
        waitFor("the reminder", () -> last(RecipesServer.running.outbox).contains("hasło: gotuje123"));
    }

    @Test
    public void helpMessageIsSentForAValidAddressOnly() {
        PageSG sg = home();
        help(sg, "zly adres");
        assertEquals(sg.getString(R.string.Navi_send_mess_wrong), message());
        help(sg, "gosc@example.org");
        assertEquals(sg.getString(R.string.help_send_help), message());
        waitFor("the help message", () -> last(RecipesServer.running.outbox).contains("Wiadomość od gosc@example.org | Jak dodać zdjęcie?"));
    }

    @Test
    public void accountPanelShowsTheUserAndSignsOut() {
        PageSG sg = signIn(home(), "marek", "marek2024");
        // Opens the account panel, which shows the signed-in user's login, points and recipe
        // count.
        sg.runUser(null);
        Dialog panel = dialog();
        assertEquals("marek", ((TextView) panel.findViewById(R.id.textView33)).getText().toString());
        assertEquals("Punkty: 15", ((TextView) panel.findViewById(R.id.textView34)).getText().toString());
        assertEquals("Przepisy: 4", ((TextView) panel.findViewById(R.id.textView35)).getText().toString());
        assertNotNull(((ImageView) panel.findViewById(R.id.imageView66)).getDrawable());
        // Signing out reopens home with command 0 and clears the stored id.
        click(panel, R.id.button4);
        PageSG out = follow(sg, PageSG.class);
        assertEquals(0, out.getIntent().getIntExtra("command", -1));
        assertEquals(0, new MemoryUser(out).getId());
    }

    /**
     * Opens the account dialog, moves to the reminder dialog through button9, then types and sends
     * the address.
     */
    private static void remind(PageSG sg, String mail) {
        sg.runUser(null);
        click(dialog(), R.id.button9);
        Dialog d = dialog();
        type(d, R.id.editText, mail);
        click(d, R.id.button14);
    }

    private static void help(PageSG sg, String mail) {
        sg.runUser(null);
        click(dialog(), R.id.button10);
        Dialog d = dialog();
        type(d, R.id.editText27, mail);
        type(d, R.id.editText28, "Jak dodać zdjęcie?");
        click(d, R.id.button41);
    }

    private static String last(List<String> outbox) {
        // Locks the server object, the same lock its handlers are assumed to take when appending
        // mail. An empty outbox gives "", so waitFor keeps polling.
        synchronized (RecipesServer.running) {
            return outbox.isEmpty() ? "" : outbox.get(outbox.size() - 1);
        }
    }
}
