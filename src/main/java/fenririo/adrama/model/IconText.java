package fenririo.adrama.model;

/**
 * A card of an icon and a text, as the TV browse rows show the alphabet and the More row.
 */
public class IconText {
    private final int drawableId;
    private final String text;

    public IconText(int drawableId, String text) {
        this.drawableId = drawableId;
        this.text = text;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getText() {
        return text;
    }
}
