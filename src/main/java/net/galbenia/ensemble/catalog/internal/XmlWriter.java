/*
 * Writes an XML document to a stream one call at a time, keeping a stack with one ElementWriter
 * for each open element. The constructor writes the prologue; startElement writes "<name" and
 * leaves the start tag open so writeAttribute can add to it, and starting a child or ending the
 * element finishes that tag. The root element also gets an xmlns declaration for every prefix in
 * the namespace context. Calls must nest properly and attributes must come before any child; a
 * call out of order raises XmlWriterException with type BadState. endAll closes whatever is still
 * open, then flushes and closes the underlying writer.
 */
package net.galbenia.ensemble.catalog.internal;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Date;
import java.util.Stack;

import net.galbenia.ajax.internal.util.XmlNamespaceContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XmlWriter {
    /**
     * Lifecycle of one element: New until writeOpen, InnerElement while attributes may still be
     * added, Element once a child has finished the start tag, Closed after its end is written.
     */
    private enum ElementWriterState {
        New, // nothing written yet
        InnerElement, // '<elem key=v'
        Element, // '<elem k=v>'
        Closed, // '<elem k=v .../>'
    }

    /**
     * Unchecked, and it carries no message or cause, so callers can tell failures apart only
     * through getType().
     */
    public static class XmlWriterException extends RuntimeException {
        enum Type {
            BadState, // call made in the wrong element state
            IO, // IOException
            UnknownNamespace, // no prefix known for the namespace
        }

        private final Type type;

        public XmlWriterException(Type type) {
            super();
            this.type = type;
        }

        public Type getType() {
            return type;
        }
    }

    private static final String XML_INIT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * SimpleDateFormat is not thread-safe, so each of these shared formats is used only while
     * holding its own lock below; both format in the JVM default time zone.
     */
    private static final DateFormat XML_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateFormat XML_TIMEZONE_FORMAT = new SimpleDateFormat("Z");
    private static final Object XML_DATE_LOCK = new Object();
    private static final Object XML_TIMEZONE_LOCK = new Object();

    private static final String INDENT = "\t";
    private static final Log LOG = LogFactory.getLog(XmlWriter.class);

    private final Writer writer;
    private final XmlNamespaceContext namespaces;

    private Stack<ElementWriter> writerStack = new Stack<ElementWriter>();
    private boolean isIndent = true;
    /**
     * Empty when formatting is off; the prologue, start tags and end tags all append this value.
     */
    private String newLine = System.getProperty("line.separator");

    static {
        XML_DATE_FORMAT.setLenient(false);
        XML_TIMEZONE_FORMAT.setLenient(false);
    }

    /**
     * Wraps the stream in a UTF-8 writer to match the encoding declared in the prologue; output is
     * buffered and reaches the stream only when endAll flushes it.
     */
    public XmlWriter(OutputStream writer, XmlNamespaceContext namespaces) throws UnsupportedEncodingException {
        this.namespaces = namespaces;
        this.writer = new BufferedWriter(new OutputStreamWriter(writer, "UTF-8"));

        // The prologue uses newLine as it is now, so a later setFormated(false) does not remove
        // the line break after it.
        writePrologue();
    }

    /**
     * The prologue declares UTF-8 whatever encoding the given Writer actually uses.
     */
    public XmlWriter(Writer writer, XmlNamespaceContext namespaces) {
        this.namespaces = namespaces;
        this.writer = writer;

        writePrologue();
    }

    /**
     * Switches line breaks and tab indentation together, and affects only output written after the
     * call.
     */
    public void setFormated(boolean formated) {
        if (formated)
            newLine = System.getProperty("line.separator");
        else
            newLine = "";
        isIndent = formated;
    }

    /**
     * A null value writes nothing; otherwise the value is escaped, so ("", "name", "a<b") gives
     * <name>a&lt;b</name>, and an empty string gives <name></name>.
     */
    public void writeSimpleElement(String namespace, String localname, String value) {
        if (value == null)
            return;
        startElement(namespace, localname);
        endElement(value);
    }

   /**
    * Writes a self-closed element with one attribute, such as <e a="v"/>, or nothing when
    * attrValue is null.
    */
   public void writeSimpleElement(String elemNS, String elemName,
           String attrNS, String attrName, String attrValue) {
       if (attrValue == null)
           return;
       startElement(elemNS, elemName);
       writeAttribute(attrNS, attrName, attrValue);
       endElement();
   }

    /**
     * The parent's start tag is finished with ">" before the child opens; if the parent is already
     * closed, BadState is thrown.
     */
    public void startElement(String namespace, String localname) {
        if (!writerStack.isEmpty()) {
            writerStack.peek().notifyChildElement();
        }
        ElementWriter writer = new ElementWriter(namespace, localname);
        // Indentation is written before the push, so its depth equals the number of ancestors: a
        // child of the root gets one tab.
        writer.writeOpen();

        // new namespaces are written inside root element tag
        if (writerStack.isEmpty())
            writer.writeNamespaces(namespaces);

        // add new element state in stack
        writerStack.push(writer);

        // the start tag is completed on demand
    }

    public void endElement() {
        if (writerStack.isEmpty())
            throw new XmlWriterException(XmlWriterException.Type.BadState);
        ElementWriter writer = writerStack.pop();
        // Writes "/>" if the element had no children, otherwise an indented end tag.
        writer.writeClose();
    }

    /**
     * Valid only while the start tag is still open, that is, with no attributes closed off and no
     * child element written; the escaped text and end tag go on the same line.
     */
    public void endElement(String value) {
        if (writerStack.isEmpty())
            throw new XmlWriterException(XmlWriterException.Type.BadState);
        ElementWriter writer = writerStack.pop();
        writer.writeClose(value);
    }

    /**
     * Elements are closed innermost first, then the underlying writer is closed, so any later
     * write fails with type IO.
     */
    public void endAll() {
        while (!writerStack.isEmpty()) {
            ElementWriter writer = writerStack.pop();
            writer.writeClose();
        }

        try {
            writer.flush();
            writer.close();
        } catch (IOException e) {
            throw new XmlWriterException(XmlWriterException.Type.IO);
        }
    }

    public void close() {
        endAll();

    }

    public void writeAttribute(String namespace, String localname, String value) {
        if (writerStack.isEmpty())
            throw new XmlWriterException(XmlWriterException.Type.BadState);

        // Only the innermost open element takes attributes, and only until its start tag has been
        // finished.
        ElementWriter writer = writerStack.peek();
        writer.writeAttribute(namespace, localname, value);
    }

    /**
     * Write indent before element inner for current depth.
     */
    private void writeIndent(int offset) {
        if (!isIndent)
            return;

        try {
            // Tabs equal the open-element depth plus offset; namespace lines on the root pass 2,
            // giving two tabs.
            for (int i = 0; i < offset + writerStack.size(); i++) {
                writer.append(INDENT);
            }
        } catch (IOException e) {
            throw new XmlWriterException(XmlWriterException.Type.IO);
        }
    }

    private void write(String data) {
        try {
            writer.append(data);
        } catch (IOException e) {
            throw new XmlWriterException(XmlWriterException.Type.IO);
        }
    }

    /**
     * Write prolog to stream
     */
    private void writePrologue() {
        write(new StringBuilder(XML_INIT).append(newLine).toString());
    }

    private String getPrefixedName(String namespace, String localname) {
        // An empty namespace means an unprefixed name; the reserved XML namespace always maps to
        // "xml" without consulting the context; any other namespace without a prefix there raises
        // UnknownNamespace.
        if ("".equals(namespace))
            return localname;

        String prefix;
        if("http://www.w3.org/XML/1998/namespace".equals(namespace))
        {
            prefix = "xml";
        }
        else
            prefix = namespaces.getPrefix(namespace);
        if (prefix == null)
            throw new XmlWriterException(XmlWriterException.Type.UnknownNamespace);
        return new StringBuilder().append(prefix).append(":").append(
                localname).toString();
    }

    /**
     * Inner class, so it shares the outer writer, newLine and stack depth used for indentation.
     */
    private class ElementWriter {
        private final String name;
        private ElementWriterState state;

        ElementWriter(String namespace, String localname) {
            // The prefixed name is resolved here, so an unknown namespace fails before "<" is
            // written.
            name = getPrefixedName(namespace, localname);
            state = ElementWriterState.New;
        }

        /**
         * Notify new child element - close current start tag
         */
        public void notifyChildElement() {
            switch (state) {
            case New:
            case Closed:
                throw new XmlWriterException(XmlWriterException.Type.BadState);
            case InnerElement:
                write(new StringBuilder(">").append(newLine).toString());
                state = ElementWriterState.Element;
                break;
            // In Element the start tag is already finished, so later children need nothing more.
            default:
                break;
            }
        }

        /**
         * Write attribute of this element
         */
        public void writeAttribute(String ns, String localname, String value) {
            if (state != ElementWriterState.InnerElement) {
                throw new XmlWriterException(XmlWriterException.Type.BadState);
            }
            write(new StringBuilder(" ").append(getPrefixedName(ns, localname))
                    .append("=\"").append(xmlEncode(value)).append("\"")
                    .toString());
        }

        private void writeClose() {
            switch (state) {
            case New:
            case Closed:
                // Closing twice only logs a warning instead of throwing.
                LOG.warn("Unexpected writeClose();");
                break;
            case InnerElement:
                write(new StringBuilder("/>").append(newLine).toString());
                break;
            case Element:
                // Called after the pop, so the stack size equals this element's own ancestor count
                // and the end tag lines up with its start tag.
                writeIndent(0);
                write(new StringBuilder("</").append(name).append(">").append(
                        newLine).toString());
                break;
            default:
                break;
            }

            state = ElementWriterState.Closed;
        }

        private void writeClose(String value) {
            if (state != ElementWriterState.InnerElement) {
                throw new XmlWriterException(XmlWriterException.Type.BadState);
            }
            write(">");
            write(xmlEncode(value));
            write(new StringBuilder("</").append(name).append(">").append(
                    newLine).toString());

            state = ElementWriterState.Closed;
        }

        private void writeOpen() {
            if (state != ElementWriterState.New) {
                throw new XmlWriterException(XmlWriterException.Type.BadState);
            }
            writeIndent(0);
            write(new StringBuilder("<").append(name).toString());

            state = ElementWriterState.InnerElement;
        }

        private void writeNamespaces(XmlNamespaceContext namespaces) {
            if (state != ElementWriterState.InnerElement) {
                throw new XmlWriterException(XmlWriterException.Type.BadState);
            }
            boolean first = true;
            // The first declaration stays on the tag's line; each later one starts a new line
            // indented two tabs deeper than the element.
            for (String prefix : namespaces.getAllPrefixes()) {
                if (!first) {
                    write(newLine);
                    writeIndent(2);
                }
                first = false;
                write(new StringBuilder(" xmlns:").append(prefix).append("=\"")
                        .append(namespaces.getNamespaceURI(prefix)).append(
                                "\"").toString());
            }
        }
    }

    public static final String toXmlString(Date date) {
        String tz = "";
        synchronized (XML_TIMEZONE_LOCK) {
            tz = XML_TIMEZONE_FORMAT.format(date);
        }
        // Pattern "Z" gives an offset such as "+0530"; inserting a colon after the sign and hours
        // turns it into "+05:30", which is appended to the local date-time.
        tz = new StringBuilder(tz.substring(0, 3)).append(":").append(
                tz.substring(3)).toString();
        String dateValue = "";
        synchronized (XML_DATE_LOCK) {
            dateValue = XML_DATE_FORMAT.format(date);
        }
        return new StringBuilder(dateValue).append(tz).toString();
    }

    /**
     * Replaces the five XML special characters and copies everything else unchanged, so a<"b"
     * becomes a&lt;&quot;b&quot;; null returns null and an empty string returns "", since first()
     * is DONE at once.
     */
    public static String xmlEncode(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        StringCharacterIterator iter = new StringCharacterIterator(str);
        char ch = iter.first();
        while (ch != CharacterIterator.DONE) {
            switch (ch) {
            case '"':
                builder.append("&quot;");
                break;
            case '<':
                builder.append("&lt;");
                break;
            case '>':
                builder.append("&gt;");
                break;
            case '&':
                builder.append("&amp;");
                break;
            case '\'':
                builder.append("&apos;");
                break;
            default:
                builder.append(ch);
                break;
            }
            ch = iter.next();
        }
        return builder.toString();
    }
}
