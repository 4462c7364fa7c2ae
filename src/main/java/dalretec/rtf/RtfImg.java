package dalretec.rtf;

import fenretia.ImageToWMF;
import fenretia.JpegToWMF;

import java.io.File;

import util.FilePathUtility;

import dalretec.xml.XmlReader;

/**
 * Create the RTF representation of an image file.
 */
public class RtfImg {
    
    // path to the source of the image
    private String src;
    
    // dimensions of the image
    private int width;
    private int height;
    
    public RtfImg() {
        setSrc(null);
        // -1 marks a dimension as unset, and it stays -1 when a setter gets null or a non-integer
        // value.
        setWidth("-1");
        setHeight("-1");
    }
    
    public void setSrc(String newSrc) {
        src = newSrc;
    }
    
    public String getSrc() {
        return src;
    }
    
    public void setHeight(String newHeight) {
        if (newHeight != null)
            try {
                // Only a plain integer replaces the current value; null leaves it unchanged.
                height = Integer.parseInt(newHeight);
            } catch (NumberFormatException e) {
                // a percentage or a unit leaves the image's own size
            }
    }
    
    public int getHeight() {
        return height;
    }
    
    public void setWidth(String newWidth) {
        if (newWidth != null)
            try {
                width = Integer.parseInt(newWidth);
            } catch (NumberFormatException e) {
                // a percentage or a unit leaves the image's own size
            }
    }
    
    public int getWidth() {
        return width;
    }
    
    public String process(RtfGenerator generator) {
        // the image path is resolved relative to the path of the input file
        String text = "";
        XmlReader   input  = generator.getInput();
        String filename = FilePathUtility.getOSFileName(input.getFilePath() + File.separator + getSrc());
        File f = new File(filename);
        if (f.exists()) {
            // JPEG images are embedded, GIF images are converted to WMF
            String fileext = FilePathUtility.getFileExtension(filename).toLowerCase();
            if (fileext.equals(".jpg") || fileext.equals(".jpeg")) {
                JpegToWMF rtfimg = new JpegToWMF(filename, getWidth(), getHeight());
                text = rtfimg.getRtf();
            }
            else if (fileext.equals(".gif")) {
                ImageToWMF rtfimg = new ImageToWMF(filename, getWidth(), getHeight());
                text = rtfimg.getRtf();
            } else {
                // Any other extension gives an empty string, so the image is dropped without a
                // message.
                text = "";
            }
        } else {
            System.out.println("*****[RtfImg.process]: FEHLER -- Abbildung '" + filename + "' nicht gefunden! *****");
            // A missing file does not stop generation; a red-on-yellow marker naming the source
            // goes into the RTF instead.
            text = "{\\f1\\fs18" +
            RtfWriter.getColor("red") +
            RtfWriter.getBackgroundColor("yellow") +
            " [FEHLER: Abbildung {\\i\\ul\\b " + getSrc() + "} nicht gefunden!]\\par}";
        }
        return text;
    }
}
