package dalretec.rtf;

/**
 * Create the formatting information for a paragraph.
 */
public class RtfParagraph {
    
    // paragraph class
    private String pclass;
    
    // constants
    public static final String CAPTION =
    "\n\\qj \\s16\\qj " +
    "\n\\sl300\\slmult1\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright \\i\\fs18\\lang1031\\langfe1031\\loch\\af1\\hich\\af1\\dbch\\af16\\cgrid\\langnp1031\\langfenp1031 " +
    "\n{";
    
    /**
     * Create a new RTF paragraph.
     */
    public RtfParagraph(String pclass) {
        setPClass(pclass);
    }
    
    /**
     * Set the paragraph class.
     *
     * @param newPClass the new paragraph class.
     */
    public void setPClass(String newPClass) {
        pclass = newPClass;
    }
    
    /**
     * Get the paragraph class.
     *
     * @return the current paragraph class.
     */
    public String getPClass() {
        return pclass;
    }
    
    /**
     * Carry out any preprocessing necessary to generate
     * an RTF paragraph.
     */
    public void processPre(RtfGenerator generator) {
        if ((getPClass() != null) && (getPClass().equals("caption"))) {
            generator.outputRtf(CAPTION);
        } else {
            generator.outputRtf("\n\\qj " +
                                "\n\\sl300\\slmult1\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright " +
                                "\n\\f1\\fs22\\lang1031\\langfe1031\\cgrid\\langnp1031\\langfenp1031" +
                                "\n{");
        }
    }
    
    /**
     * Carry out any post processing necessary to generate
     * an RTF paragraph.
     */
    public void processPost(RtfGenerator generator) {
        generator.outputRtf("\\par}\n");
    }
    
}
