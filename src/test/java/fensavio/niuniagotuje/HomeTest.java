/*
 * Tests the home screen's suggested recipes and the recipe screen, using the test server. Card
 * titles are checked against the server's own JSON answer. Recipes are opened directly by rid
 * through recipe(). The picture test removes three images and puts them back in finally. The
 * helpers wait for containers to fill, because the app loads on background threads.
 */
package fensavio.niuniagotuje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

/** The start, the suggested recipes, and a recipe with its pictures and comments. */
public class HomeTest extends AppTest {

    @Test
    public void startShowsTheNewestRecipesWithPicturesAndABanner() {
        PageSG sg = home();
        homeLoaded(sg);
        // Gets the JSON the app itself reads, so expected titles come from the server data, not
        // constants.
        String newest = RecipesServer.running.api(Map.of("c", "2"));
        ViewGroup cards = (ViewGroup) sg.findViewById(R.id.frameLayout).getParent();
        for (int n = 0; n < 18; n++) {
            ViewGroup card = (ViewGroup) cards.getChildAt(n);
            String title = ((TextView) card.getChildAt(1)).getText().toString();
            // Card n must match the key name_(n+1); for example card 0 must appear as
            // "name_1":<title>.
            assertTrue(title, newest.contains("\"name_" + (n + 1) + "\":" + title));
            assertNotNull(((ImageView) card.getChildAt(0)).getDrawable());
        }
        // Once loading is done, the progress bar is gone and the banner is shown.
        assertEquals(View.GONE, sg.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(View.VISIBLE, sg.findViewById(R.id.frameLayoutsSgAds).getVisibility());
    }

    @Test
    public void tappingACardOpensThatRecipe() {
        PageSG sg = home();
        homeLoaded(sg);
        click(sg, R.id.frameLayout2);
        Recipts r = follow(sg, Recipts.class);
        TextView name = r.findViewById(R.id.textView20);
        // Names are shown in quotes, as in the next test, so more than two characters means the
        // real name has arrived.
        waitFor("the recipe", () -> name.getText().length() > 2);
        assertEquals(((TextView) sg.findViewById(R.id.textView4)).getText(), name.getText());
    }

    @Test
    public void recipeShowsItsStepsPicturesAndComments() {
        Recipts r = recipe("3");
        assertEquals("\"Spaghetti bolognese\"", ((TextView) r.findViewById(R.id.textView20)).getText().toString());
        assertEquals("makaron\nmięso mielone\npomidory\ncebula\nczosnek", ((TextView) r.findViewById(R.id.textView21)).getText().toString());
        assertEquals("Podsmaż mięso z cebulą.", ((TextView) r.findViewById(R.id.textView22)).getText().toString());
        assertNotNull(((ImageView) r.findViewById(R.id.imageView22)).getDrawable());
        assertNotNull(((ImageView) r.findViewById(R.id.imageView24)).getDrawable());
        // For this recipe, the imageView25 slot must be hidden.
        assertEquals(View.GONE, r.findViewById(R.id.imageView25).getVisibility());
        LinearLayout comment = comment(r, 0);
        assertEquals("\"marek\"", ((TextView) ((ViewGroup) comment.getChildAt(0)).getChildAt(0)).getText().toString());
        assertNotNull(((ImageView) ((ViewGroup) comment.getChildAt(0)).getChildAt(1)).getDrawable());
        assertEquals("Dodałem więcej czosnku.", ((TextView) ((ViewGroup) comment.getChildAt(1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void picturesThatCannotBeHadAreLeftOutAndTheRestShows() {
        Map<String, byte[]> images = RecipesServer.running.images;
        Map<String, byte[]> gone = new java.util.HashMap<>();
        // Removes two recipe pictures and an avatar to check that text still shows without them.
        for (String name : new String[] {RecipesServer.find(RecipesServer.running.recipes, "reciptsid", "22").get("picm"),
                RecipesServer.find(RecipesServer.running.recipes, "reciptsid", "3").get("picm"), "20240102120000marekavatar.png"}) {
            gone.put(name, images.remove(name));
        }
        try {
            homeLoaded(home());
            Recipts r = recipe("3");
            assertEquals("Podsmaż mięso z cebulą.", ((TextView) r.findViewById(R.id.textView22)).getText().toString());
            assertEquals("\"marek\"", ((TextView) ((ViewGroup) comment(r, 0).getChildAt(0)).getChildAt(0)).getText().toString());
        } finally {
            // Restores the images, so other tests see the full store.
            images.putAll(gone);
        }
    }

    static Recipts recipe(String rid) {
        android.content.Intent i = new android.content.Intent().putExtra("rid", rid);
        // The explicit class name lets Robolectric start Recipts with the rid extra.
        Recipts r = org.robolectric.Robolectric.buildActivity(Recipts.class,
                i.setClassName("fensavio.niuniagotuje", Recipts.class.getName())).setup().get();
        // The comment container becomes visible only after the recipe has loaded.
        waitFor("recipe " + rid, () -> r.findViewById(R.id.linearLayoutCommentContener).getVisibility() == View.VISIBLE);
        return r;
    }

    /** Row n of the comments, once they are shown: a left column (login, avatar, delete) and a right one. */
    static LinearLayout comment(Recipts r, int n) {
        ViewGroup list = r.findViewById(R.id.linearLayoutComment);
        // Waits until row n exists, since comments are added after the recipe has loaded.
        waitFor("comments", () -> list.getChildCount() > n);
        return (LinearLayout) list.getChildAt(n);
    }
}
