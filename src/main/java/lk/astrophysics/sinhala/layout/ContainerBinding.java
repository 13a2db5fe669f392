/*
 * Holds the binding variables of a layout whose single bound view is a LinearLayout and which has
 * no expressions. setVariable only stores values, and the five onChange methods reached through
 * onFieldChange each set one dirty bit. executeBindings clears all bits without reading any
 * variable or touching the view.
 */
package lk.astrophysics.sinhala.layout;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import lk.astrophysics.sinhala.Item;
import lk.astrophysics.sinhala.ItemBindingUtils;
import lk.astrophysics.sinhala.ItemViewModel;

public final class ContainerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final LinearLayout container;
    private ItemViewModel viewModel;
    private ViewDataBinding binding;

    private String imageUrl;
    private ObservableBoolean flag;
    private ObservableInt position;

    private ObservableInt count;
    private int columns;

    private int size;

    private Item item;

    /**
     * -1 counts as pending until invalidateAll in the constructor replaces it with 512.
     */
    private long dirtyFlags = -1;

    public ContainerBinding(DataBindingComponent bindingComponent, View view) {
        // Five observable slots match indices 0 to 4 in onFieldChange; this class makes no
        // updateRegistration call, so it never fills them itself.
        super(bindingComponent, view, 5);
        // mapBindings finds one view, the LinearLayout at index 0.
        Object[] container = mapBindings(bindingComponent, view, 1, sIncludes, sViewsWithIds);
        this.container = (LinearLayout) container[0];
        this.container.setTag(null);

        setRootTag(view);

        invalidateAll();
    }

    // Marks every binding as dirty and schedules a rebind.
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 512 is this layout's rebind-all bit. Only invalidateAll() sets it, and
            // executeBindings() clears it without using it.
            this.dirtyFlags = 512;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True after invalidateAll or any field change, until executeBindings zeroes the
            // flags.
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object obj) {
        // Values are stored with no dirty bit, notification or rebind, and executeBindings reads
        // none of them; an unknown id returns false. columns and size unbox an Integer, so null
        // throws NullPointerException, and a wrong type throws ClassCastException.
        if (ItemBindingUtils.VARIABLE_VIEW_MODEL == variableId) {
            this.viewModel = (ItemViewModel) obj;
        } else if (ItemBindingUtils.VARIABLE_ROW_BINDING == variableId) {
            this.binding = (ViewDataBinding) obj;
        } else if (ItemBindingUtils.VARIABLE_IMAGE_URL == variableId) {
            this.imageUrl = (String) obj;
        } else if (ItemBindingUtils.VARIABLE_POSITION == variableId) {
            this.position = (ObservableInt) obj;
        } else if (ItemBindingUtils.VARIABLE_FLAG == variableId) {
            this.flag = (ObservableBoolean) obj;
        } else if (ItemBindingUtils.VARIABLE_COLUMNS == variableId) {
            this.columns = (Integer) obj;
        } else if (ItemBindingUtils.VARIABLE_COUNT == variableId) {
            this.count = (ObservableInt) obj;
        } else if (ItemBindingUtils.VARIABLE_SIZE == variableId) {
            this.size = (Integer) obj;
        } else {
            if (ItemBindingUtils.VARIABLE_ITEM != variableId) return false;
            this.item = (Item) obj;
        }
        return true;
    }

    @Override
    public final boolean onFieldChange(int index, int fieldId) {
        // Index to bit: 0 view model 0x1, 1 flag 0x2, 2 binding 0x4, 3 position 0x8, 4 count 0x10.
        // Only field 0, a whole-object change, sets the bit, and a true return makes the base
        // class request a rebind.
        switch (index) {
            case 0: return onChangeViewModel(fieldId);
            case 1: return onChangeFlag(fieldId);
            case 2: return onChangeBinding(fieldId);
            case 3: return onChangePosition(fieldId);
            case 4: return onChangeCount(fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeFlag(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeBinding(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4;
                return true;
            }
        }
        return false;
    }

    private boolean onChangePosition(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 8;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeCount(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 16;
                return true;
            }
        }
        return false;
    }

    // This layout has no expressions to evaluate; only the dirty flags are cleared.
    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
