/*
 * Binds Review records to cards showing the user name, rating, time and description, and loads
 * each user's picture by URL with Picasso. toCircle cuts the loaded bitmap to a circle before it
 * is displayed. While the picture is loading, or if loading fails, the default user drawable is
 * shown and the image view is disabled.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.Review;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * Adapter to show user reviews with a circular user image
 */
public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.ReviewViewHolder> {

    private final ArrayList<Review> reviews;
    private LayoutInflater inflater;
	private Context context;

    public ReviewListAdapter(Context c, ArrayList<Review> reviews) {

	    this.reviews = reviews;
	    this.context = c;
        this.inflater = LayoutInflater.from(c);
    }

	@Override
	public ReviewListAdapter.ReviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new ReviewViewHolder(inflater.inflate(R.layout.users_entity_reviews, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ReviewViewHolder viewHolder, final int i) {

        viewHolder.nameView.setText(reviews.get(i).getUserName());
	    // The rating text must parse as a float, or binding throws NumberFormatException.
	    viewHolder.rateBar.setRating(Float.parseFloat(reviews.get(i).getRating()));
        viewHolder.timeView.setText(reviews.get(i).getTime());
        viewHolder.descView.setText(reviews.get(i).getDescription());
	    // The anonymous Target writes to the holder captured here. onPrepareLoad sets the default
	    // image before any result arrives.
	    Picasso.get()
	            .load(reviews.get(i).getImageUrl())
	            .into(new Target() {

		            @Override
		            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

			            viewHolder.userImage.setImageBitmap(toCircle(bitmap));

		            }

		            @Override
		            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

			            viewHolder.userImage.setImageResource(R.drawable.user_default);
			            viewHolder.userImage.setEnabled(false);
		            }

		            @Override

		            public void onPrepareLoad(Drawable placeHolderDrawable) { // before loading start

			            viewHolder.userImage.setImageResource(R.drawable.user_default);
			            viewHolder.userImage.setEnabled(false);

		            }
	            });


    }

    @Override
    public int getItemCount() {

        return reviews.size();
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, timeView, descView;
        RatingBar rateBar;
        ImageView userImage;

        public ReviewViewHolder(View itemView) {

            super(itemView);
            nameView = itemView.findViewById(R.id.user_name);
            timeView = itemView.findViewById(R.id.review_time);
            descView = itemView.findViewById(R.id.review_description);
            rateBar = itemView.findViewById(R.id.review_rateBar);
            userImage =  itemView.findViewById(R.id.user_image);
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the same size as the input, transparent outside a centred
     * circle whose radius is half the shorter side. For a 200x100 input the radius is 50 and the
     * centre is (99.5, 49.5), so a 100-pixel circle sits in the middle and both side strips stay
     * transparent. The input bitmap is only read.
     */
    public Bitmap toCircle(Bitmap bm) {

        int width = bm.getWidth();
        int height = bm.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float radius = Math.min((float) width, (float) height) / 2.0F;
        Rect rect = new Rect(0, 0, width, height);
        // The source and destination rectangles are equal, so the bitmap is drawn without scaling.
        Rect rectSrc = new Rect(0, 0, bm.getWidth(), bm.getHeight());

        Path path = new Path();
        // Subtracting 1 centres the circle on the middle pixel rather than on the pixel edge.
        path.addCircle(((float)width - 1) / 2, ((float)height - 1) / 2, radius, Path.Direction.CCW);
        // The clip must be set before drawBitmap; drawing first would fill the whole rectangle.
        canvas.clipPath(path);
        canvas.drawBitmap(bm, rectSrc, rect, null);

        return output;
    }
}
