/*
 * Displays saved media entries as a grid of cropped-image thumbnails and passes taps back to the
 * owner through the MediaOption callback. The RecyclerView calls onCreateViewHolder to inflate a
 * row and cache its views in MyViewHolder. It then calls onBindViewHolder to read the entry's crop
 * path, set margins and height from the adapter position and the width given to the constructor,
 * decode the image file and attach click listeners. The list is held by reference, so the caller's
 * changes to it only show after it notifies the adapter.
 */
package com.app.yadayada.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.yadayada.R;
import com.app.yadayada.interfaces.MediaOption;
import com.app.yadayada.model.SavedMediaList;

import java.io.File;
import java.util.List;

public class SavedMediaListAdapter extends RecyclerView.Adapter<SavedMediaListAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<SavedMediaList> savedMediaLists;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Overwritten on every bind with the current row's path; it is not per-row state.
     */
    private String mStrImagePath;
    private MediaOption mediaOption;
    /**
     * Width in pixels that row heights are derived from; it is fixed for the adapter's lifetime.
     */
    private final int width;


    public SavedMediaListAdapter(Context context, List<SavedMediaList> savedMediaLists,MediaOption mediaOption,int width) {
        this.context = context;
        this.savedMediaLists = savedMediaLists;
        this.inflater = LayoutInflater.from(context);
        this.mediaOption=mediaOption;
        this.width=width;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View itemView = inflater
                .inflate(R.layout.custom_saved_media_list, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        mStrImagePath = savedMediaLists.get(position).getCrop_image_path();
        File imgFile = new File(mStrImagePath);
        // The cast requires the RecyclerView to use a GridLayoutManager, whose layout params the
        // inflated row then carries.
        GridLayoutManager.LayoutParams constraintlp = (GridLayoutManager.LayoutParams)holder.constraintMedia.getLayoutParams();
        constraintlp.bottomMargin=context.getResources().getDimensionPixelOffset(R.dimen.margin_5);
        constraintlp.topMargin=context.getResources().getDimensionPixelOffset(R.dimen.margin_5);

        // Even positions take the wider margin on the left and odd positions take it on the right.
        if(position%2==0){
            constraintlp.leftMargin=context.getResources().getDimensionPixelOffset(R.dimen.margin_10);
            constraintlp.rightMargin=context.getResources().getDimensionPixelOffset(R.dimen.margin_5);
        }else{
            constraintlp.rightMargin=context.getResources().getDimensionPixelOffset(R.dimen.margin_10);
            constraintlp.leftMargin=context.getResources().getDimensionPixelOffset(R.dimen.margin_5);
        }

        // Half the width less one margin; with width 1080 and margin_15 resolving to 30 px, the
        // height is 540 - 30 = 510.
        constraintlp.height=(width/2)-context.getResources().getDimensionPixelSize(R.dimen.margin_15);

        // When the file is missing the image view is cleared, so a recycled holder does not
        // show another row's bitmap.
        if (imgFile.exists()) {
            // Decodes at full size on the UI thread, and BitmapFactory returns null if the file
            // cannot be decoded.
            Bitmap crop_bitmap = BitmapFactory.decodeFile(
                    imgFile.getAbsolutePath());

            holder.ivSavedMedia.setImageBitmap(crop_bitmap);
        } else {
            holder.ivSavedMedia.setImageBitmap(null);
        }

        holder.ivSavedMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time, so it can go stale if items move without
                // a rebind.
                mediaOption.onClickShareMediaBack(holder.ivSavedMedia,position);
            }
        });

        holder.ivMoreMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaOption.onClickMoreOptionBack(holder.ivMoreMedia,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return savedMediaLists.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivSavedMedia,ivMoreMedia;
        private final ConstraintLayout constraintMedia;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            ivSavedMedia= itemView.findViewById(R.id.ivSavedMedia);
            ivMoreMedia= itemView.findViewById(R.id.ivSavedMore);
            constraintMedia= itemView.findViewById(R.id.constraint_media);
        }

    }


}
