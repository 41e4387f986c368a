/*
 * Feeds the README's json samples to ParserInitInfo and ParserPkgAgList and checks the parsed
 * fields. Each parser runs twice. doParser first reads a stream, as from a network answer, and
 * keeps the raw body for getJson. stringToJsonParser then parses that stored text again, and both
 * results must have the same toString. The last test shows that a package list with a non-zero
 * error_code is rejected while its code stays readable.
 */
package com.ellevio;

import com.ellevio.common.network.data.DataAD;
import com.ellevio.common.network.data.DataNTInitInfo;
import com.ellevio.common.network.data.DataNTPkgAgList;
import com.ellevio.common.network.data.DataSection;
import com.ellevio.common.network.parser.ParserInitInfo;
import com.ellevio.common.network.parser.ParserPkgAgList;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ParserTest extends AdTestBase {

    /** The README's n-th json sample body. */
    private static String readmeSample(int n) throws Exception {
        // Splitting at each "```json" line leaves the text before the first sample at index 0, so
        // sample n sits at n + 1 and ends at its closing ```.
        String[] parts = new String(Files.readAllBytes(Paths.get("README.md")), StandardCharsets.UTF_8).split("```json\n");
        return parts[n + 1].substring(0, parts[n + 1].indexOf("```"));
    }

    private static InputStream stream(String body) {
        return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void initInfoSampleParsesFromTheAnswerAndFromStoredText() throws Exception {
        String body = readmeSample(0);
        ParserInitInfo parser = new ParserInitInfo();
        // doParser returns true for an accepted answer. getResult must be cast to the parser's own
        // data type.
        assertTrue(parser.doParser(activity, stream(body)));
        DataNTInitInfo data = (DataNTInitInfo) parser.getResult();
        assertEquals("1", data.getPkg_target_use());
        assertEquals("60", data.getPkg_target_period());
        assertEquals("3600000", data.getConf_period());
        assertEquals("30", data.getAb_interval());
        assertEquals("https://adimg.adserver.example/sdk/M_PLUS/manjs/contents.html", data.getSdk_url());
        assertEquals("0", data.getSdk_isLog());
        // getJson keeps the body exactly as read, which is the text that stringToJsonParser parses
        // below.
        assertEquals(body, data.getJson());

        ParserInitInfo stored = new ParserInitInfo();
        stored.stringToJsonParser(data.getJson());
        // Equal toString output shows that the stored-text path gives the same data as the stream
        // path.
        assertEquals(data.toString(), stored.getResult().toString());
    }

    @Test
    public void packageListSampleParsesFromTheAnswerAndFromStoredText() throws Exception {
        String body = readmeSample(1);
        ParserPkgAgList parser = new ParserPkgAgList();
        assertTrue(parser.doParser(activity, stream(body)));
        DataNTPkgAgList data = (DataNTPkgAgList) parser.getResult();
        assertEquals(1, data.getListSection().size());
        DataSection section = (DataSection) data.getListSection().get(0);
        assertEquals("300", section.getSection_no());
        assertEquals(2, section.getListAD().size());
        // pkg_target_list comes back as an array of package names, and and_yn comes back as a
        // boolean.
        DataAD and = (DataAD) section.getListAD().get(0);
        assertEquals("11", and.getAd_group_no());
        assertArrayEquals(new String[]{"com.example.a", "com.example.b"}, and.getPkgTargetList());
        assertTrue(and.isAnd_yn());
        DataAD or = (DataAD) section.getListAD().get(1);
        assertEquals("1", or.getPkg_filter());
        assertFalse(or.isAnd_yn());
        assertEquals(body, data.getJson());

        ParserPkgAgList stored = new ParserPkgAgList();
        stored.stringToJsonParser(data.getJson());
        assertEquals(data.toString(), stored.getResult().toString());
    }

    @Test
    public void packageListWithAnErrorCodeIsNotAccepted() throws Exception {
        ParserPkgAgList parser = new ParserPkgAgList();
        // error_code "9" makes doParser return false, but getResult still holds the code.
        assertFalse(parser.doParser(activity, stream("{\"version\":\"1\",\"error_code\":\"9\"}")));
        assertEquals("9", ((DataNTPkgAgList) parser.getResult()).getError_code());
    }
}
