/*
 * Shows dashboard entries, each an image and a title, in a RecyclerView, and turns a tap on an
 * entry into navigation. Each bound row gets a click listener that opens BlockListActivity for the
 * title "block list" in any letter case, or ContactListActivity for any other title. Either way
 * the title is passed as the "title" extra and the hosting Activity is finished. filterList,
 * restoreItem and removeItem swap or edit the backing list, then send the matching RecyclerView
 * notification so the rows redraw.
 */
package com.bellatix.sayatel.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bellatix.sayatel.BlockListActivity;
import com.bellatix.sayatel.ContactListActivity;
import com.bellatix.sayatel.R;

import java.util.ArrayList;
import java.util.List;

public class HomeDashAdaptor extends RecyclerView.Adapter<HomeDashAdaptor.OptionViewHolder> {
    /**
     * Held by reference, not copied, so restoreItem and removeItem also change the list the caller
     * passed in.
     */
    private List<HomeDashModel> homeDashModelList;

    private Context mContext;
    private int mSelectedPosition = 0;
    private final ArrayList<Integer> selected = new ArrayList<>();
    public static ArrayList<Integer> nid = new ArrayList<>();
    String value;

    /**
     * mContext must be an Activity, because the row click handler casts it to Activity in order to
     * finish it.
     */
    public HomeDashAdaptor(Context mContext, List<HomeDashModel> homeDashModelList, String value) {
        this.mContext = mContext;
        this.homeDashModelList = homeDashModelList;
        this.value = value;


    }
    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_home_dash, viewGroup, false);
        return new OptionViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder optionViewHolder, int i) {
        // Title, image and id are read from the model at position i. The description is read too,
        // but setData does not display it.
        String title = homeDashModelList.get(i).getTitle();
        String body = homeDashModelList.get(i).getDesciption();
        int image = homeDashModelList.get(i).getImage();
        String id = homeDashModelList.get(i).getId();


        optionViewHolder.setData(title, body,image,id);
    }

    @Override
    public int getItemCount() {
        return homeDashModelList.size();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView itemwardtitle;
        ImageView ivImage;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            itemwardtitle = itemView.findViewById(R.id.tvTitle);
            ivImage = itemView.findViewById(R.id.ivImage);
        }

        /**
         * Called on every bind. A recycled holder is bound again, and setOnClickListener replaces
         * its old listener, so each row navigates for the title it currently shows.
         */
        private void setData(String title,String Body ,int img, String id) {
            itemwardtitle.setText(title);
            ivImage.setImageResource(img);
            // The listener is set on the title view's parent rather than on the title, so a tap
            // anywhere in that container triggers navigation.
            ViewGroup viewGroup = ((ViewGroup) itemwardtitle.getParent());

            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The title is lower-cased before comparing, so the dashboard's "Block list"
                   // matches. Titles such as "Important" or "All Contacts" go to
                   // ContactListActivity.
                   if (title.toLowerCase().equals("block list")){
                       Intent intent = new Intent(mContext, BlockListActivity.class);
                       ((Activity) mContext).finish();

                       intent.putExtra("title", title);
                       mContext.startActivity(intent);
                   }else {
                       Intent intent = new Intent(mContext, ContactListActivity.class);
                       ((Activity) mContext).finish();

                       intent.putExtra("title", title);
                       mContext.startActivity(intent);
                   }


                }
            });
        }


    }
    /**
     * Replaces the list reference and redraws every row. Later restoreItem and removeItem calls
     * then edit filteredList.
     */
    public void filterList(ArrayList<HomeDashModel> filteredList) {
        homeDashModelList = filteredList;
        notifyDataSetChanged();
    }

    /**
     * position must be in 0..size. Otherwise List.add throws IndexOutOfBoundsException.
     */
    public void restoreItem(HomeDashModel item, int position)
    {
        homeDashModelList.add(position, item);
        notifyItemInserted(position);
    }
    public void removeItem(int position) {
        homeDashModelList.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from position onward, so the positions they hold stay current. For
        // example, removing position 1 from 3 rows leaves size 2 and notifies a range starting at
        // 1 with count 2.
        notifyItemRangeChanged(position, homeDashModelList.size());

    }

}
