// A stand-in for the broker's trading server, for tests and demos: the settings it shares with
// the app. It reads the app's string resources (src/main/res/values/*.xml), so the password key
// (EN_KEY) and the news feed's tag names are one setting for both sides.
package stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppSettings {
    public final Map<String, String> strings = new HashMap<>();

    public AppSettings(String valuesDir) {
        File[] files = new File(valuesDir).listFiles();
        if (files == null) return;
        for (File f : files) {
            if (!f.getName().endsWith(".xml")) continue;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                Document doc = factory.newDocumentBuilder().parse(f);
                NodeList list = doc.getElementsByTagName("string");
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    strings.put(e.getAttribute("name"), e.getTextContent());
                }
            } catch (Exception e) {
                System.err.println("stub: skipped " + f + ": " + e.getMessage());
            }
        }
    }

    /** The app's string resource of this name, or the fallback while the app has none. */
    public String get(String name, String fallback) {
        String v = strings.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    /** AES/ECB/PKCS5Padding, key = first 16 bytes of the key's UTF-8 (zero-padded), Base64 text. */
    public static String decrypt(String base64, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, keySpec(key));
            return new String(c.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static SecretKeySpec keySpec(String key) {
        byte[] k = new byte[16];
        byte[] b = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, k, 0, Math.min(16, b.length));
        return new SecretKeySpec(k, "AES");
    }

    /** The server's password key: the app's EN_KEY setting. */
    public String key() {
        return get("EN_KEY", "");
    }
}
