package dalretec.rtf;

/**
 * Name, number and kind of a known HTML tag.
 */
public class HtmlTagInfo {

    private String text;
    private int ident;
    private boolean closeTag;

    public HtmlTagInfo(String text, int ident, boolean closeTag) {
        this.text = text;
        this.ident = ident;
        this.closeTag = closeTag;
    }

    public String Text() {
        return text;
    }

    public int Ident() {
        return ident;
    }

    /**
     * @return false for empty elements such as BR, which have no close tag.
     */
    public boolean needsCloseTag() {
        return closeTag;
    }
}
