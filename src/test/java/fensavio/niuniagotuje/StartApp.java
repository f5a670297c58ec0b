package fensavio.niuniagotuje;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start example: the host's part of starting the app. It starts the server stand-in, builds
 * the launcher activity Mine_Ads, follows it to PageSG and prints the suggested recipes shown.
 * Run with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        PageSG sg = home();
        homeLoaded(sg);
        ViewGroup cards = (ViewGroup) sg.findViewById(R.id.frameLayout).getParent();
        System.out.println("Niunia gotuje - suggested recipes:");
        for (int n = 0; n < cards.getChildCount(); n++) {
            ViewGroup card = (ViewGroup) cards.getChildAt(n);
            if (card.getVisibility() == View.VISIBLE) {
                ImageView picture = (ImageView) card.getChildAt(0);
                TextView title = (TextView) card.getChildAt(1);
                System.out.println((n + 1) + ". " + title.getText() + "  picture: " + (picture.getDrawable() != null ? "set" : "none"));
            }
        }
    }
}
