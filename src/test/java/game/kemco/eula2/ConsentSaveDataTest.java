/*
 * Tests the consent store kept for a game activity: consent entries held as one "key:value#"
 * string, stored pages and versions, a reset flag, and the choice of form language. Each test
 * builds a fresh activity with device qualifiers through the helper and then drives the store
 * through both its instance methods and its static readers. The static readers take the activity
 * and read what an instance saved, so the assertions check writes and reads against the same
 * activity. Language choice is checked against the device locale and against version lists that do
 * or do not contain it.
 */
package game.kemco.eula2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import game.kemco.utility.system;

/**
 * The consent store on a game activity. The two fallback languages are entries 663 and 3414 of
 * the hidden-string table, whose stand-in hands back the numbers as text.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentSaveDataTest {
    private static final String FALLBACK = "663";
    private static final String LAST_FALLBACK = "3414";

    /**
     * Qualifiers must be set before the activity is built so that its configuration, and so the
     * device locale the store reads, follows them.
     */
    private Activity game(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void consentStateKeepsOneEntryPerKeyNewestLast() {
        Activity game = game("en-rUS");
        consentSaveData consent = new consentSaveData(game);
        consent.SaveConsentState("a", "1");
        consent.SaveConsentState("b", "0");
        // Entries are appended in save order, each as key, colon, value and a closing '#', so two
        // saves give "a:1#b:0#".
        assertEquals("a:1#b:0#", consentSaveData.GetConsentData(game));
        consent.SaveConsentState("a", "0");
        // Saving an existing key drops its old entry and appends the new one at the end, so "a"
        // moves behind "b" and keeps one entry.
        assertEquals("b:0#a:0#", consentSaveData.GetConsentData(game));

        // GetConsent gives true for "a" even though its stored value is "0", and false for "c",
        // which was never saved.
        assertTrue(consent.GetConsent("a"));
        assertFalse(consent.GetConsent("c"));
        assertEquals("b:0", consent.GetConsentState("b"));
        assertEquals("a:0", consentSaveData.GetConsentData(game, "a"));
        // A key with no entry reads back as an empty string, not null.
        assertEquals("", consentSaveData.GetConsentData(game, "c"));

        consent.SaveConsentState("ab", "1");
        // Deletion matches by prefix: "a" removes both "a:0" and "ab:1", and the call returns true
        // because something was removed.
        assertTrue("every entry starting with the key goes", consent.delConsentState("a"));
        assertEquals("b:0#", consentSaveData.GetConsentData(game));
        // With no entry starting with "z" nothing changes and the call returns false.
        assertFalse(consent.delConsentState("z"));

        consentSaveData.consentStateReset(game);
        assertEquals("", consentSaveData.GetConsentData(game));
        // The reset clears the stored string, but an instance built before it still answers from
        // the entries it already holds; only a new instance sees the empty store.
        assertEquals("the instance keeps its copy", "b:0", consent.GetConsentState("b"));
        assertEquals("", new consentSaveData(game).GetConsentState("b"));
    }

    @Test
    public void pagesVersionsAndTheResetFlagAreStored() {
        Activity game = game("en-rUS");
        consentSaveData consent = new consentSaveData(game);
        // Pages are stored per language code, so reading the same page back needs the same code.
        consent.SaveConsentFormPage("<p>consent</p>", "en");
        consent.SavePPFormPage("<p>privacy</p>", "en");
        consent.SaveConsentFormVersion("3");
        consent.SavePPFormVersion("2");

        assertEquals("<p>consent</p>", consentSaveData.GetConsentPage(game, "en"));
        // A language with no saved page reads back as an empty string.
        assertEquals("", consentSaveData.GetConsentPage(game, "ja"));
        assertEquals("<p>privacy</p>", consentSaveData.GetPPPage(game, "en"));
        assertEquals("3", consentSaveData.GetConsentVersion(game));
        // Both version readers return the value saved by SaveConsentFormVersion, so either can be
        // used by callers.
        assertEquals("3", consentSaveData.GetConsentVersionData(game));
        assertEquals("2", consentSaveData.GetPPVersion(game));
        assertEquals("2", consentSaveData.GetConsentPPVersionData(game));

        // The reset flag reads false until SaveResetFlagON is called, and SaveResetFlagOFF turns
        // it back to false.
        assertFalse(consentSaveData.GetResetFlag(game));
        consentSaveData.SaveResetFlagON(game);
        assertTrue(consentSaveData.GetResetFlag(game));
        consentSaveData.SaveResetFlagOFF(game);
        assertFalse(consentSaveData.GetResetFlag(game));
    }

    @Test
    public void languageFollowsTheDeviceAndFallsBackInTurn() {
        Activity game = game("fr-rFR");
        assertEquals(Locale.FRANCE, system.getSystemLocal(game));
        // With no version list saved, the language is taken from the device locale, "fr" for
        // fr-rFR.
        assertEquals("fr", consentSaveData.GetLanguageData(game));

        consentSaveData consent = new consentSaveData(game);
        // A consent entry keyed "fr" does not count as a form language; the next assertion still
        // falls through to the last fallback.
        consent.SaveConsentState("fr", "1");
        consent.SaveConsentFormVersion("de:1#");
        // The version list "de:1#" holds neither "fr" nor the first fallback, so the choice falls
        // through to the last fallback.
        assertEquals(LAST_FALLBACK, consentSaveData.GetLanguageData(game));
        assertEquals(LAST_FALLBACK, consentSaveData.getLanguage(game));
        consent.SaveConsentFormVersion("de:1#" + FALLBACK + ":1#");
        // Once the first fallback appears in the list it wins over the last fallback, even though
        // the device language is still missing.
        assertEquals(FALLBACK, consentSaveData.GetLanguageData(game));
        assertEquals(FALLBACK, consentSaveData.getLanguage(game));
        consent.SaveConsentFormVersion("de:1#fr:2#");
        // With "fr" in the list the device language is chosen again, ahead of both fallbacks.
        assertEquals("fr", consentSaveData.GetLanguageData(game));
        assertEquals("fr", consentSaveData.getLanguage(game));
    }
}
