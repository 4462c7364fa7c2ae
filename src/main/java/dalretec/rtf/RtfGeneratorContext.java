package dalretec.rtf;

/**
 * A list of global variables valid for the whole target document.
 */
public class RtfGeneratorContext {
    
    // current list offset and number (for list items showing their number)
    public int list_offset;
    public int list_number;
    
    // current list type
    public int list_type   = LIST_NO;
    
    // type definitions of lists
    static final int LIST_NO = 0;
    static final int LIST_OL = 1;
    static final int LIST_UL = 2;
    static final int LIST_DL = 3;
    
    // current HTML tag to interpret
    public int current_tag = -1;
    
    // current HTML tag to interpret as a String
    public String tag_str = "";
    
    // current font size
    public int font_size = 3;
    
    // font mode (bold and italic)
    public boolean isBold = false;
    public boolean isItalic = false;
    
    // if 'true', use a fixed font
    public boolean isFixedFont = false;
    
    // if 'true', ignore incoming text
    public boolean discard_text = false;
    
    // current alignment
    public int alignment = ALIGN_LEFT;
    
    // alignment types
    static final int ALIGN_LEFT   = 0;
    static final int ALIGN_RIGHT  = 1;
    static final int ALIGN_CENTER = 2;
    
    /**
     * Create a new RTF generator context.
     */
    public RtfGeneratorContext() {
    }
    
    /**
     * Clone an RTF generator context.
     *
     * @param context the other RTF generator context.
     */
    public RtfGeneratorContext(RtfGeneratorContext context) {
       list_offset  = context.list_offset;
       list_number  = context.list_number;
       list_type    = context.list_type;
       current_tag  = context.current_tag;
       tag_str      = context.tag_str;
       font_size    = context.font_size;
       isBold       = context.isBold;
       isItalic     = context.isItalic;
       isFixedFont  = context.isFixedFont;
       discard_text = context.discard_text;
       alignment    = context.alignment;
    }
}
