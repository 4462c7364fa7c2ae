package dalretec.rtf;

/**
 * Create the formatting information for a heading.
 */
public class RtfHeading {
    
    // heading levels ranging from 1 to 6
    private int level;
    
    /**
     * Create a new RTF heading.
     */
    public RtfHeading(int level) {
        setLevel(level);
    }
    
    /**
     * Set the level of the heading.
     *
     * @param newLevel the new level of the heading 
     */
    public void setLevel(int newLevel) {
        level = newLevel;
    }
    
    /**
     * Get the level of the heading. Heading levels range
     * from 1 to 6.
     *
     * @return the current level of the heading.
     */
    public int getLevel() {
        return level;
    }
    
    /**
     * Carry out any preprocessing necessary to generate
     * an RTF heading.
     */
    public void processPre(RtfGenerator generator) {
        generator.outputRtf("\n\\pard\\plain" +
                            "\n\\s" + getLevel() + "\\ql \\li0\\ri0" +
                            H_TITLE_BEFORE[getLevel() - 1] +
                            "\n{");
    }
    
    /**
     * Carry out any post processing necessary to generate
     * an RTF heading.
     */
    public void processPost(RtfGenerator generator) {
        generator.outputRtf("}");
    }
    
    // preferences for headings
    private static final String[] H_TITLE_BEFORE = new String[] {
    "\\pagebb\\sb360\\sl300\\slmult1\\keepn\\widctlpar\\aspalpha\\aspnum\\faauto\\outlinelevel0" +
    "\\adjustright\\rin0\\lin0\\itap0 \\b\\f1\\fs34\\cf" +
    RtfWriter.getColor("darkblue") +
    "\\lang1031\\langfe1031\\kerning32\\cgrid\\langnp1031\\langfenp1031 ",
    "\\sb240\\sa60\\sl300\\slmult1\\keepn\\widctlpar\\aspalpha\\aspnum\\faauto\\outlinelevel1" +
    "\\adjustright\\rin0\\lin0\\itap0 \\b\\i\\f1\\fs28" +
    "\\lang1031\\langfe1031\\cgrid\\langnp1031\\langfenp1031",
    "\\sb240\\sa60\\sl300\\slmult1\\keepn\\widctlpar\\aspalpha\\aspnum\\faauto\\outlinelevel2" +
    "\\adjustright\\rin0\\lin0\\itap0 \\b\\f1\\fs26\\cf" +
    RtfWriter.getColor("darkblue") +
    "\\lang1031\\langfe1031\\cgrid\\langnp1031\\langfenp1031",
    "\\sb240\\sa60\\sl300\\slmult1\\keepn\\widctlpar\\aspalpha\\aspnum\\faauto\\outlinelevel3" +
    "\\adjustright\\rin0\\lin0\\itap0 \\b\\f1\\fs22" +
    "\\lang1031\\langfe1031\\cgrid\\langnp1031\\langfenp1031",
    "\\sl300\\slmult1\\widctlpar\\aspalpha\\aspnum\\faauto\\outlinelevel4" +
    "\\adjustright\\rin0\\lin0\\itap0 \\f1\\fs22" +
    "\\lang1031\\langfe1031\\cgrid\\langnp1031\\langfenp1031",
    "\\sl300\\slmult1\\widctlpar\\aspalpha\\aspnum\\faauto\\outlinelevel5" +
    "\\adjustright\\rin0\\lin0\\itap0 \\f1\\fs22" +
    "\\lang1031\\langfe1031\\cgrid\\langnp1031\\langfenp1031"
    };
}
