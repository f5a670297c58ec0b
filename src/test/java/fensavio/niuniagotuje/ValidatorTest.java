/*
 * Calls Validator's checks directly, without any activity, on inputs that must pass and inputs
 * that must fail.
 */
package fensavio.niuniagotuje;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The patterns the forms rest on. */
public class ValidatorTest {
    private final Validator v = new Validator();

    @Test
    public void mailNeedsAUserADomainAndALetterEnding() {
        assertTrue(v.checkMail("ola+przepisy.nowak@poczta-1.example.pl"));
        assertFalse(v.checkMail("ola@poczta"));
        // A domain ending in a digit is refused even after a dot.
        assertFalse(v.checkMail("ola@poczta.p1"));
        assertFalse(v.checkMail("ola nowak@poczta.pl"));
    }

    @Test
    public void loginIsLettersAndDigitsOnly() {
        assertTrue(v.checkLogin("Niunia2024"));
        assertFalse(v.checkLogin("niunia_2024"));
        assertFalse(v.checkLogin("żaba"));
    }

    @Test
    public void namesAndTextsTakePolishLettersAndPunctuationButNoMarkup() {
        assertTrue(v.checkPerson("Żaneta Łęcka-Ślusarz"));
        assertTrue(v.checkMess("Dodaj 2 łyżki mąki (ok. 50%), wymieszaj!"));
        assertFalse(v.checkMess("<b>sól</b>"));
        assertTrue(v.checkString("Gdańsk"));
        // checkString refuses the space in a two-word town name.
        assertFalse(v.checkString("Nowy Sącz"));
        assertTrue(v.checkFisN("tajne123", "tajne123"));
        // checkFisN compares the two strings with case counting, so one capital letter is enough
        // to fail.
        assertFalse(v.checkFisN("tajne123", "Tajne123"));
    }
}
