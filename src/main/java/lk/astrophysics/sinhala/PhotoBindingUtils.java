/*
 * Picks and builds the photo feed's cell layouts for the shared item binding code. An item whose
 * title is non-null and non-empty gets the full card, and any other item gets the compact card.
 * The adapter passes the view type chosen per item back to createItemBinding, and getImageView
 * finds the image view from the binding's class, so each view type must stay paired with its
 * binding class.
 */
package lk.astrophysics.sinhala;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import lk.astrophysics.sinhala.layout.CardItemBinding;
import lk.astrophysics.sinhala.layout.CompactCardItemBinding;

/** Photo feed cells: a card for an item with a title, a compact card for one without. */
public class PhotoBindingUtils extends ItemBindingUtils {
    /**
     * These are the numbers that getItemViewType returns and createItemBinding switches on; any
     * value other than TYPE_CARD falls through to the compact card.
     */
    static final int TYPE_COMPACT_CARD = 0;
    static final int TYPE_CARD = 1;

    @Override
    public int getItemViewType(Item item) {
        return item.title != null && !item.title.isEmpty() ? TYPE_CARD : TYPE_COMPACT_CARD;
    }

    @Override
    public ViewDataBinding createItemBinding(LayoutInflater inflater, ViewGroup container, int viewType) {
        if (viewType == TYPE_CARD) {
            // With attach set to true, inflate returns the container itself, so the tag lookup
            // searches under it for the inflated layout's tagged root.
            return new CardItemBinding(null, inflater.inflate(R.layout.card_item, container, true)
                    .findViewWithTag("layout/card_item_0"));
        }
        return new CompactCardItemBinding(null, inflater.inflate(R.layout.compact_card_item, container, true)
                .findViewWithTag("layout/compact_card_item_0"));
    }

    /** The photo itself, or its thumbnail when the feed gives no photo. */
    @Override
    protected String getImageUrl(Item item) {
        // An empty mediaLink counts as absent, just like null. For example, mediaLink "" with a
        // thumb set yields the thumb, and thumb may itself be null.
        return item.mediaLink != null && !item.mediaLink.isEmpty() ? item.mediaLink : item.thumb;
    }

    @Override
    protected ImageView getImageView(ViewDataBinding itemBinding) {
        // Any binding that is not a CardItemBinding is cast to the compact binding, which holds
        // only while createItemBinding makes just these two kinds.
        return itemBinding instanceof CardItemBinding ? ((CardItemBinding) itemBinding).imageView
                : ((CompactCardItemBinding) itemBinding).imageView;
    }
}
