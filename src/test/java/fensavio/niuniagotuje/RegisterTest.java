/*
 * Opens PageRegister from the sign-in dialog's register button and fills it with form(). Each test
 * submits with button15, then checks the message, whether the form stays or the app moves on, and
 * what RecipesServer stored or mailed. The server's /SUser builds the record from the posted
 * fields, and mails sent through /SendEmail are appended to outbox.
 */
package fensavio.niuniagotuje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;

import java.util.Map;

import org.junit.Test;

/** Registering, with the form's checks and a taken login. */
public class RegisterTest extends AppTest {

    @Test
    public void registrationStoresTheUserWithTheAvatarAndMailsThem() throws Exception {
        PageRegister reg = form("ola", true);
        click(reg, R.id.button15);
        PageSG sg = follow(reg, PageSG.class);
        assertEquals(sg.getString(R.string.registery_ok), message());
        Map<String, String> u = RecipesServer.find(RecipesServer.running.users, "login", "ola");
        assertEquals("ola@poczta.example", u.get("email"));
        // updateDate(1995, 4, 10) takes DatePicker's zero-based month, so 4 is May and the stored
        // age is 19950510.
        assertEquals("19950510", u.get("age"));
        assertEquals("K", u.get("gender"));
        assertEquals("2", u.get("permision"));
        // /SUser sets status to 0 itself; it is not taken from the form.
        assertEquals("0", u.get("status"));
        // userData joins the posted timestamp and file name, here 14 digits followed by ola and
        // avatar.png.
        assertTrue(u.get("photo").matches("\\d{14}olaavatar.png"));
        assertNotNull(RecipesServer.running.images.get(u.get("photo")));
        // The mail may arrive after the screen changes, so outbox is polled. sendEmail's default
        // branch looks the login up and writes the user's address after do: and the com code after
        // it.
        waitFor("the registration mail", () -> String.join("\n", RecipesServer.running.outbox).contains("do: ola@poczta.example | com=1"));
    }

    @Test
    public void formChecksStopAtTheFirstMistake() throws Exception {
        PageRegister reg = form("ab", false);
        click(reg, R.id.button15);
        assertEquals(reg.getString(R.string.wrong_login_leght), message());
        type(reg, R.id.editText2, "adam");
        // Two clicks leave the agreement box unticked, as form("ab", false) left it, so once the
        // login is valid the refusal concerns the agreement.
        click(reg, R.id.checkBox3);
        click(reg, R.id.checkBox3);
        click(reg, R.id.button15);
        assertEquals(reg.getString(R.string.wrong_agree), message());
        assertNull(shadowOf(reg).getNextStartedActivity());
        // After a refusal the form's scroll view is still visible.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.scrollView5).getVisibility());
    }

    @Test
    public void takenLoginIsRefusedAndTheFormComesBack() throws Exception {
        PageRegister reg = form("marek", true);
        click(reg, R.id.button15);
        assertEquals(reg.getString(R.string.Registery_ligin_exist), message());
        // The form is hidden while the check runs, so it is polled until it is visible again.
        waitFor("the form", () -> reg.findViewById(R.id.scrollView5).getVisibility() == View.VISIBLE);
        // No record carries marek's new email, so the taken login added no user.
        assertNull(RecipesServer.find(RecipesServer.running.users, "email", "marek@poczta.example"));
    }

    @Test
    public void addingAUserReportsSuccess() {
        UserConnect u = new UserConnect();
        u.addNewUser("20241217120000", "ela", "Elżbieta", "Nowak", "elaavatar.png", "K", "19900101",
                "ela@poczta.example", "", "", "", "tajne123", "2");
        // waitFor polls the no-argument addNewUser overload on the same instance until it reports
        // success.
        waitFor("the new user", u::addNewUser);
        assertNotNull(RecipesServer.find(RecipesServer.running.users, "login", "ela"));
    }

    /** The registration form from the sign-in dialog, filled in for login, the agreement ticked or not. */
    static PageRegister form(String login, boolean agree) throws Exception {
        PageSG sg = home();
        sg.runUser(null);
        click(dialog(), R.id.button8);
        PageRegister reg = follow(sg, PageRegister.class);
        type(reg, R.id.editText2, login);
        type(reg, R.id.editText3, "Aleksandra");
        type(reg, R.id.editText7, "Nowicka");
        ((DatePicker) reg.findViewById(R.id.datePicker)).updateDate(1995, 4, 10);
        pick(reg, R.id.button18);
        type(reg, R.id.editText8, login + "@poczta.example");
        type(reg, R.id.editText11, "Toruń");
        type(reg, R.id.editText12, "tajne123");
        type(reg, R.id.editText13, "tajne123");
        click(reg, R.id.radioButton);
        if (agree) {
            // The box starts unticked, so it is ticked only when agree is set.
            click(reg, R.id.checkBox3);
        }
        return reg;
    }
}
