/*
 * Adapts the feed screen's item list to a RecyclerView, asking that screen's ItemBindingUtils for
 * each item's view type, for a container and item binding per cell, and to bind each cell. Counts
 * and items are read from the feed on every call, so once RSSActivityBase replaces its list and
 * notifies, the new list shows. Cell size comes from the screen width, the feed's span size and
 * the column count taken from the grid when attached.
 */
package lk.astrophysics.sinhala;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import lk.astrophysics.sinhala.layout.ContainerBinding;

/** The photo feed's cells, each made and bound by the feed screen's ItemBindingUtils. */
public class RssPhotoAdapter extends RecyclerView.Adapter<RssPhotoAdapter.CellHolder> {
    private final Context context;
    private final RSSActivityBase feed;
    /**
     * Handed to each ItemViewModel, apart from feed.
     */
    private final RSSActivityBase itemHandler;
    private final boolean showImages;
    private final int placeholderResId;
    private final String aspectRatio;
    /**
     * The grid's span count once attached; stays 1 under any other layout manager.
     */
    private int columns = 1;

    public RssPhotoAdapter(Context context, RSSActivityBase feed, RSSActivityBase itemHandler, boolean showImages,
                           int placeholderResId, String aspectRatio) {
        this.context = context;
        this.feed = feed;
        this.itemHandler = itemHandler;
        this.showImages = showImages;
        this.placeholderResId = placeholderResId;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Read once on attach, so a later change of span count is not seen here.
            columns = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }
    }

    @Override
    public int getItemCount() {
        return feed.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        return feed.getItemBindingUtils().getItemViewType(feed.getItems().get(position));
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ContainerBinding container = feed.getItemBindingUtils().createContainer(inflater, parent);
        // The container's root becomes the holder's view, and the item binding is inflated into
        // container.container.
        return new CellHolder(container,
                feed.getItemBindingUtils().createItemBinding(inflater, container.container, viewType));
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        Item item = feed.getItems().get(position);
        // A grid cell is as wide as the screen over the cells in a row.
        int size = context.getResources().getDisplayMetrics().widthPixels * feed.getSpanSize() / columns;
        // The size above is multiplied before it is divided, so no fraction is lost early; for
        // example, 1080px with a span size of 2 and 3 columns gives 2160 / 3 = 720px. Without
        // images the model gets no aspect ratio.
        ImageModel photoModel = new ImageModel(placeholderResId, showImages ? aspectRatio : null, 0);
        feed.getItemBindingUtils().bind(holder.container, holder.itemBinding,
                new ItemViewModel(item, photoModel, itemHandler), item, position, getItemCount(), size, columns);
    }

    static final class CellHolder extends RecyclerView.ViewHolder {
        final ContainerBinding container;
        final ViewDataBinding itemBinding;

        CellHolder(ContainerBinding container, ViewDataBinding itemBinding) {
            // The container's view is the holder's itemView, which RecyclerView recycles together
            // with both bindings.
            super(container.container);
            this.container = container;
            this.itemBinding = itemBinding;
        }
    }
}
