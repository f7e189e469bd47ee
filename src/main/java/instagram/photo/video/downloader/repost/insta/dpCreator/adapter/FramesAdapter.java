/*
 * Shows a grid of drawable resource IDs as either photo frames or badges, chosen once by the
 * isFrame flag, and reports taps to an AdapterListener. Position 0 is a special entry drawn with a
 * block icon; tapping it reports that entry with a true flag and clears any selection. Tapping any
 * other row reports it with false, records it in lastSelected and rebinds both the old and new
 * rows so only one is highlighted. In frame mode the selected row shows the image at uri
 * circle-cropped under the frame; in badge mode it gets a highlighted circular background.
 */
package instagram.photo.video.downloader.repost.insta.dpCreator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import instagram.photo.video.downloader.repost.insta.R;
import instagram.photo.video.downloader.repost.insta.dpCreator.AdapterListener;

import java.util.ArrayList;

public class FramesAdapter extends RecyclerView.Adapter<FramesAdapter.Vh> {

    /**
     * Drawable resource IDs, one per row; a null entry is shown as an empty, unclickable row.
     */
    private ArrayList<Integer> data;
    private final Context context;
    private AdapterListener adapterListener;
    /**
     * Decides both the inflated layout and how rows are bound, and must agree with Vh.isFrame so
     * holders look up the right view IDs.
     */
    private final boolean isFrame;
    /**
     * Image loaded into the selected frame row only; badge mode never reads it.
     */
    private final String uri;
    /**
     * Adapter position of the highlighted row, or -1 when nothing is selected.
     */
    private int lastSelected = -1;
    private final boolean isDark;

    public FramesAdapter(ArrayList<Integer> data, Context context, AdapterListener adapterListener, boolean isFrame, String uri, boolean isDark) {
        this.data = data;
        this.context = context;
        this.adapterListener = adapterListener;
        this.isFrame = isFrame;
        this.uri = uri;
        // Vh.isFrame is static, so every holder created after this line follows the latest
        // adapter's mode, including holders of another adapter still on screen.
        Vh.isFrame = isFrame;
        this.isDark = isDark;
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // frame_card_item must contain frameImage, frameActualImage and framesContainer, and
        // badge_card_item must contain frameImage and badge_container, matching the lookups in Vh.
        if (isFrame){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frame_card_item, viewGroup, false);
        }else{
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.badge_card_item, viewGroup, false);
        }
        return new Vh(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Vh vh, int position) {

        // A null entry gets nothing bound and no click listener (a recycled row's one is dropped).
        if (data.get(position) == null) {
            vh.frameImage.setOnClickListener(null);
            return;
        }

        // Row 0 always shows the block icon instead of its data entry and never shows the user's
        // image.
        if (position == 0) {
            Glide.with(context).load(R.drawable.ic_baseline_block_24).into(vh.frameImage);
            if (isFrame){
                vh.container.setBackground(null);
                // A recycled row may still hold the user's picture of a selected frame.
                vh.actualImage.setImageDrawable(null);
            }
            else{
                if(isDark){
                    vh.container.setBackgroundResource(R.drawable.gradient_border_circle_bg_dark);
                } else {
                    vh.container.setBackgroundResource(R.drawable.gradient_border_circle_bg_grey);
                }
                if (lastSelected == position) {
                    vh.container.setBackground( ContextCompat.getDrawable(context, R.drawable.gradient_circle_bg));
                }
            }
            // Clearing the selection rebinds the old row so its overlay or highlight is removed;
            // if nothing was selected, only the listener call happens.
            vh.frameImage.setOnClickListener(view -> {
                adapterListener.frameUpdatedListener(data.get(position), true);
                if (lastSelected != -1){
                    previousSelected = lastSelected;
                    lastSelected = -1;
                    notifyItemChanged(previousSelected);
                }
            });
        }

        else {

            // Rows are rebound in full, so each branch below resets the overlay or background that
            // a recycled holder may still carry.
            Glide.with(context).load(data.get(position)).into(vh.frameImage);

            if (isFrame){
                if (lastSelected == position) {
                    Glide.with(context).load(uri).apply(RequestOptions.circleCropTransform()).into(vh.actualImage);
                } else {
                    vh.actualImage.setImageDrawable(null);
                }
            }else{
                if(isDark){
                    vh.container.setBackgroundResource(R.drawable.gradient_border_circle_bg_dark);
                }
                // Example: lastSelected is 3, so row 3 gets gradient_circle_bg while every other
                // badge row gets the dark or grey border chosen by isDark.
                if (lastSelected == position) {
                    vh.container.setBackground( ContextCompat.getDrawable(context, R.drawable.gradient_circle_bg));
                }
                else if (isDark){
                    vh.container.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_border_circle_bg_dark));
                }
                else {
                    vh.container.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_border_circle_bg_grey));
                }
            }

            // The listener keeps the position from bind time. Example: lastSelected is 3 and row 5
            // is tapped, so the listener gets data[5] and false, lastSelected becomes 5, row 5 is
            // rebound highlighted and row 3 is rebound plain.
            vh.frameImage.setOnClickListener(view -> {
                if (position == 0){
                    adapterListener.frameUpdatedListener(data.get(position), true);
                }else{
                    adapterListener.frameUpdatedListener(data.get(position), false);
                }
                previousSelected = lastSelected;
                lastSelected = position;
                notifyItemChanged(position);
                if (previousSelected != -1) {
                    notifyItemChanged(previousSelected);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds its views once at creation using the static mode flag; in badge mode actualImage stays
     * null, which is why the adapter touches it only when isFrame is set.
     */
    public static class Vh extends RecyclerView.ViewHolder{
        public static boolean isFrame;
        protected ImageView frameImage;
        protected ImageView actualImage;
        protected View container ;

        public Vh(@NonNull View itemView) {
            super(itemView);
            if (isFrame)
            {
                frameImage = itemView.findViewById(R.id.frameImage);
                actualImage = itemView.findViewById(R.id.frameActualImage);
                container = itemView.findViewById(R.id.framesContainer);
            }
            else{
                frameImage = itemView.findViewById(R.id.frameImage);
                container = itemView.findViewById(R.id.badge_container);
            }
        }
    }

    /**
     * Row to rebind after a tap moves or clears the selection; set just before each
     * notifyItemChanged that uses it.
     */
    private int previousSelected;
}
