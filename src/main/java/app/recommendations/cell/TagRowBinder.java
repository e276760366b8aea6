/*
 * Binds one item into a row view through a ViewHolder that is shared by every binder used on that
 * view. The holder's flags record what was already done for the current item. bind fills the tags
 * and text, then shows a cached blur or a placeholder, then calls bindFavorite. bindFavorite loads
 * the thumbnail, and the thumbnail's result callback leads to maybeBlur, which decodes and blurs
 * the image on the network executor, caches it under blurCacheKey and posts it back. The top-right
 * image is looked up on the computation executor and applied on the UI thread.
 */
package app.recommendations.cell;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.Callbacks;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.AttendeeTag;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.EllipseTagView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.TagView;

import app.component.shortcut.ProductManager;
import app.core.modules.matches.recommendations.BlurIds;
import app.core.modules.matches.recommendations.CellViewIds;
import app.core.modules.matches.recommendations.ColorIds;
import app.core.modules.matches.recommendations.DrawableIds;
import recommendations.app.RecommendationSettings;
import recommendations.app.RecommendationsAppComponent;
import com.pritelor.library.feature.recommendations.screen.view.model.ItemViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binds one ItemViewModel into a row view. The ViewHolder is cached in the view's tag. Images and the
 * blurred background load asynchronously and are checked against the item id before being applied,
 * so a recycled row does not show another item's images.
 */
public class TagRowBinder {
    private ViewHolder holder;
    /**
     * Settings are read once, when the binder is created.
     */
    private RecommendationSettings settings = ProductManager.getInstance().getComponent(RecommendationsAppComponent.class).getSettings();
    private final Activity activity;
    private final NavigationRequest screen;
    private final long itemId;
    private final ItemViewModel itemData;
    private final boolean blurEnabled;

    public TagRowBinder(View view, ItemViewModel item, Activity host, NavigationRequest request) {
        holder = (ViewHolder) view.getTag(CellViewIds.view_holder);
        // The item id must be a decimal number, or Long.parseLong throws. It is the value every
        // stale-result check compares against.
        itemId = Long.parseLong(item.getId());
        activity = host;
        itemData = item;
        screen = request;
        DataObject object = item.getDataObject();
        // The holder is built only the first time a view is bound. Later binds reuse it from the
        // view's tag.
        if (holder == null) {
            holder = new ViewHolder();
            holder.titleView = view.findViewById(CellViewIds.title);
            holder.favoriteView = view.findViewById(CellViewIds.favorite);
            holder.logoView = view.findViewById(CellViewIds.thumbnail);
            holder.backgroundView = view.findViewById(CellViewIds.background);
            holder.subtitleView = view.findViewById(CellViewIds.subtitle);
            holder.tagFlow = view.findViewById(CellViewIds.tags);
            // The tag flow is limited to two lines, and the ellipse view shows the overflow.
            holder.tagFlow.setMaxLines(2);
            holder.ellipseAdapter = new EllipseTagView(object, 0, screen);
            holder.tagFlow.setEllipseView(holder.ellipseAdapter);
            holder.rowView = view;
            holder.item = object;
            holder.topRightView = view.findViewById(CellViewIds.top_right_image);
            view.setTag(CellViewIds.view_holder, holder);
        }
        // recycled row bound to a different item: reset its per-item state
        if (holder.item.getSerial() != itemId) {
            holder.blurred = false;
            holder.backgroundSet = false;
            holder.tagsLoaded = false;
            holder.blurRequested = false;
            holder.item = object;
            holder.ellipseAdapter.setDataObject(object);
            holder.tagFlow.setVisibility(View.GONE);
        }
        // The theme value defaults to 1, so blurred backgrounds stay on unless the value is set to
        // 0.
        blurEnabled = ThemeUtils.readInt("matches_enable_tag_blurred_background", 1) != 0;
    }

