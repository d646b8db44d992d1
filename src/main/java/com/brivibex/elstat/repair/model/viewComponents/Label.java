package com.brivibex.elstat.repair.model.viewComponents;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Maps a "label" element. text may be a string resource name and may hold one %property%
 * placeholder. align ("center"), fontSize (pixels) and emphasized are optional.
 */
@Element(name = "label")
public class Label extends ViewComponent {
    @Attribute(name = "text")
    public String text;
    @Attribute(name = "align", required = false)
    public String align;
    @Attribute(name = "fontSize", required = false)
    public String fontSize;
    @Attribute(name = "emphasized", required = false)
    public Boolean emphasized;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isEmphasized() {
        // An absent emphasized attribute counts as false.
        return emphasized != null ? emphasized : false;
    }

    public void setEmphasized(Boolean emphasized) {
        this.emphasized = emphasized;
    }
}
