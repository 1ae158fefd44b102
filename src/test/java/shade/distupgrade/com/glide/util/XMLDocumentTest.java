package shade.distupgrade.com.glide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLDocumentTest {

    private static final String XML = "<root><item id=\"1\">one</item><group><item id=\"2\">two</item></group>"
            + "<item id=\"3\">three</item></root>";

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void xmlDocumentParsesSelectsAndBuilds() throws IOException {
        XMLDocument doc = new XMLDocument();
        assertTrue(doc.parse(XML));
        assertEquals(3, doc.selectNodes("//item").getLength());
        assertEquals("two", doc.selectSingleNodeText("//group/item"));
        Node group = doc.selectSingleNode("/root/group");
        assertEquals("2", ((Element) doc.selectSingleNode(group, "item")).getAttribute("id"));
        assertEquals("one", doc.selectFirstNode("//item").getTextContent());
        assertEquals("two", doc.selectNextNode(null).getTextContent());

        File file = fTemp.newFile("doc.xml");
        Files.write(file.toPath(), XML.getBytes(StandardCharsets.UTF_8));
        assertEquals("three", new XMLDocument(file).selectSingleNodeText("//item[@id='3']"));
        XMLDocument nsDoc = new XMLDocument();
        nsDoc.setNamespaceAware(true);
        nsDoc.setDocument("<a xmlns:x=\"urn:x\"><x:b>ns</x:b></a>");
        assertEquals("ns", nsDoc.selectSingleNodeText("//x:b"));

        XMLDocument built = new XMLDocument("top");
        Element child = built.createElement("child");
        built.setCurrent(child);
        built.setAttribute("k", "v");
        built.createElement("leaf", "text");
        built.pop();
        built.createElement("sibling");
        assertTrue(built.toString().endsWith("<top><child k=\"v\"><leaf>text</leaf></child><sibling/></top>"));
        assertTrue(built.toIndentedString().contains("\n  <child k=\"v\">\n    <leaf>text</leaf>"));

        built.newDocument("next");
        assertEquals("next", built.getDocument().getDocumentElement().getNodeName());

        XMLDocument bad = new XMLDocument();
        assertFalse(bad.parse("<root><open></root>"));
        assertFalse(new XMLDocument(fTemp.newFile("empty.xml")).isValid());
    }

    @Test
    public void streamDocumentSelectsAndWalksMatchesInOrder() throws IOException {
        XMLStreamDocument doc = new XMLStreamDocument();
        assertTrue(doc.parse(XML));
        assertEquals("one", doc.selectFirstNode("//item").getTextContent());
        assertEquals("two", doc.selectNextNode().getTextContent());
        assertEquals("three", doc.selectNextNode().getTextContent());
        assertNull(doc.selectNextNode());
        assertEquals("two", doc.getElementValueByTagName("group/item"));
        Node group = doc.selectSingleNode("/root/group");
        assertEquals("two", doc.getChildTextByTagName((Element) group, "item"));

        File file = fTemp.newFile("ns.xml");
        Files.write(file.toPath(), "<a xmlns=\"urn:x\"><b>ns</b></a>".getBytes(StandardCharsets.UTF_8));
        XMLStreamDocument fromFile = new XMLStreamDocument(file);
        assertEquals("ns", fromFile.selectFirstNode("//b").getTextContent());
        fromFile.close();

        XMLStreamDocument built = new XMLStreamDocument("top");
        built.createElement("leaf", "a\u0001b");
        assertTrue(built.toString().endsWith("<top><leaf>ab</leaf></top>"));

        assertFalse(new XMLStreamDocument().parse("no markup"));
        assertEquals("root", doc.getDocumentElement().getNodeName());
        assertFalse(doc.parse("no markup"));
        assertFalse(doc.isValid());
        built.newDocument("next");
        assertEquals("next", built.getDocumentElement().getNodeName());
        assertTrue(built.toString().endsWith("<next/>"));

        XMLDocumentPartSource part = new XMLDocumentPartSource("doc.xml", built);
        assertEquals(part.getLength(), part.createInputStream().readAllBytes().length);
        InputStream again = part.createInputStream();
        assertEquals(part.getLength(), again.readAllBytes().length);
    }

    @Test
    public void streamDocumentDiscardWalkReleasesEachMatch() {
        XMLStreamDocument doc = new XMLStreamDocument();
        assertTrue(doc.parse("<cat><book id=\"b1\"><t>Alpha</t></book><grp><book id=\"b2\"><t>Beta</t></book></grp>"
                + "<book id=\"b3\"><t>Gamma</t></book></cat>"));
        doc.setDiscard(true);
        StringBuilder texts = new StringBuilder();
        for (Node t = doc.selectFirstNode("//t"); t != null;) {
            texts.append(t.getTextContent()).append(' ');
            t = doc.selectNextNode(t);
        }
        assertEquals("Alpha Beta Gamma ", texts.toString());
        assertTrue(doc.toString().endsWith("<cat><book id=\"b1\"/><grp><book id=\"b2\"/></grp><book id=\"b3\"/></cat>"));
    }

    @Test
    public void streamDocumentSelectsInElementsItBuilt() {
        XMLStreamDocument doc = new XMLStreamDocument("top");
        doc.setCurrent(doc.createElement("leaf"));
        doc.setAttribute("k", "v");
        doc.setText(doc.getCurrentElement(), "ab");
        doc.pop();
        doc.createElement("leaf", "two");
        assertEquals("ab", doc.selectSingleNode("//leaf").getTextContent());
        assertEquals("ab", doc.selectSingleNode("//leaf[@k='v']").getTextContent());
        assertEquals("ab", doc.selectFirstNode("//leaf").getTextContent());
        assertEquals("two", doc.selectNextNode().getTextContent());
    }

    @Test
    public void serialMapReadsBackItsOwnText() {
        SerialMap map = new SerialMap();
        map.setSerialName("vars");
        map.put("a", "1");
        map.put("b", "x<y");
        SerialMap read = new SerialMap();
        read.setSerialName("vars");
        read.fromString(map.toString());
        assertEquals(map, read);
        SerialMap spaced = new SerialMap();
        spaced.setSerialName("vars");
        spaced.fromString(map.toString().replace("><", ">\n  <!-- entry -->\n<"));
        assertEquals(map, spaced);

        MarkupWriter first = new MarkupWriter("one");
        first.createElement("x", "1");
        new MarkupWriter("two");
        assertEquals("<x>1</x>", first.toString().trim());
        MarkupWriter lazy = new MarkupWriter();
        lazy.open("t", false);
        assertEquals("t", lazy.close("t").getNodeName());
    }

    @Test
    public void glideDocumentDropsInvalidCharactersFromText() {
        Document proxy = GlideDocument.getDocument(XMLUtil.newDocument());
        Element root = proxy.createElement("root");
        proxy.appendChild(root);
        root.appendChild(proxy.createTextNode("a\u0000b\u0008c"));
        assertSame(root, proxy.getDocumentElement());
        assertEquals("abc", root.getTextContent());
    }

    @Test
    public void parametersAndTablesConvert() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", "value");
        XMLParameters params = new XMLParameters(map);
        XMLParameters parsed = new XMLParameters(params.toString());
        assertEquals("value", parsed.get("name"));
        assertEquals(map, parsed.getParameters());
        XMLParameters nested = new XMLParameters("<parameters><parameter name=\"x\"><v>1</v></parameter></parameters>");
        assertTrue(nested.get("x").endsWith("<x><v>1</v></x>"));

        MemoryTable table = new MemoryTable("t", "a,b");
        table.addRow(new String[] { "1", "x\"y" });
        table.addRow(new String[] { "2", "z" });
        assertTrue(XMLUtil.toString(table.toXML()).endsWith("<t><row><a>1</a><b>x\"y</b></row><row><a>2</a><b>z</b></row></t>"));
        MemoryTable copy = table.deepCopy();
        copy.first();
        copy.next();
        copy.setValue("a", "changed");
        table.first();
        assertEquals(null, table.getValue("a"));
        table.next();
        assertEquals("1", table.getValue("a"));
        MemoryTable empty = table.emptyCopy();
        empty.addRow();
        empty.setValue("a", "v");
        assertEquals("v", empty.getValue("a"));
        String json = table.toJSON().toString();
        assertTrue(json, json.equals("[{\"a\":\"1\",\"b\":\"x\\\"y\"},{\"a\":\"2\",\"b\":\"z\"}]")
                || json.equals("[{\"b\":\"x\\\"y\",\"a\":\"1\"},{\"b\":\"z\",\"a\":\"2\"}]"));
    }

    @Test
    public void csvAndSortedFilterKeepEveryValue() {
        assertEquals(Arrays.asList(1, 2, 3), CsvUtil.toIntList("1, 2, 3"));
        List<Map<String, Object>> rows = CsvUtil.fromCsv("a,b\n1,2,3", true, ",");
        assertEquals("1", rows.get(0).get("a"));
        assertEquals("3", rows.get(0).get("2"));

        SortedFilter filter = new SortedFilter(0, 0, true);
        for (int i = 1; i <= 3; i++)
            filter.add(Integer.valueOf(i));
        int kept = 0;
        for (Iterator it = filter.getIterator(); it.hasNext(); it.next())
            kept++;
        assertEquals(3, kept);
    }
}