    private void bindTags() {
        // Tags are built once per item. The flag is cleared when the row switches to a different
        // item.
        if (holder.tagsLoaded) {
            return;
        }
        EllipseFlowLayout flow = holder.tagFlow;
        // The flow stays invisible while its children are rebuilt and is shown only once all tag
        // views are added.
        flow.setVisibility(View.INVISIBLE);
        flow.removeAllViews();
        Collection<String> tags = itemData.getTags();
        List<TagView> views = new ArrayList<>();
        for (String tag : tags) {
            AttendeeTag cssClasses = new AttendeeTag(tag);
            views.add(new TagView(cssClasses, screen, flow));
        }
        holder.tagsLoaded = true;
        for (TagView pill : views) {
            flow.addView(pill);
        }
        flow.setVisibility(View.VISIBLE);
    }

    private void onBlurResult(Boolean result) {
        // A null result counts as failure. Blur runs only after the thumbnail loaded.
        holder.blurred = result != null && result;
        maybeBlur();
    }

    private void setTopRightImage(Attendee attendee, Drawable image) {
        // The drawable is applied only if the row still shows this binder's item.
        if (holder.item.getSerial() == itemId) {
            if (holder.topRightView != null) {
                holder.topRightView.setImageDrawable(image);
            }
        }
    }

    private void onBlurredBitmap(Drawable drawable) {
        // A blurred bitmap that arrives after the row moved to another item is dropped.
        if (holder.item.getSerial() == itemId) {
            if (drawable == null) {
                return;
            }
            postBackground(drawable);
        }
    }

    /**
     * Runs on the network executor. If decoding fails, nothing is posted and the placeholder
     * stays.
     */
    private void loadBlurred(final Uri uri, final ImageUtil.ImageSize size) {
        Bitmap input = ImageUtil.decodeUri(uri, size);
        if (input == null) {
            return;
        }

        final Drawable drawable = createBlurDrawable(input, uri.toString());
        UiUtils.runOnUiThread(() -> onBlurredBitmap(drawable));
    }

    private void loadTopRightImage(final Attendee row) {
        // The resource name is read from the attendee's data extension. The drawable lookup
        // happens here, off the UI thread.
        String resource = row.getDataExtensionValue("top_right_image_resource");
        final Drawable image = ViewUtils.getDrawableByName(Controller.getAppContext(), resource);
        UiUtils.runOnUiThread(() -> setTopRightImage(row, image));
    }

    private void showBackground(Drawable drawable) {
        if (drawable != null) {
            // Setting backgroundSet makes later maybeBlur calls skip this row until the next bind
            // resets it.
            holder.backgroundSet = true;
            holder.backgroundView.setImageDrawable(drawable);
        }
    }

    /**
     * The placeholder does not set backgroundSet, so a blurred image can still replace it.
     */
    private void showPlaceholderBackground() {
        int colorRes = ThemeUtils.getColor(Controller.getAppContext(), ColorIds.placeholder_background);
        ColorDrawable drawable = new ColorDrawable(colorRes);
        holder.backgroundView.setImageDrawable(null);
        ViewUtils.fadeInto(holder.backgroundView, drawable);
    }

    private void scheduleTopRightImage(final Attendee entity) {
        AppExecutors.getComputation().execute(() -> loadTopRightImage(entity));
    }

    /**
     * Blurs the input only when nothing is cached under blurCacheKey. The key uses type code and
     * item id, not the image URI, so the first blur made for an item is reused. The radius comes
     * from a dimension resource and the alpha from an integer resource.
     */
    public Drawable createBlurDrawable(Bitmap input, String imageUri) {
        String cacheKey = blurCacheKey();
        Drawable cachedDrawable = Callbacks.getCachedDrawable(cacheKey);
        if (cachedDrawable == null) {
            ThemeUtils.DimenBuilder builder = ThemeUtils.DimenBuilder.from(activity);
            builder.setRadius(BlurIds.blur_radius);
            Integer radius = builder.build();
            Bitmap output = ImageUtil.blurBitmap(activity, input, imageUri, radius);
            int alphaVal = Controller.getAppContext().getResources().getInteger(BlurIds.blur_alpha);
            cachedDrawable = new BitmapDrawable(activity.getResources(), output);
            cachedDrawable.setAlpha(alphaVal);
            Callbacks.putCachedDrawable(cacheKey, cachedDrawable);
        }
        return cachedDrawable;
    }

