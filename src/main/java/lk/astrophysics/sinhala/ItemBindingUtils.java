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
    public static final int VARIABLE_COUNT = 4;
    public static final int VARIABLE_VIEW_MODEL = 9;
    public static final int VARIABLE_IMAGE_URL = 11;
    public static final int VARIABLE_SIZE = 14;
    public static final int VARIABLE_FLAG = 33;
    public static final int VARIABLE_ROW_BINDING = 36;
    public static final int VARIABLE_POSITION = 39;
    public static final int VARIABLE_ITEM = 50;
    public static final int VARIABLE_COLUMNS = 53;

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
        container.setVariable(VARIABLE_VIEW_MODEL, viewModel);
        container.setVariable(VARIABLE_ROW_BINDING, itemBinding);
        container.setVariable(VARIABLE_IMAGE_URL, imageUrl);
        container.setVariable(VARIABLE_POSITION, new ObservableInt(position));
        container.setVariable(VARIABLE_FLAG, new ObservableBoolean(viewModel.hasTitle()));
        container.setVariable(VARIABLE_COLUMNS, columns);
        container.setVariable(VARIABLE_COUNT, new ObservableInt(count));
        container.setVariable(VARIABLE_SIZE, size);
        container.setVariable(VARIABLE_ITEM, item);

        ImageView imageView = getImageView(itemBinding);
        imageView.setTag(R.id.item_view_model, viewModel);
        float aspectRatio = viewModel.imageModelAt(1).aspectRatio;
        if (aspectRatio > 0) {
            imageView.getLayoutParams().height = Math.round(size / aspectRatio);
        }
        itemBinding.setVariable(VARIABLE_VIEW_MODEL, viewModel);
        itemBinding.setVariable(VARIABLE_ROW_BINDING, itemBinding);
        itemBinding.setVariable(VARIABLE_IMAGE_URL, imageUrl);
        itemBinding.setVariable(VARIABLE_SIZE, size);
        itemBinding.setVariable(VARIABLE_ITEM, item);
    }
}
