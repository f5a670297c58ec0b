/*
 * Tests comments on the recipe screen. A signed-in user's comment reloads the same recipe and is
 * stored on the server. A signed-out user gets a prompt and no reload. The recipe owner sees a
 * delete button on another user's comment, and a user who is neither author nor owner sees none.
 */
package fensavio.niuniagotuje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

/** Adding a comment, deleting one, and who may do which. */
public class CommentTest extends AppTest {

    @Test
    public void signedInUserAddsACommentAndSeesItAfterTheReload() {
        signIn(home(), "marek", "marek2024");
        Recipts r = HomeTest.recipe("4");
        type(r, R.id.editText26, "Bardzo dobra sałatka");
        click(r, R.id.button38);
        // Sending the comment starts a new Recipts screen for the same rid.
        Recipts reloaded = follow(r, Recipts.class);
        assertEquals(r.getString(R.string.Comment_allert_mes_03), message());
        assertEquals("4", reloaded.getIntent().getStringExtra("rid"));
        // Checks the server's own answer, not the screen, to prove the comment was stored.
        assertTrue(RecipesServer.running.api(java.util.Map.of("c", "6", "o", "4")).contains("Bardzo dobra sałatka"));
    }

    @Test
    public void signedOutUserIsAskedToSignIn() {
        Recipts r = HomeTest.recipe("4");
        type(r, R.id.editText26, "Anonim");
        click(r, R.id.button38);
        assertEquals(r.getString(R.string.Comment_allert_mes_04), message());
        // No started activity proves that nothing reloaded.
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void recipeOwnerDeletesAnotherUsersComment() {
        signIn(home(), "niunia", "gotuje123");
        Recipts r = HomeTest.recipe("1");
        assertNotNull(RecipesServer.find(RecipesServer.running.comments, "ids", "1"));
        Button delete = deleteButton(HomeTest.comment(r, 0));
        assertEquals(r.getString(R.string.Add_coment_butoom), delete.getText().toString());
        delete.performClick();
        follow(r, Recipts.class);
        assertEquals(r.getString(R.string.Comment_allert_mes_01), message());
        assertNull(RecipesServer.find(RecipesServer.running.comments, "ids", "1"));
    }

    @Test
    public void neitherAuthorNorOwnerGetsADeleteButton() {
        signIn(home(), "tomek", "tomek2024");
        Recipts r = HomeTest.recipe("3");
        assertNull(deleteButton(HomeTest.comment(r, 0)));
    }

    /**
     * A row's left column has a third child only when the delete button is shown, and that child
     * is the button; otherwise this returns null.
     */
    static Button deleteButton(ViewGroup row) {
        ViewGroup left = (ViewGroup) row.getChildAt(0);
        return left.getChildCount() == 3 ? (Button) left.getChildAt(2) : null;
    }
}
