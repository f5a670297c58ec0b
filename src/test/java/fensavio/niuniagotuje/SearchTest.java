/*
 * Runs searches from the home page's search dialog and checks the results page. It also checks the
 * result flags of one ConnectMainServer reused for several requests. search() sets the type and
 * cuisine spinners and the ingredient text, presses button13 and follows to PageFind. Results come
 * from api case 3, which requires every comma-separated ingredient and answers a single entry
 * named 0 when nothing matches.
 */
package fensavio.niuniagotuje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Search by type, cuisine and ingredients. */
public class SearchTest extends AppTest {

    @Test
    public void searchByTypeAndIngredientListsTheMatchesAndOpensOne() {
        PageSG sg = home();
        PageFind find = search(sg, 1, 0, "jajka");
        LinearLayout list = find.findViewById(R.id.linearLayout1);
        waitFor("results", () -> list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(title(list, i).getText().toString());
        }
        // Case 3 lists matches in stored order, so the expected titles keep that order.
        assertEquals(List.of("\"Jajecznica na maśle\"", "\"Pancakes\""), names);
        title(list, 1).performClick();
        Recipts r = follow(find, Recipts.class);
        // Clicking the second card's title opens Recipts with that recipe's id, 18, as the rid
        // extra.
        assertEquals("18", r.getIntent().getStringExtra("rid"));
    }

    @Test
    public void nothingFoundSaysSoAndGoesHome() {
        PageFind find = search(home(), 0, 2, "kawior");
        waitFor("not found", () -> find.findViewById(R.id.textView61).getVisibility() == View.VISIBLE);
        // On an empty result the progress bar is gone and the not-found text is shown before the
        // page goes home.
        assertEquals(View.GONE, find.findViewById(R.id.progressBar).getVisibility());
        follow(find, PageSG.class);
    }

    @Test
    public void aReusedConnectionStartsEachRequestAnew() {
        ConnectMainServer s = new ConnectMainServer();
        s.generateSourceScript("3");
        waitFor("the recipe", s::checkIsRimg);
        s.getFindRecipt("0", "2", "kawior");
        // Each new request clears the flags it reports through, so the flag set by the previous
        // answer already reads false.
        assertFalse(s.checkIsRimg());
        waitFor("nothing found", s::checkIsFindFalse);
        s.getFindRecipt("1", "0", "jajka");
        assertFalse(s.checkIsFindFalse());
        waitFor("the results", s::checkIsRimg);
        s.generateSourceScript("4");
        assertFalse(s.checkIsRimg());
        waitFor("the second recipe", s::checkIsRimg);
        assertEquals("Sałatka grecka", s.getRecipts().name);
        s.getUserInfo("niunia", "gotuje123");
        waitFor("the user", s::checkGetUser);
        s.getUserInfo("niunia", "zle-haslo");
        // A wrong password gets null from case 4, and the flag set by the good sign-in is cleared
        // as soon as the request is sent.
        assertFalse(s.checkGetUser());
    }

    static PageFind search(PageSG sg, int type, int kind, String ingredients) {
        sg.runFind(null);
        Dialog d = dialog();
        ((Spinner) d.findViewById(R.id.spinner)).setSelection(type);
        ((Spinner) d.findViewById(R.id.spinner2)).setSelection(kind);
        type(d, R.id.editText5, ingredients);
        click(d, R.id.button13);
        return follow(sg, PageFind.class);
    }

    /** A result card: frame, card frame, column whose second view is the title. */
    static TextView title(LinearLayout list, int n) {
        ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(n)).getChildAt(0)).getChildAt(0);
        return (TextView) column.getChildAt(1);
    }
}