    /**
     * bind clears blurred and backgroundSet even when the item is unchanged. A cached blur is
     * posted at once; otherwise a placeholder is shown until maybeBlur supplies one.
     */
    public void bind() {
        bindTags();
        holder.titleView.setText(holder.item.name());
        holder.subtitleView.setText(holder.item.getSubtitle());
        holder.blurred = false;
        holder.backgroundSet = false;
        Drawable cachedImage = getCachedBlur();
        if (cachedImage != null) {
            postBackground(cachedImage);
        } else {
            postPlaceholder();
        }
        bindFavorite();
    }

    protected String blurCacheKey() {
        // For example, type code T and item id 42 give T_42_blur.
        return holder.item.getTypeCode() + "_" + itemId + "_" + "blur";
    }

    protected Drawable getCachedBlur() {
        String cacheKey = blurCacheKey();
        return Callbacks.getCachedDrawable(cacheKey);
    }

    public void bindFavorite() {
        // The blurRequested flag limits the favorite binding to once per item. The constructor
        // clears the flag when the row changes items.
        if (!holder.blurRequested) {
            holder.favoriteView.bind(holder.item, "", (androidx.fragment.app.FragmentActivity) activity);
            holder.blurRequested = true;
        }
        // The thumbnail's result callback is the only route into maybeBlur, so with thumbnails
        // turned off no blurred background is made.
        if (settings.showAttendeeThumbnail()) {
            ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(holder.logoView, holder.item.getDescription2());
            loader.setResultCallback(this::onBlurResult);
            loader.setPlaceholderRes(DrawableIds.thumbnail_placeholder);
            loader.load();
            holder.logoView.setVisibility(View.VISIBLE);
        } else {
            holder.logoView.setVisibility(View.GONE);
        }
        // Only Attendee items get a top-right image, loaded in the background. Other items have
        // any earlier image cleared.
        if (holder.item instanceof Attendee) {
            scheduleTopRightImage((Attendee) holder.item);
        } else if (holder.topRightView != null) {
            holder.topRightView.setImageDrawable(null);
        }
    }

    protected void maybeBlur() {
        // The binder's row may already show another item, and then nothing is done.
        if (holder.item.getSerial() != itemId) {
            return;
        }
        // Blur only when no background has been set since bind, blurring is enabled and the
        // thumbnail loaded.
        if (holder.backgroundSet || !blurEnabled || !holder.blurred) {
            return;
        }
        final Uri uri = Uri.parse(holder.item.getDescription2());
        // The target size is the background view's size at the moment of this call.
        final ImageUtil.ImageSize size = new ImageUtil.ImageSize(holder.backgroundView.getWidth(), holder.backgroundView.getHeight());
        AppExecutors.getNetwork().execute(() -> loadBlurred(uri, size));
    }

    protected void postBackground(Drawable drawable) {
        // The post happens even on the UI thread, so backgroundSet changes only when the posted
        // task runs.
        UiUtils.runOnUiThread(() -> showBackground(drawable));
    }

    protected void postPlaceholder() {
        UiUtils.runOnUiThread(this::showPlaceholderBackground);
    }

    /**
     * Per-view state kept in the view's tag. The boolean flags belong to the item the row
     * currently shows, and the constructor resets them when that item changes.
     */
    public static class ViewHolder {
        ImageView logoView;
        ImageView backgroundView;
        public ImageView topRightView;
        TextView titleView;
        TextView subtitleView;
        public boolean backgroundSet;
        EllipseFlowLayout tagFlow;
        public View rowView;
        public boolean blurred;
        DataObject item;
        public boolean blurRequested;
        FavoriteView favoriteView;
        public boolean tagsLoaded;
        public EllipseTagView ellipseAdapter;
    }
}
