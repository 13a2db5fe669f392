/*
 * Binds a card row of image, divider, label, title and subtitle views to an ItemViewModel, a row
 * binding of the same class, an image URL and a click Item. setVariable and the observable
 * callbacks routed through onFieldChange only OR bits into dirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the object lock and rewrites just the
 * views whose mask overlaps them. Click and long click on the card come back through the two
 * callback methods, which forward to the view model with the Item stored at that moment.
 */
package lk.astrophysics.sinhala.layout;

import android.content.res.ColorStateList;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.databinding.generated.callback.OnLongClickListener;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lk.astrophysics.sinhala.BindingAdapters;
import lk.astrophysics.sinhala.DimensionUtils;
import lk.astrophysics.sinhala.ImageModel;
import lk.astrophysics.sinhala.Item;
import lk.astrophysics.sinhala.ItemBindingUtils;
import lk.astrophysics.sinhala.ItemViewModel;

/**
 * Dirty bits: 0x1 view model, 0x2 row binding, 0x4 image URL, 0x10 item, 0x20 through 0x2000 one
 * view-model property each, 0x4000 rebind all; higher bits are only set on the local copy inside
 * executeBindings.
 */
public final class CardItemBinding extends ViewDataBinding implements OnClickListener.Listener, OnLongClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final View divider;
    public final ImageView imageView;
    public final TextView labelText;
    public final CardView cardView;
    public final TextView subtitleText;
    public final TextView titleText;

    private ItemViewModel viewModel;
    /**
     * Observed in slot 1; used only as the third argument to colorsFor for the card and subtitle
     * colors.
     */
    private CardItemBinding boundRow;
    private String imageUrl;
    private int sizeValue;
    /**
     * Read when a click arrives, not during binding, so a new item takes effect without any view
     * being rewritten.
     */
    private Item clickItem;

    /**
     * Starts with every bit set, so the first evaluation before invalidateAll() runs treats
     * everything as changed.
     */
    private long dirtyFlags = -1L;

    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener clickListener;

    public CardItemBinding(DataBindingComponent bindingComponent, View view) {
        // Two observable slots: 0 for the view model and 1 for the row binding, the indices used
        // by updateRegistration and onFieldChange.
        super(bindingComponent, view, 2);
        Object[] views = mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds);

        this.cardView = (CardView) views[0];
        this.cardView.setTag(null);

        this.divider = (View) views[2];
        this.divider.setTag(null);

        this.imageView = (ImageView) views[1];
        this.imageView.setTag(null);

        this.labelText = (TextView) views[3];
        this.labelText.setTag(null);

        this.subtitleText = (TextView) views[5];
        this.subtitleText.setTag(null);

        this.titleText = (TextView) views[4];
        this.titleText.setTag(null);
        setRootTag(view);

        // Both listeners call back into this object through its Listener interfaces, and they are
        // attached to the card only on a rebind-all pass.
        this.longClickListener = new OnLongClickListener(this);
        this.clickListener = new OnClickListener(this);

        invalidateAll();
    }

    // Marks every binding as dirty and schedules a rebind.
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 0x4000 is the "rebind all" bit. Each test in executeBindings() includes it, so
            // every view is written on the next pass.
            this.dirtyFlags = 16384L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Each handled id stores the value, sets its bit, notifies observers of this binding and
        // requests a rebind, and an unknown id returns false and changes nothing. A value of the
        // wrong type throws ClassCastException, and a null size throws NullPointerException on
        // unboxing.
        boolean result = false;
        if (ItemBindingUtils.VARIABLE_VIEW_MODEL == variableId) {
            ItemViewModel newViewModel = (ItemViewModel) value;
            // updateRegistration moves the slot-0 listener from the old view model to the new one,
            // so its later property changes reach onFieldChange with index 0.
            updateRegistration(0, newViewModel);
            this.viewModel = newViewModel;
            synchronized (this) {
                // Bit 0x1 is in every view-model mask, so a new view model rewrites all
                // model-derived views but nothing else: dirtyFlags 0x1 passes the title-text mask
                // 0x4401 but fails the image mask 0x4004 and the rebind-all test 0x4000.
                this.dirtyFlags |= 1L;
            }
            notifyPropertyChanged(ItemBindingUtils.VARIABLE_VIEW_MODEL);
            super.requestRebind();
        } else if (ItemBindingUtils.VARIABLE_ROW_BINDING == variableId) {
            CardItemBinding newRow = (CardItemBinding) value;
            updateRegistration(1, newRow);
            this.boundRow = newRow;
            synchronized (this) {
                // Bit 0x2 only reaches the card background mask 0x4023 and the subtitle color mask
                // 0x4803, the two writes that pass the row binding to colorsFor.
                this.dirtyFlags |= 2L;
            }
            notifyPropertyChanged(ItemBindingUtils.VARIABLE_ROW_BINDING);
            super.requestRebind();
        } else if (ItemBindingUtils.VARIABLE_IMAGE_URL == variableId) {
            this.imageUrl = (String) value;
            synchronized (this) {
                // Bit 0x4 lies outside 0x7fe3, so a URL change alone skips all view-model reads
                // and reaches only the 0x4004 image writes.
                this.dirtyFlags |= 4L;
            }
            notifyPropertyChanged(ItemBindingUtils.VARIABLE_IMAGE_URL);
            super.requestRebind();
        } else if (ItemBindingUtils.VARIABLE_SIZE == variableId) {
            // The size is stored but sets no dirty bit and schedules no rebind; executeBindings()
            // never reads it.
            this.sizeValue = (Integer) value;
        } else {
            if (ItemBindingUtils.VARIABLE_ITEM != variableId) return result;
            this.clickItem = (Item) value;
            synchronized (this) {
                // No mask in executeBindings includes 0x10, so the rebind this requests rewrites
                // no view.
                this.dirtyFlags |= 16L;
            }
            notifyPropertyChanged(ItemBindingUtils.VARIABLE_ITEM);
            super.requestRebind();
        }
        result = true;
        return result;
    }

    @Override
    public final boolean onFieldChange(int index, int field) {
        // The index is the slot given to updateRegistration; a true return tells the base class a
        // bit was set, and it then requests a rebind.
        switch (index) {
            case 0: return onChangeViewModel(field);
            case 1: return onChangeBoundRow(field);
        }
        return false;
    }

    private boolean onChangeViewModel(int field) {
        // Field 0 means the whole view model changed and sets 0x1 like a new one. Each other id
        // sets one bit feeding one write: 0x20 card background, 0x40 icon tint, 0x80 icon image,
        // 0x100 label, 0x200 title visibility, 0x400 title text, 0x800 subtitle color, 0x1000
        // subtitle visibility, 0x2000 subtitle text. Any other id returns false.
        if (field == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
                return true;
            }
        } else if (field == ItemViewModel.PROPERTY_PALETTE) {
            synchronized (this) {
                this.dirtyFlags |= 32L;
                return true;
            }
        } else if (field == 2) {
            synchronized (this) {
                this.dirtyFlags |= 64L;
                return true;
            }
        } else if (field == 55) {
            synchronized (this) {
                this.dirtyFlags |= 128L;
                return true;
            }
        } else if (field == 28) {
            synchronized (this) {
                this.dirtyFlags |= 256L;
                return true;
            }
        } else if (field == 38) {
            synchronized (this) {
                this.dirtyFlags |= 512L;
                return true;
            }
        } else if (field == 3) {
            synchronized (this) {
                this.dirtyFlags |= 1024L;
                return true;
            }
        } else if (field == ItemViewModel.PROPERTY_TEXT_IMAGE_MODEL) {
            synchronized (this) {
                this.dirtyFlags |= 2048L;
                return true;
            }
        } else if (field == 10) {
            synchronized (this) {
                this.dirtyFlags |= 4096L;
                return true;
            }
        } else if (field == 22) {
            synchronized (this) {
                this.dirtyFlags |= 8192L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeBoundRow(int field) {
        if (field == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the bits in one locked step means a change arriving while views are
        // written sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ItemViewModel viewModel = this.viewModel;
        CardItemBinding rowBinding = this.boundRow;
        String imageUrl = this.imageUrl;
        String title;
        ImageModel subtitleModel;
        ImageModel cardModel;
        ImageModel iconModel;
        ItemViewModel.Tint.TintBuilder iconTint;
        int titleVisibility;
        int subtitleVisibility;
        CharSequence label;
        CharSequence subtitle;
        // 0x7fe3 covers every mask that reads the view model. If none matches, the else branch
        // nulls the locals, and the writes below are gated by the same masks, so those nulls never
        // reach a view.
        if ((0x7fe3L & dirtyFlags) != 0L) {
            if ((dirtyFlags & 0x4081L) != 0L && viewModel != null) {
                iconModel = viewModel.imageModelAt(1);
            } else {
                iconModel = null;
            }
            title = (dirtyFlags & 0x4401L) != 0L && viewModel != null ? viewModel.getTitle() : null;
            long subtitleVisibilityFlags = dirtyFlags & 0x5001L;
            // 0 is View.VISIBLE and 8 is View.GONE; the title starts GONE and turns VISIBLE only
            // when hasTitle() is true, and a null view model counts as having neither title nor
            // subtitle.
            titleVisibility = 8;
            if (subtitleVisibilityFlags != 0L) {
                boolean hasSubtitle;
                if (viewModel != null) {
                    hasSubtitle = viewModel.hasSubtitle();
                } else {
                    hasSubtitle = false;
                }
                if (subtitleVisibilityFlags != 0L) {
                    if (hasSubtitle) {
                        // Bits 0x20000 and 0x40000 (and 0x8000/0x10000 below) only record which
                        // branch was taken. Nothing later in executeBindings() tests them.
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                if (!hasSubtitle) {
                    subtitleVisibility = 8;
                } else {
                    subtitleVisibility = 0;
                }
            } else {
                subtitleVisibility = 0;
            }
            long titleVisibilityFlags = dirtyFlags & 0x4201L;
            if (titleVisibilityFlags != 0L) {
                boolean hasTitle;
                if (viewModel != null) {
                    hasTitle = viewModel.hasTitle();
                } else {
                    hasTitle = false;
                }
                if (titleVisibilityFlags != 0L) {
                    if (hasTitle) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                if (hasTitle) {
                    titleVisibility = 0;
                }
            } else {
                titleVisibility = 0;
            }
            if ((dirtyFlags & 0x4101L) != 0L && viewModel != null) {
                label = viewModel.getLabel();
            } else {
                label = null;
            }
            if ((dirtyFlags & 0x6001L) != 0L && viewModel != null) {
                subtitle = viewModel.getSubtitle();
            } else {
                subtitle = null;
            }
            // The icon tint starts from tint builder 0: its mode is set to 1, its color to
            // tintColor, and tintList adds the ColorStateList made from that color. A null view
            // model or builder leaves iconTint null, and applyTint receives it as is.
            if ((dirtyFlags & 0x4041L) != 0L) {
                int tintColor;
                ItemViewModel.Tint.TintBuilder builder;
                if (viewModel != null) {
                    builder = viewModel.getTintBuilder(0);
                    tintColor = viewModel.tintColor;
                } else {
                    builder = null;
                    tintColor = 0;
                }
                if (builder != null) {
                    builder.tintMode = 1;
                } else {
                    builder = null;
                }
                ColorStateList tintColors = viewModel != null ? ItemViewModel.colorStateListOf(tintColor, getRoot().getContext()) : null;
                if (builder != null) {
                    builder.tintColor = tintColor;
                } else {
                    builder = null;
                }
                if (builder != null) {
                    iconTint = builder.tintList(tintColors);
                } else {
                    iconTint = null;
                }
            } else {
                iconTint = null;
            }
            // Image model 0 drives the subtitle color, so it is also rebuilt for bit 0x2, a row
            // binding change.
            subtitleModel = (dirtyFlags & 0x4803L) != 0L && viewModel != null ? viewModel.imageModelAt(0) : null;
            // The card model is made from the current palette, so palette changes (0x20) and row
            // changes rebuild it.
            if ((dirtyFlags & 0x4023L) != 0L) {
                android.support.v7.graphics.Palette palette = viewModel != null ? viewModel.getPalette() : null;
                if (viewModel != null) {
                    cardModel = viewModel.imageModelFrom(palette);
                } else {
                    cardModel = null;
                }
            } else {
                cardModel = null;
            }
        } else {
            titleVisibility = 0;
            title = null;
            subtitleModel = null;
            subtitleVisibility = 0;
            cardModel = null;
            subtitle = null;
            iconTint = null;
            iconModel = null;
            label = null;
        }
        ColorStateList cardColors;
        ColorStateList subtitleColors;
        // 0x4823 is the union of the card mask 0x4023 and the subtitle-color mask 0x4803; each
        // color is resolved only if its own mask matches, after both models exist.
        if ((dirtyFlags & 0x4823L) != 0L) {
            cardColors = (dirtyFlags & 0x4023L) != 0L && viewModel != null ? viewModel.colorsFor(cardModel, this.cardView, rowBinding) : null;
            subtitleColors = (dirtyFlags & 0x4803L) != 0L && viewModel != null ? viewModel.colorsFor(subtitleModel, this.subtitleText, rowBinding) : null;
        } else {
            subtitleColors = null;
            cardColors = null;
        }
        if ((dirtyFlags & 0x4201L) != 0L) {
            this.titleText.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 0x4401L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        // Fixed sizes are applied only on a rebind-all pass: title 16 through dpToPx, subtitle 16
        // through spToPx, label 12 through dpToPx.
        if ((0x4000L & dirtyFlags) != 0L) {
            BindingAdapters.setTextSize(this.titleText, DimensionUtils.dpToPx(getRoot().getContext(), 16.0F));
            BindingAdapters.setTextSize(this.subtitleText, DimensionUtils.spToPx(getRoot().getContext(), 16.0F));
            this.cardView.setOnClickListener(this.clickListener);
            this.cardView.setOnLongClickListener(this.longClickListener);
            BindingAdapters.setTextSize(this.labelText, DimensionUtils.dpToPx(getRoot().getContext(), 12.0F));
        }
        if ((dirtyFlags & 0x4803L) != 0L) {
            BindingAdapters.setTextColor(this.subtitleText, subtitleColors);
        }
        if ((dirtyFlags & 0x5001L) != 0L) {
            this.subtitleText.setVisibility(subtitleVisibility);
        }
        if ((0x6001L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if ((0x4004L & dirtyFlags) != 0L) {
            BindingAdapters.bindImageUrl(this.imageView, imageUrl);
            BindingAdapters.bindImageUrl(this.divider, imageUrl);
        }
        if ((0x4041L & dirtyFlags) != 0L) {
            ItemViewModel.applyTint(this.imageView, iconTint);
        }
        if ((dirtyFlags & 0x4081L) != 0L) {
            BindingAdapters.setImageModel(this.imageView, iconModel);
        }
        if ((dirtyFlags & 0x4023L) != 0L) {
            this.cardView.setCardBackgroundColor(cardColors);
        }
        if ((dirtyFlags & 0x4101L) != 0L) {
            TextViewBindingAdapter.setText(this.labelText, label);
        }
    }

    @Override
    public final boolean _internalCallbackOnLongClick(View v) {
        // Reads the view model and item at click time; without a view model the long click returns
        // false, reporting it as not handled.
        ItemViewModel viewModel = this.viewModel;
        Item item = this.clickItem;

        boolean hasViewModel;
        if (viewModel != null) {
            hasViewModel = true;
        } else {
            hasViewModel = false;
        }
        if (hasViewModel) {
            return viewModel.onItemLongClick(v, item);
        }
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(View view) {
        // Without a view model the click is ignored; a null item is passed on as is.
        ItemViewModel viewModel = this.viewModel;
        Item item = this.clickItem;

        boolean hasViewModel;
        if (viewModel != null) {
            hasViewModel = true;
        } else {
            hasViewModel = false;
        }
        if (hasViewModel) {
            viewModel.onItemClick(view, item);
        }
    }
}
