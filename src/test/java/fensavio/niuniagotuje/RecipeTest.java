/*
 * Exercises the recipe screens reached from the signed-in user's dialog: the add form, and the
 * my-recipes list with its delete and edit buttons. adminPanel signs in and presses a dialog
 * button to reach a screen. myRecipes waits for the list, and row builds the list row for a named
 * recipe so that its buttons can be clicked. Results are checked on screen and in
 * RecipesServer.running, whose recipe maps reciptData rewrites on each add or change.
 */
package fensavio.niuniagotuje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Adding a recipe, the list of my recipes, deleting one and editing one. */
public class RecipeTest extends AppTest {

    @Test
    public void addedRecipeIsStoredWithItsPictureAndShownFirstAtHome() throws Exception {
        PageAddRecipts add = adminPanel("niunia", "gotuje123", R.id.button, PageAddRecipts.class);
        fill(add, "Racuchy z jabłkami");
        pick(add, R.id.button22);
        click(add, R.id.button23);
        PageSG sg = follow(add, PageSG.class);
        assertEquals(sg.getString(R.string.Sg_mess_add_recipt), message());
        Map<String, String> r = RecipesServer.find(RecipesServer.running.recipes, "name", "Racuchy z jabłkami");
        // The owner is the signed-in account's id, which the test expects to be 1 for niunia.
        assertEquals("1", r.get("masterid"));
        assertEquals("mąka,jabłka,mleko", r.get("recipt"));
        assertEquals("Usmaż racuchy.", r.get("step1"));
        // fill typed a second step but left spinner6 at position 1; reciptData keeps step n only
        // when n is within the sent step count and its text is non-empty, so step2 is absent.
        assertNull(r.get("step2"));
        // For a file name not yet stored, picture() puts the upload's tag in front, here a
        // 14-digit timestamp, giving a name such as a timestamp followed by potrawa and .png; the
        // name is passed as the message so that a failure shows it.
        assertTrue(r.get("picm"), r.get("picm").matches("\\d{14}potrawa.*\\.png"));
        // UploadFile stored the bytes under ids + filename, and this lookup succeeds only if that
        // equals the tagged name.
        assertNotNull(RecipesServer.running.images.get(r.get("picm")));
        homeLoaded(sg);
        // Home suggestions come from api case 2, sorted by reciptsid from highest to lowest;
        // nextId gave the new recipe the highest id, so its quoted title comes first.
        assertEquals("\"Racuchy z jabłkami\"", ((TextView) sg.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void addFormChecksStopAtTheFirstMistake() throws Exception {
        PageAddRecipts add = adminPanel("niunia", "gotuje123", R.id.button, PageAddRecipts.class);
        fill(add, "Zupa");
        click(add, R.id.button23);
        // With fill's values and no main picture, the save is refused with Add_rec_mes01.
        assertEquals(add.getString(R.string.Add_rec_mes01), message());
        type(add, R.id.editText14, "Zupa bez zdjęcia");
        // Gallery.lost is static, so the finally resets it even if pick throws; otherwise it would
        // stay set for later tests in the same class loader.
        Gallery.lost = true;
        try {
            pick(add, R.id.button22);
        } finally {
            Gallery.lost = false;
        }
        click(add, R.id.button23);
        // After the name change and a picture pick that comes back lost, the refusal is
        // Add_rec_mes03, and neither attempt has started a screen.
        assertEquals(add.getString(R.string.Add_rec_mes03), message());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void myRecipesListsTheUsersRecipesWithThumbnails() {
        PageMyRecipts mine = myRecipes();
        ListView list = mine.findViewById(R.id.listView);
        // own() filters the stored recipes for masterid 1 in list order, the same order in which
        // api case 5 answers, so row 0 is the first of them.
        assertEquals(own("1").size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(own("1").get(0).get("name"), ((TextView) row.findViewById(R.id.textView57)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imageView102)).getDrawable());
    }

    @Test
    public void userWithoutRecipesIsSentHomeWithAMessage() {
        // Builds the page directly with userId 3, an account the test expects to own no recipes.
        // api case 5 then answers with a single entry whose ids is 0, and the page returns home
        // with a message.
        Intent i = new Intent().setClassName("fensavio.niuniagotuje", PageMyRecipts.class.getName()).putExtra("userId", 3);
        PageMyRecipts mine = Robolectric.buildActivity(PageMyRecipts.class, i).setup().get();
        PageSG sg = follow(mine, PageSG.class);
        assertEquals(sg.getString(R.string.Sg_mess_account_dont_have_recipts), message());
    }

    @Test
    public void deletingARecipeAsksFirstThenRemovesIt() {
        PageMyRecipts mine = myRecipes();
        View row = row(mine, "Kompot z jabłek");
        click(row, R.id.button35);
        // The confirm dialog names the recipe in quotes before anything is deleted.
        assertTrue(((TextView) dialog().findViewById(R.id.textView60)).getText().toString().contains("\"Kompot z jabłek\""));
        click(dialog(), R.id.button37);
        PageSG sg = follow(mine, PageSG.class);
        assertEquals(sg.getString(R.string.Sg_mess_del_recipt), message());
        // deleterecipts removes the recipe only when the sent userid owns it, and it also drops
        // the recipe's comments; the wait lets the request finish after PageSG has opened.
        waitFor("the delete", () -> RecipesServer.find(RecipesServer.running.recipes, "reciptsid", "11") == null);
    }

    @Test
    public void editedRecipeKeepsItsTagAndGetsTheNewNameAndPicture() throws Exception {
        // The stored map is changed in place before the editor asks for it, so api case 1 answers
        // recipe 2 with a tenth step.
        RecipesServer.find(RecipesServer.running.recipes, "reciptsid", "2").put("step10", "Podawaj ze śmietaną.");
        byte[] step1 = RecipesServer.running.images.get("20240202100000step2_1.jpg");
        PageMyRecipts mine = myRecipes();
        click(row(mine, "Pierogi ruskie"), R.id.button34);
        PageEditRecipts edit = follow(mine, PageEditRecipts.class);
        EditText name = edit.findViewById(R.id.editText14);
        // The editor fills its fields only after the recipe arrives, so these fields are polled
        // rather than read at once.
        waitFor("the recipe", () -> name.getText().toString().equals("Pierogi ruskie"));
        EditText step10 = edit.findViewById(R.id.editText25);
        waitFor("step 10", () -> step10.getText().toString().equals("Podawaj ze śmietaną."));
        // With step10 present, spinner6 opens at position 10.
        assertEquals(10, ((Spinner) edit.findViewById(R.id.spinner6)).getSelectedItemPosition());
        assertEquals("Lep i gotuj pierogi.", ((EditText) edit.findViewById(R.id.editText18)).getText().toString());
        click(edit, R.id.imageView91);
        name.setText("Pierogi ruskie z cebulką");
        pick(edit, R.id.button22);
        click(edit, R.id.checkBox4);
        click(edit, R.id.button23);
        PageSG sg = follow(edit, PageSG.class);
        assertEquals(sg.getString(R.string.Sg_mess_chan_recipt), message());
        Map<String, String> r = RecipesServer.find(RecipesServer.running.recipes, "reciptsid", "2");
        assertEquals("Pierogi ruskie z cebulką", r.get("name"));
        // The new main picture keeps the recipe's existing tag 20240202100000 rather than a fresh
        // timestamp.
        assertTrue(r.get("picm"), r.get("picm").matches("20240202100000potrawa.*\\.png"));
        assertNotNull(RecipesServer.running.images.get(r.get("picm")));
        // picture() keeps a name that images already holds, so pic1 keeps its stored name.
        assertEquals("20240202100000step2_1.jpg", r.get("pic1"));
        assertEquals("Podawaj ze śmietaną.", r.get("step10"));
        // The bytes under that unchanged name are different, so an upload replaced them in place:
        // UploadFile puts by name over the old entry.
        assertFalse(Arrays.equals(step1, RecipesServer.running.images.get("20240202100000step2_1.jpg")));
    }

    /**
     * Signs in, opens the user dialog and presses button; in this class R.id.button leads to the
     * add form and R.id.button2 to my recipes.
     */
    private static <T extends Activity> T adminPanel(String login, String password, int button, Class<T> type) {
        PageSG sg = signIn(home(), login, password);
        sg.runUser(null);
        click(dialog(), button);
        return follow(sg, type);
    }

    private static PageMyRecipts myRecipes() {
        PageMyRecipts mine = adminPanel("niunia", "gotuje123", R.id.button2, PageMyRecipts.class);
        // The list loads asynchronously and counts as ready once it is visible.
        waitFor("my recipes", () -> mine.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        return mine;
    }

    private static View row(PageMyRecipts mine, String name) {
        ListView list = mine.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items compare equal to recipe names; a name that is not in the list fails
            // the test with that name as the message.
            if (list.getAdapter().getItem(i).equals(name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(name);
    }

    private static void click(View row, int id) {
        // Looks the id up inside a list row or dialog view rather than an activity, then clicks it
        // through AppTest.
        AppTest.click(row.findViewById(id));
    }

    /** Everything the add form needs but the main picture. */
    private static void fill(PageAddRecipts add, String name) {
        type(add, R.id.editText14, name);
        type(add, R.id.editText15, "mąka,jabłka,mleko");
        ((Spinner) add.findViewById(R.id.spinner3)).setSelection(4);
        ((Spinner) add.findViewById(R.id.spinner4)).setSelection(1);
        ((Spinner) add.findViewById(R.id.spinner5)).setSelection(2);
        ((Spinner) add.findViewById(R.id.spinner6)).setSelection(1);
        type(add, R.id.editText16, "Usmaż racuchy.");
        // This text goes into a step past the chosen step count; the first test checks that it is
        // not stored.
        type(add, R.id.editText17, "Ten etap nie jest wybrany.");
        click(add, R.id.checkBox4);
    }

    private static List<Map<String, String>> own(String userId) {
        // Uses the same masterid filter as api case 5 and keeps stored order.
        return RecipesServer.running.recipes.stream().filter(r -> r.get("masterid").equals(userId)).toList();
    }
}
