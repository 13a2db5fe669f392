package lk.astrophysics.sinhala;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import lk.astrophysics.sinhala.layout.ContainerBinding;

/**
 * Creates a feed cell's bindings and sets the variables that they read: a container cell that
 * holds the item's own binding.
 */
public abstract class ItemBindingUtils {
    static final int VARIABLE_COUNT = 4;
    static final int VARIABLE_VIEW_MODEL = 9;
    static final int VARIABLE_IMAGE_URL = 11;
    static final int VARIABLE_SIZE = 14;
    static final int VARIABLE_FLAG = 33;
    static final int VARIABLE_ROW_BINDING = 36;
    static final int VARIABLE_POSITION = 39;
    static final int VARIABLE_ITEM = 50;
    static final int VARIABLE_COLUMNS = 53;

    /** The view type of an item: which layout its binding is made over. */
    public abstract int getItemViewType(Item item);

    /** Inflates the item's layout of that view type into the container and binds it. */
    public abstract ViewDataBinding createItemBinding(LayoutInflater inflater, ViewGroup container, int viewType);

    protected abstract String getImageUrl(Item item);

    protected abstract ImageView getImageView(ViewDataBinding itemBinding);

    public ContainerBinding createContainer(LayoutInflater inflater, ViewGroup parent) {
        return new ContainerBinding(null, inflater.inflate(R.layout.container, parent, false));
    }

    /**
     * Binds the item at position, of count, into a cell of size px wide in a grid of columns; the
     * image takes its model's aspect ratio of that width.
     */
    public void bind(ContainerBinding container, ViewDataBinding itemBinding, ItemViewModel viewModel, Item item,
                     int position, int count, int size, int columns) {
        String imageUrl = getImageUrl(item);
        container.a(VARIABLE_VIEW_MODEL, (Object) viewModel);
        container.a(VARIABLE_ROW_BINDING, (Object) itemBinding);
        container.a(VARIABLE_IMAGE_URL, (Object) imageUrl);
        container.a(VARIABLE_POSITION, (Object) new ObservableInt(position));
        container.a(VARIABLE_FLAG, (Object) new ObservableBoolean(viewModel.hasTitle()));
        container.a(VARIABLE_COLUMNS, (Object) columns);
        container.a(VARIABLE_COUNT, (Object) new ObservableInt(count));
        container.a(VARIABLE_SIZE, (Object) size);
        container.a(VARIABLE_ITEM, (Object) item);

        ImageView imageView = getImageView(itemBinding);
        imageView.setTag(R.id.item_view_model, viewModel);
        float aspectRatio = viewModel.imageModelAt(1).aspectRatio;
        if (aspectRatio > 0) {
            imageView.getLayoutParams().height = Math.round(size / aspectRatio);
        }
        itemBinding.a(VARIABLE_VIEW_MODEL, (Object) viewModel);
        itemBinding.a(VARIABLE_ROW_BINDING, (Object) itemBinding);
        itemBinding.a(VARIABLE_IMAGE_URL, (Object) imageUrl);
        itemBinding.a(VARIABLE_SIZE, (Object) size);
        itemBinding.a(VARIABLE_ITEM, (Object) item);
    }
}
