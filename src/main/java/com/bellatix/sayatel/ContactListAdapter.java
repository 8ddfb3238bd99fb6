/*
 * Binds ContactListModel entries to itemcontactlist rows, showing the name, the number and a
 * marker coloured by tag. A tap on a row opens AddMessageActivity for that contact. filterList
 * swaps the backing list for the activity's filtered copy, while restoreItem and removeItem edit
 * whichever list is current in place.
 */
package com.bellatix.sayatel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.OptionViewHolder> {

    private Context mContext;
    /**
     * At first this is the activity's own list. Until filterList replaces it, removeItem and
     * restoreItem change the activity's list as well.
     */
    private List<ContactListModel> contactListModelList;
    String value;

    private int mSelectedPosition = 0;
    private final ArrayList<Integer> selected = new ArrayList<>();

    public static ArrayList<Integer> nid = new ArrayList<>();

    public ContactListAdapter(Context mContext, List<ContactListModel> contactListModelList, String value) {
        this.mContext = mContext;
        this.contactListModelList = contactListModelList;
        this.value = value;
    }

    @Override
    public ContactListAdapter.OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflate the layout
        View mView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.itemcontactlist, viewGroup, false);
        return new ContactListAdapter.OptionViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final ContactListAdapter.OptionViewHolder optionViewHolder, int i) {

        String Name = contactListModelList.get(i).getName();
        String Mobile = contactListModelList.get(i).getMobNumber();
        String id = contactListModelList.get(i).getId();
        String Checkdata = contactListModelList.get(i).getCheckdata();
        optionViewHolder.setData(Name, Mobile, id, Checkdata);
    }

    @Override
    public int getItemCount() {
        return contactListModelList.size();
    }

    /**
     * Replaces the backing list without copying it and redraws every row.
     */
    public void filterList(ArrayList<ContactListModel> filteredList) {
        contactListModelList = filteredList;
        notifyDataSetChanged();
    }

    // restore item
    public void restoreItem(ContactListModel item, int position) {
        contactListModelList.add(position, item);
        // notify item added by position
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        contactListModelList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
        // Rebinds the rows from position to the end so their data matches the shifted indexes.
        notifyItemRangeChanged(position, contactListModelList.size());
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {

        TextView tvname, tvmobile;
        ConstraintLayout cnsmessage;

        public OptionViewHolder(View itemView) {
            super(itemView);

            tvname = itemView.findViewById(R.id.tvname);
            tvmobile = itemView.findViewById(R.id.tvmobile);
            cnsmessage = itemView.findViewById(R.id.cnsmessage);
        }

        private void setData(final String Name, final String Mobile, String id, String Checkdata) {

            // Read at bind time and captured for the click, so the title forwarded to
            // AddMessageActivity is whatever it held when the row was bound.
            final String title = ContactListActivity.title;

            // Tag "0" hides the marker but keeps its space, since INVISIBLE still takes up layout
            // room. "2" makes it black, and any other value uses colorPrimary.
            if(Checkdata.equals("0")){
                cnsmessage.setVisibility(View.INVISIBLE);
            } else {
                cnsmessage.setVisibility(View.VISIBLE);

                if(Checkdata.equals("2")) {
                    cnsmessage.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                } else {

                    cnsmessage.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                }
            }

            tvname.setText(Name);
            tvmobile.setText(Mobile);

            // The listener goes on the parent of the name view, so a tap anywhere in that
            // container opens the message screen.
            ViewGroup viewgroup = (ViewGroup) tvname.getParent();
            viewgroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, AddMessageActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("name", Name);
                    intent.putExtra("mobile", Mobile);
                    ((Activity) mContext).finish();
                    mContext.startActivity(intent);

                }
            });
        }
    }
}
