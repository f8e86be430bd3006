/*
 * Tests XmlWriter writing into a StringWriter, with two prefixes declared: "a" and "b". The shared
 * calls in writeDocument are checked in both the indented and the flat layout. Calls made in the
 * wrong state, or with an undeclared namespace, are checked for the exception type they raise. The
 * static escaping and date helpers are checked on their own.
 */
package net.galbenia.ensemble.catalog.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import net.galbenia.ajax.internal.util.XmlNamespaceContext;
import net.galbenia.ensemble.catalog.internal.XmlWriter.XmlWriterException;

import org.junit.Test;

public class XmlWriterTest {
    private static final String A = "urn:a";
    private static final String B = "urn:b";

    private final StringWriter out = new StringWriter();
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh writer and an
     * empty buffer.
     */
    private final XmlWriter writer;

    public XmlWriterTest() {
        XmlNamespaceContext namespaces = new XmlNamespaceContext();
        namespaces.addNamespace("a", A);
        namespaces.addNamespace("b", B);
        writer = new XmlWriter(out, namespaces);
    }

    private void writeDocument() {
        writer.startElement(A, "root");
        writer.startElement(A, "item");
        // An empty namespace writes the name without a prefix, as id="1" in the expected output.
        writer.writeAttribute("", "id", "1");
        writer.writeAttribute(B, "kind", "x<y");
        writer.writeSimpleElement(B, "text", "a & b");
        // An empty value with the attribute pair a="2" yields the self-closing <empty a="2"/>.
        writer.writeSimpleElement("", "empty", "", "a", "2");
        // A null value writes nothing, so no none element appears in either expected output.
        writer.writeSimpleElement(A, "none", null);
        writer.endAll();
    }

    @Test
    public void writesADocument() {
        writeDocument();
        String n = System.lineSeparator();
        // With formatting on, the second namespace declaration goes on its own line after two tabs
        // and a space, and each nesting level indents by one tab.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + n
                + "<a:root xmlns:a=\"urn:a\"" + n + "\t\t xmlns:b=\"urn:b\">" + n
                + "\t<a:item id=\"1\" b:kind=\"x&lt;y\">" + n
                + "\t\t<b:text>a &amp; b</b:text>" + n
                + "\t\t<empty a=\"2\"/>" + n
                + "\t</a:item>" + n
                + "</a:root>" + n, out.toString());
    }

    @Test
    public void writesADocumentUnformatted() {
        writer.setFormated(false);
        writeDocument();
        // Without formatting, only the declaration is followed by a line break, and none follows
        // the closing root tag.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.lineSeparator()
                + "<a:root xmlns:a=\"urn:a\" xmlns:b=\"urn:b\"><a:item id=\"1\" b:kind=\"x&lt;y\">"
                + "<b:text>a &amp; b</b:text><empty a=\"2\"/></a:item></a:root>", out.toString());
    }

    @Test
    public void refusesCallsOutOfOrder() {
        writer.startElement(A, "root");
        writer.startElement(A, "child");
        writer.endElement();
        // The child is closed, and root's start tag was closed when child began, so no start tag
        // is open to take an attribute.
        assertFails(XmlWriterException.Type.BadState, () -> writer.writeAttribute("", "id", "1"));
        // Fails while root, not text, is the open element.
        assertFails(XmlWriterException.Type.BadState, () -> writer.endElement("text"));
        XmlWriter empty = new XmlWriter(new StringWriter(), new XmlNamespaceContext());
        assertFails(XmlWriterException.Type.BadState, () -> empty.endElement());
        // urn:c was never added to the namespace context, so no prefix can be found for it.
        assertFails(XmlWriterException.Type.UnknownNamespace, () -> writer.startElement("urn:c", "x"));
    }

    private static void assertFails(XmlWriterException.Type type, Runnable call) {
        try {
            call.run();
            fail("expected " + type);
        } catch (XmlWriterException e) {
            // The test also fails when another XmlWriterException type is thrown; other exceptions
            // pass straight out of the test.
            assertEquals(type, e.getType());
        }
    }

    @Test
    public void encodesEntitiesAndDates() {
        assertEquals("&quot;&lt;a&gt;&amp;&apos;b", XmlWriter.xmlEncode("\"<a>&'b"));
        assertNull(XmlWriter.xmlEncode(null));
        long millis = 1234567890000L;
        // The pattern "xxx" always writes the offset as +hh:mm, so in a zone at UTC the string
        // ends in "+00:00", not "Z".
        assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")
                .format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())),
                XmlWriter.toXmlString(new Date(millis)));
    }
}
