package lk.astrophysics.sinhala;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.ColorStateList;
import android.databinding.Observable;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What a feed card shows of one item. Observable: each property change is announced under the id
 * that the card bindings watch, so a bound card rewrites just that part.
 */
public final class ItemViewModel implements Observable {
    /** Property ids under which the card bindings watch the palette and the text's image model. */
    public static final int PROPERTY_PALETTE = 17;
    public static final int PROPERTY_TEXT_IMAGE_MODEL = 52;

    static final int DEFAULT_CARD_COLOR = Color.WHITE;
    static final int DEFAULT_TEXT_COLOR = 0xFF757575;

    private final Item item;
    private final RSSActivityBase itemHandler;
    /** 0: the text under the image, 1: the image itself. */
    private final ImageModel[] imageModels;
    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<OnPropertyChangedCallback>();
    private Palette palette;
    /** Colour that the image is tinted with; 0 leaves it untinted. */
    public int tintColor = 0;

    public ItemViewModel(Item item, ImageModel photoModel, RSSActivityBase itemHandler) {
        this.item = item;
        this.itemHandler = itemHandler;
        this.imageModels = new ImageModel[]{new ImageModel(0, null, DEFAULT_TEXT_COLOR), photoModel};
    }

    public String getTitle() {
        return item.title;
    }

    public boolean hasTitle() {
        return item.title != null && !item.title.isEmpty();
    }

    /** The item's date, relative to now. */
    public CharSequence getSubtitle() {
        Date date = DateUtils.parseDate(item.pubDate);
        return date == null ? "" : DateUtils.getRelativeTime(date, new Date());
    }

    public boolean hasSubtitle() {
        return getSubtitle().length() > 0;
    }

    /** The author, by name where the feed gives one as in nobody@flickr.com ("Name"). */
    public CharSequence getLabel() {
        String author = item.author == null ? "" : item.author;
        int open = author.indexOf("(\"");
        int close = author.lastIndexOf("\")");
        return open >= 0 && close > open ? author.substring(open + 2, close) : author;
    }

    public ImageModel imageModelAt(int index) {
        return imageModels[index];
    }

    public Palette getPalette() {
        return palette;
    }

    /** Takes the loaded image's palette: the card and the text under the image follow its colour. */
    public void setPalette(Palette palette) {
        this.palette = palette;
        Palette.Swatch swatch = palette == null ? null : palette.getDominantSwatch();
        if (swatch != null) {
            imageModels[0] = new ImageModel(0, null, ColorUtils.blendARGB(swatch.getRgb(), Color.BLACK, 0.4f));
        }
        notifyPropertyChanged(PROPERTY_PALETTE);
        notifyPropertyChanged(PROPERTY_TEXT_IMAGE_MODEL);
    }

    /** The card's model: a light shade of the image's dominant colour, white until there is one. */
    public ImageModel imageModelFrom(Palette palette) {
        Palette.Swatch swatch = palette == null ? null : palette.getDominantSwatch();
        int color = swatch == null ? DEFAULT_CARD_COLOR : ColorUtils.blendARGB(swatch.getRgb(), Color.WHITE, 0.75f);
        return new ImageModel(0, null, color);
    }

    /** The colours that a view bound to the model takes. */
    public ColorStateList colorsFor(ImageModel model, View view, android.databinding.ViewDataBinding row) {
        return model == null ? null : ColorStateList.valueOf(model.color);
    }

    public Tint.TintBuilder getTintBuilder(int index) {
        return new Tint.TintBuilder();
    }

    public static ColorStateList colorStateListOf(int color, Context context) {
        return ColorStateList.valueOf(color);
    }

    /** Tints the image as the builder says; no builder or a colour of 0 clears the tint. */
    public static void applyTint(ImageView view, Tint.TintBuilder tint) {
        if (tint == null || tint.tintColor == 0) {
            ImageViewCompat.setImageTintList(view, null);
            return;
        }
        ImageViewCompat.setImageTintMode(view, tint.tintMode == 1 ? PorterDuff.Mode.SRC_ATOP : PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(view, tint.colors);
    }

    /** Opens the item in the feed's detail screen. */
    public void onItemClick(View view, Item item) {
        itemHandler.openItem(item);
    }

    /** Opens the item's link in the browser. */
    public boolean onItemLongClick(View view, Item item) {
        try {
            IntentUtils.openInBrowser(view.getContext(), item.link);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    private void notifyPropertyChanged(int propertyId) {
        for (OnPropertyChangedCallback callback : new ArrayList<OnPropertyChangedCallback>(callbacks)) {
            callback.onPropertyChanged(this, propertyId);
        }
    }

    /** Tint of the item's image. */
    public static final class Tint {
        private Tint() {
        }

        public static final class TintBuilder {
            /** 1 draws the colour over the image (SRC_ATOP), any other value tints its shape (SRC_IN). */
            public int tintMode;
            public int tintColor;
            ColorStateList colors;

            public TintBuilder tintList(ColorStateList colors) {
                this.colors = colors;
                return this;
            }
        }
    }
}
