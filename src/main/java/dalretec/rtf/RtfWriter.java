package dalretec.rtf;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import dalretec.templates.ConversionTemplate;

/**
 * Collects the RTF body of a document and writes the document,
 * with its header, to a file.
 */
public class RtfWriter {

    // colour table (RGB values); RtfHeading asks for its colours in a
    // static initialiser, so the table lasts for the whole run
    private static Vector<Integer> colors = new Vector<Integer>();

    private String filename;
    private StringBuffer body = new StringBuffer();

    // lists of this document, and the last item number of each list
    private int listCount = 0;
    private HashMap<Integer, Integer> itemNumbers = new HashMap<Integer, Integer>();

    public RtfWriter(String filename) {
        this.filename = filename;
    }

    public void write(String s) {
        body.append(s);
    }

    /**
     * @return the control word \cfN for an HTML colour name or #RRGGBB.
     */
    public static String getColor(String name) {
        return getColor("cf", ConversionTemplate.decodeColor(name));
    }

    /**
     * @return the control word with the colour table entry of the RGB value.
     */
    public static String getColor(String controlWord, int rgb) {
        if (!colors.contains(rgb))
            colors.addElement(rgb);
        // entry 0 is the automatic colour
        return "\\" + controlWord + (colors.indexOf(rgb) + 1);
    }

    public static String getBackgroundColor(String name) {
        return getColor("highlight", ConversionTemplate.decodeColor(name));
    }

    public int getListNumber(int listType) {
        return ++listCount;
    }

    /**
     * Opens the group of a list item and writes its mark: the running
     * number for a numbered list, else a bullet.
     */
    public void printListItemStart(int listType, int listNumber) {
        String mark = "\\bullet";
        if (listType == RtfGeneratorContext.LIST_OL) {
            int number = itemNumbers.getOrDefault(listNumber, 0) + 1;
            itemNumbers.put(listNumber, number);
            mark = number + ".";
        }
        write("{" + mark + "\\tab ");
    }

    /**
     * Writes the document: header, body and the closing brace.
     */
    public void close() {
        StringBuffer rtf = new StringBuffer("{\\rtf1\\ansi\\ansicpg1252\\deff0\n");
        rtf.append("{\\fonttbl{\\f0\\froman Times New Roman;}{\\f1\\fswiss Arial;}}\n");
        rtf.append("{\\colortbl;");
        for (int rgb : colors)
            rtf.append("\\red" + (rgb >> 16 & 255) + "\\green" + (rgb >> 8 & 255) + "\\blue" + (rgb & 255) + ";");
        rtf.append("}\n");
        rtf.append("\\paperw" + ConversionTemplate.paperWidthInTwips
                + "\\paperh" + ConversionTemplate.paperHeightInTwips
                + "\\margl" + ConversionTemplate.leftMarginInTwips
                + "\\margr" + ConversionTemplate.rightMarginInTwips
                + "\\margt" + ConversionTemplate.topMarginInTwips
                + "\\margb" + ConversionTemplate.bottomMarginInTwips + "\n");
        rtf.append(body).append("\n}\n");
        try {
            FileWriter out = new FileWriter(filename);
            out.write(rtf.toString());
            out.close();
        } catch (IOException e) {
            System.out.println("[RtfWriter.close]: ***** FEHLER: cannot write RTF file " + filename + ": " + e);
            System.exit(1);
        }
    }
}
