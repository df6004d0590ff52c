/*
 * Checks the StringUtils conversions the screens apply to Gson-parsed JSON maps, stored media
 * references and request signing. Each test pins results for fixed inputs, so a change in any
 * conversion shows here first.
 */
package cn.melnotec.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Map;

/** The conversions the screens apply to parsed JSON maps, media references, and request signing. */
public class StringUtilsTest {

    @Test
    public void convertsGsonMapValues() {
        // Gson turns every JSON number in a raw Map into a Double, so Total arrives as 3.0 and
        // userid as 12.0; the asserts require whole values without a fraction, while 9.5 stays as
        // it is.
        Map<?, ?> map = new Gson().fromJson("{\"Total\":3,\"userid\":12,\"price\":9.5,\"code\":\"200\",\"n\":\"4\"}", Map.class);
        assertEquals(3, StringUtils.toInt(map.get("Total")));
        assertEquals(4, StringUtils.toInt(map.get("n")));
        assertEquals(3, StringUtils.toInt("3.0"));
        // An absent key gives null, which toInt maps to 0 and toString to "".
        assertEquals(0, StringUtils.toInt(map.get("missing")));
        assertEquals("12", StringUtils.toString(map.get("userid")));
        assertEquals("9.5", StringUtils.toString(map.get("price")));
        assertEquals("200", StringUtils.toString(map.get("code")));
        assertEquals("", StringUtils.toString(map.get("missing")));
    }

    @Test
    public void turnsStoredMediaIntoUrls() {
        // A "hash,key" reference keeps only the part after the comma, appended to the media host.
        assertEquals("http://media.example/android_dadagrowth_1.mp3", StringUtils.getImgUrl("Fh3x,android_dadagrowth_1.mp3"));
        assertEquals("http://media.example/a.png", StringUtils.getImgUrl("a.png"));
        // For a JSON array of references, the first element's key is used.
        assertEquals("http://media.example/b.png", StringUtils.getImgUrl("[\"h1,b.png\",\"h2,c.png\"]"));
        assertEquals("https://x.example/i.png", StringUtils.getImgUrl("https://x.example/i.png"));
        assertEquals("", StringUtils.getImgUrl(null));
    }

    @Test
    public void signIsTheMd5OfItsKeyAndTimestamp() {
        // what the backend checks: md5 hex of the appkey sent beside the sign, then the timestamp
        assertEquals("51f0749395f8b08a3d3fc24e4546d879", StringUtils.createSign("1700000000000"));
        // A fixed timestamp pins the exact digest; the next lines show that a different timestamp
        // changes the sign.
        assertEquals("32782512dfbda59aeb4194e1ac09846f", StringUtils.createSign2("1700000000000"));
        String timestamp = StringUtils.createTimestamp();
        assertNotEquals(StringUtils.createSign(timestamp), StringUtils.createSign(timestamp + "1"));
    }
}
