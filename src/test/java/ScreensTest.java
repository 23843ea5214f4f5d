/*
 * Drives the translation screen against a local HTTP service and through a refused connection, and
 * opens one help section. translate sets the form's first field and a language choice, presses OK
 * and waits for the result screen's title.
 */
import java.net.ServerSocket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScreensTest {
    private static String text(int item) {
        return ((StringItem) ((Form) Phone.current()).get(item)).getText();
    }

    private static void translate(String text) throws Exception {
        Phone.main.navigate(5);
        ((TextField) ((Form) Phone.current()).get(0)).setString(text);
        Phone.main.languageChoice.setSelectedIndex(1, true);
        Phone.command("OK");
        Phone.await("translation", () -> "Результат".equals(Phone.current().getTitle()));
    }

    @Test
    public void translatesThroughTheService() throws Exception {
        // All HTTP goes through the proxy at the port TranslationService.start returns, so the
        // test expects that service's answer: the text prefixed with "[en] ".
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + TranslationService.start(0));
        Phone.openFixture("tr");
        translate("hello мир");
        assertEquals("hello мир", text(0));
        assertEquals("\nTranslated as: ", text(1));
        assertEquals("\n   [en] hello мир", text(2));
        Phone.command("OK");
        assertEquals("[en] hello мир", ((TextBox) Phone.current()).getString());
        Phone.command("Назад");
        assertEquals("Перевод", Phone.current().getTitle());
        assertEquals("", Phone.main.translatedText);

        // Opening and then closing a server socket yields a local port with no listener, so the
        // next request is refused and the result shows the ConnectException.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        translate("hello");
        assertTrue(text(0), text(0).contains("java.net.ConnectException"));
    }

    @Test
    public void showsAHelpSection() throws Exception {
        Phone.openFixture("help");
        Phone.select("Помощь");
        Phone.select("Горячие клавиши");
        assertEquals("Горячие клавиши", Phone.current().getTitle());
        assertEquals(HelpText.sectionTexts[2], text(0));
    }
}
