package lk.astrophysics.sinhala;

/** How an item's image area is shown: placeholder drawable, aspect ratio (width / height) and colour. */
public final class ImageModel {
    public final int placeholderResId;
    public final float aspectRatio;
    public final int color;

    public ImageModel(int placeholderResId, String aspectRatio, int color) {
        this.placeholderResId = placeholderResId;
        this.aspectRatio = parseAspectRatio(aspectRatio);
        this.color = color;
    }

    /** "16:9" gives 16/9; anything unreadable gives 0, no fixed ratio. */
    static float parseAspectRatio(String text) {
        if (text != null) {
            String[] parts = text.split(":");
            try {
                if (parts.length == 2 && Float.parseFloat(parts[1]) > 0) {
                    return Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
                }
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
        return 0f;
    }
}
