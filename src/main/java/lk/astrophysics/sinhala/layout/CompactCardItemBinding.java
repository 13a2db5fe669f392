/*
 * Binds a compact card row of image, divider, label and one text view to an ItemViewModel, a row
 * binding of the same class, an image URL and a click Item. setVariable and onFieldChange only OR
 * bits into dirtyFlags and request a rebind. executeBindings takes and clears them under the
 * object lock and rewrites only the views whose mask overlaps them. The single text view shows the
 * view model's subtitle, hasSubtitle and image model 0, never its title. Click and long click on
 * the card are forwarded to the view model with the Item stored at that moment.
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
 * Dirty bits: 0x1 view model, 0x2 row binding, 0x4 image URL, 0x10 item, 0x20 card background,
 * 0x40 icon tint, 0x80 icon image, 0x100 label, 0x200 text color, 0x400 text visibility, 0x800
 * text, 0x1000 rebind all.
 */
public class CompactCardItemBinding extends ViewDataBinding implements OnClickListener.Listener, OnLongClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final View divider;
    public final ImageView imageView;
    public final TextView labelText;
    public final TextView titleText;
    public final CardView cardView;
    private ItemViewModel viewModel;
    /**
     * Observed in slot 1; used only as the third argument to colorsFor for the card and text
     * colors.
     */
    private CompactCardItemBinding boundRow;
    private int sizeValue;
    private String imageUrl;
    /**
     * Read when a click arrives, and no executeBindings mask includes its bit 0x10, so setting it
     * rewrites no view.
     */
    private Item clickItem;
    /**
     * All bits are set at first, so everything counts as changed until invalidateAll() narrows it
     * to the rebind-all bit.
     */
    private long dirtyFlags = -1;
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener clickListener;

    public CompactCardItemBinding(DataBindingComponent bindingComponent, View view) {
        // Two observable slots, 0 for the view model and 1 for the row binding, match
        // updateRegistration and onFieldChange.
        super(bindingComponent, view, 2);
        // mapBindings returns five views by index; the casts below must match the layout's order,
        // with the card at 0.
        Object[] bindings = mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        this.divider = (View) bindings[2];
        this.divider.setTag(null);
        this.imageView = (ImageView) bindings[1];
        this.imageView.setTag(null);
        this.labelText = (TextView) bindings[3];
        this.labelText.setTag(null);
        this.titleText = (TextView) bindings[4];
        this.titleText.setTag(null);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        setRootTag(view);
        // Created once and attached to the card only on a rebind-all pass, these listeners call
        // back into this object's click methods.
        this.longClickListener = new OnLongClickListener(this);
        this.clickListener = new OnClickListener(this);
        invalidateAll();
    }

    // Marks every binding as dirty and schedules a rebind.
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 0x1000 is the rebind-all bit for this layout, and every test in executeBindings()
            // includes it.
            this.dirtyFlags = 4096;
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
        // Handled ids store the value, set a bit, notify and request a rebind, and an unknown id
        // returns false. A wrong type throws ClassCastException, and a null size throws
        // NullPointerException on unboxing.
        boolean result = false;
        if (ItemBindingUtils.VARIABLE_VIEW_MODEL == variableId) {
            ItemViewModel newViewModel = (ItemViewModel) value;
            // updateRegistration swaps the slot-0 listener to the new view model so its property
            // changes reach onFieldChange.
            updateRegistration(0, newViewModel);
            this.viewModel = newViewModel;
            synchronized (this) {
                // Bit 0x1 is in every view-model mask, so dirtyFlags 0x1 passes the text mask
                // 0x1801 but not the image mask 0x1004 or the rebind-all test 0x1000.
                this.dirtyFlags |= 1;
            }
            notifyPropertyChanged(ItemBindingUtils.VARIABLE_VIEW_MODEL);
            super.requestRebind();
        } else if (ItemBindingUtils.VARIABLE_ROW_BINDING == variableId) {
            CompactCardItemBinding newRow = (CompactCardItemBinding) value;
            updateRegistration(1, newRow);
            this.boundRow = newRow;
            synchronized (this) {
                // Bit 0x2 reaches only the card background mask 0x1023 and the text color mask
                // 0x1203, where the row binding goes to colorsFor.
                this.dirtyFlags |= 2;
            }
            notifyPropertyChanged(ItemBindingUtils.VARIABLE_ROW_BINDING);
            super.requestRebind();
        } else if (ItemBindingUtils.VARIABLE_IMAGE_URL == variableId) {
            this.imageUrl = (String) value;
            synchronized (this) {
                // Bit 0x4 is outside 0x1fe3, so a URL change alone skips all view-model reads.
                this.dirtyFlags |= 4;
            }
            notifyPropertyChanged(ItemBindingUtils.VARIABLE_IMAGE_URL);
            super.requestRebind();
        } else if (ItemBindingUtils.VARIABLE_SIZE == variableId) {
            // The size is stored without a dirty bit or rebind, and executeBindings() never reads
            // it.
            this.sizeValue = (Integer) value;
        } else {
            if (ItemBindingUtils.VARIABLE_ITEM != variableId) return result;
            this.clickItem = (Item) value;
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            notifyPropertyChanged(ItemBindingUtils.VARIABLE_ITEM);
            super.requestRebind();
        }
        result = true;
        return result;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId) {
        switch (localFieldId) {
            case 0: return onChangeViewModel(fieldId);
            case 1: return onChangeBoundRow(fieldId);
        }
        return false;
    }

    /**
     * Field 0 means the whole view model changed and sets 0x1, and other known ids set one bit
     * each. Ids this layout does not read, such as 38 and 3, return false, so their changes
     * schedule no rebind.
     */
    private boolean onChangeViewModel(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
                return true;
            }
        } else if (fieldId == ItemViewModel.PROPERTY_PALETTE) {
            synchronized (this) {
                this.dirtyFlags |= 32;
                return true;
            }
        } else if (fieldId == 2) {
            synchronized (this) {
                this.dirtyFlags |= 64;
                return true;
            }
        } else if (fieldId == 55) {
            synchronized (this) {
                this.dirtyFlags |= 128;
                return true;
            }
        } else if (fieldId == 28) {
            synchronized (this) {
                this.dirtyFlags |= 256;
                return true;
            }
        } else if (fieldId == ItemViewModel.PROPERTY_TEXT_IMAGE_MODEL) {
            synchronized (this) {
                this.dirtyFlags |= 512;
                return true;
            }
        } else if (fieldId == 10) {
            synchronized (this) {
                this.dirtyFlags |= 1024;
                return true;
            }
        } else if (fieldId == 22) {
            synchronized (this) {
                this.dirtyFlags |= 2048;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeBoundRow(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2;
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long diff;
        // Taking and clearing the bits under the lock lets changes made during the pass set fresh
        // bits for the next one.
        synchronized (this) {
            diff = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ItemViewModel viewModel = this.viewModel;
        CompactCardItemBinding rowBinding = this.boundRow;
        String imageUrl = this.imageUrl;

        int titleVisibility;
        ItemViewModel.Tint.TintBuilder iconTint;
        ImageModel titleModel;
        ImageModel cardModel;
        ImageModel iconModel;
        CharSequence label;
        CharSequence title;
        // 0x1fe3 covers every mask that reads the view model; when none matches, the else branch
        // nulls the locals and the gated writes below skip them all.
        if ((0x1fe3L & diff) != 0L) {
            if ((diff & 0x1081L) != 0L && viewModel != null) {
                iconModel = viewModel.imageModelAt(1);
            } else {
                iconModel = null;
            }
            // The text view's visibility follows hasSubtitle(): 8 (View.GONE) when false or when
            // there is no view model, 0 (View.VISIBLE) otherwise.
            long visibilityFlags = diff & 0x1401L;
            if (visibilityFlags != 0L) {
                boolean hasSubtitle;
                if (viewModel != null) {
                    hasSubtitle = viewModel.hasSubtitle();
                } else {
                    hasSubtitle = false;
                }
                // Bits 0x2000 and 0x4000 only record which branch was taken; no later test in this
                // method reads them.
                if (visibilityFlags != 0L) {
                    if (hasSubtitle) {
                        diff |= 0x4000L;
                    } else {
                        diff |= 0x2000L;
                    }
                }
                if (!hasSubtitle) {
                    titleVisibility = 8;
                } else {
                    titleVisibility = 0;
                }
            } else {
                titleVisibility = 0;
            }
            if ((diff & 0x1101L) != 0L && viewModel != null) {
                label = viewModel.getLabel();
            } else {
                label = null;
            }
            if ((diff & 0x1801L) != 0L && viewModel != null) {
                title = viewModel.getSubtitle();
            } else {
                title = null;
            }
            // Tint builder 0 gets mode 1 and the view model's tintColor, then tintList adds the
            // ColorStateList built from that color; a null view model or builder leaves iconTint
            // null.
            if ((diff & 0x1041L) != 0L) {
                int tintColor;
                ItemViewModel.Tint.TintBuilder tint;
                if (viewModel != null) {
                    tint = viewModel.getTintBuilder(0);
                    tintColor = viewModel.tintColor;
                } else {
                    tint = null;
                    tintColor = 0;
                }
                if (tint != null) {
                    tint.tintMode = 1;
                } else {
                    tint = null;
                }
                ColorStateList colorStateList = viewModel != null ? ItemViewModel.colorStateListOf(tintColor, getRoot().getContext()) : null;
                if (tint != null) {
                    tint.tintColor = tintColor;
                } else {
                    tint = null;
                }
                if (tint != null) {
                    iconTint = tint.tintList(colorStateList);
                } else {
                    iconTint = null;
                }
            } else {
                iconTint = null;
            }
            // Image model 0 drives the text color, so it is rebuilt on a row binding change (0x2)
            // too.
            titleModel = (diff & 0x1203L) != 0L && viewModel != null ? viewModel.imageModelAt(0) : null;
            // The card model comes from the current palette and is rebuilt on palette (0x20) or
            // row (0x2) changes.
            if ((diff & 0x1023L) != 0L) {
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
            title = null;
            titleVisibility = 0;
            titleModel = null;
            iconTint = null;
            cardModel = null;
            iconModel = null;
            label = null;
        }
        ColorStateList cardColors;
        ColorStateList titleColors;
        // 0x1223 is the union of the card mask 0x1023 and the text-color mask 0x1203; each color
        // is resolved only when its own mask matches.
        if ((diff & 0x1223L) != 0L) {
            cardColors = (diff & 0x1023L) != 0L && viewModel != null ? viewModel.colorsFor(cardModel, this.cardView, rowBinding) : null;
            titleColors = (diff & 0x1203L) != 0L && viewModel != null ? viewModel.colorsFor(titleModel, this.titleText, rowBinding) : null;
        } else {
            titleColors = null;
            cardColors = null;
        }
        if ((diff & 0x1203L) != 0L) {
            BindingAdapters.setTextColor(this.titleText, titleColors);
        }
        if ((diff & 0x1401L) != 0L) {
            this.titleText.setVisibility(titleVisibility);
        }
        if ((0x1801L & diff) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        // Only a rebind-all pass sets the fixed sizes, text 16 through spToPx and label 12 through
        // dpToPx, and attaches the click listeners.
        if ((0x1000L & diff) != 0L) {
            BindingAdapters.setTextSize(this.titleText, DimensionUtils.spToPx(getRoot().getContext(), 16.0F));
            this.cardView.setOnClickListener(this.clickListener);
            this.cardView.setOnLongClickListener(this.longClickListener);
            BindingAdapters.setTextSize(this.labelText, DimensionUtils.dpToPx(getRoot().getContext(), 12.0F));
        }
        if ((0x1004L & diff) != 0L) {
            BindingAdapters.bindImageUrl(this.imageView, imageUrl);
            BindingAdapters.bindImageUrl(this.divider, imageUrl);
        }
        if ((0x1041L & diff) != 0L) {
            ItemViewModel.applyTint(this.imageView, iconTint);
        }
        if ((diff & 0x1081L) != 0L) {
            BindingAdapters.setImageModel(this.imageView, iconModel);
        }
        if ((diff & 0x1023L) != 0L) {
            this.cardView.setCardBackgroundColor(cardColors);
        }
        if ((diff & 0x1101L) != 0L) {
            TextViewBindingAdapter.setText(this.labelText, label);
        }
    }

    @Override
    public final boolean _internalCallbackOnLongClick(View v) {
        // Uses the view model and item at click time; without a view model the long click returns
        // false, so it is not consumed.
        ItemViewModel viewModel = this.viewModel;
        Item item = this.clickItem;

        boolean hasViewModel = false;
        if (viewModel != null) hasViewModel = true;
        if (hasViewModel) {
            return viewModel.onItemLongClick(v, item);
        }
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(View view) {
        // Without a view model the click is ignored; a null item is forwarded as is.
        ItemViewModel viewModel = this.viewModel;
        Item item = this.clickItem;

        boolean hasViewModel = false;
        if (viewModel != null) hasViewModel = true;
        if (hasViewModel) {
            viewModel.onItemClick(view, item);
        }
    }
}
